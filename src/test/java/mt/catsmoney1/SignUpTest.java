package mt.catsmoney1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.catsmoney1.url.ActivitySignUp;

public class SignUpTest extends ServerTest {

    @Test
    public void signUpRegistersUploadsBothDatabasesAndRestartsAsPrimaryUser() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("first@mail.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("second@mail.example", "com.google"));
        BaseActivity main = startApp();
        ActivitySignUp signUp = openSetting(main, "Sign up", ActivitySignUp.class);
        assertEquals("first@mail.example", text(signUp, R.id.m_editRegMail));
        signUp.findViewById(R.id.m_editRegMail).performClick(); // MailChooserDialog
        choose("second@mail.example");
        String name = unique("su");
        type(signUp, R.id.m_txtUserName, name);
        type(signUp, R.id.m_txtPswrdOne, "pw");
        type(signUp, R.id.m_txtPswrdTwo, "pw");
        chooseQuestion(signUp, "In which city were you born?");
        type(signUp, R.id.m_editAnswer, "Rome");

        signUp.findViewById(R.id.m_btnReg).performClick();
        waitFor(signUp::isFinishing);
        assertEquals(name, CommonActivity.gpMainSettings.getsGlobalUser());
        assertEquals("OK", server("cm_is_primary_user.php?us=" + name + "&android_id=" + device()));
        assertTrue(server("cm_recovery_pswrd.php?us=" + name + "&ma=second@mail.example&qu=3&an=rome").startsWith("OK"));
        for (String db : new String[] {"DB_PETS_MONEY1", "DB_ST_PETS_MONEY1"})
            assertArrayEquals(Files.readAllBytes(main.getDatabasePath(db).toPath()),
                    Files.readAllBytes(stubData("ftp/ftp/pets_money/" + db + "_" + name).toPath()));

        // back on the main screen, the app restarts it for the registered primary user
        assertEquals(-3, CommonActivity.g_nExpand);
        main.onPostResume();
        assertTrue(main.isFinishing());
        BaseActivity again = started(main, BaseActivity.class);
        shadowOf(again).clickMenuItem(R.id.m_mainmen);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.frameSendMail));
    }

    @Test
    public void signUpRefusesWrongInputAndTheServerRefusesATakenName() throws Exception {
        String taken = unique("taken");
        register(taken, "other-device");
        BaseActivity main = startApp();
        ActivitySignUp signUp = openSetting(main, "Sign up", ActivitySignUp.class);
        String[][] cases = { // name, password, repeated, mail, answer, toast
            {"", "pw", "pw", "a@mail.example", "x", "Enter User name"},
            {"Иван", "pw", "pw", "a@mail.example", "x", "Use Latin letters and digits only: User name"},
            {taken, "pw", "pw", "a@mail.example", "", "Enter Answer"},
            {taken, "pw", "pw", "a@mail", "x", "The mail address is not valid"},
            {taken, "pw", "wp", "a@mail.example", "x", "The passwords differ"}};
        for (String[] c : cases) {
            type(signUp, R.id.m_txtUserName, c[0]);
            type(signUp, R.id.m_txtPswrdOne, c[1]);
            type(signUp, R.id.m_txtPswrdTwo, c[2]);
            type(signUp, R.id.m_editRegMail, c[3]);
            type(signUp, R.id.m_editAnswer, c[4]);
            signUp.findViewById(R.id.m_btnReg).performClick();
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(signUp).getNextStartedActivity());

        type(signUp, R.id.m_txtPswrdTwo, "pw");
        chooseQuestion(signUp, "What is your favourite dish?");
        type(signUp, R.id.m_editAnswer, "soup");
        signUp.findViewById(R.id.m_btnReg).performClick();
        assertEquals("Error: user " + taken + " already exists", message(signUp));
        assertFalse(signUp.isFinishing());
        assertEquals("", CommonActivity.gpMainSettings.getsGlobalUser());
    }
}
