/*
 * Runs the account screens end to end against the test server. Each test opens one settings screen
 * from a freshly started app, types into its fields and presses its button. Input the device
 * refuses shows as a toast and starts nothing, while the server's answer shows on the message
 * screen read by message. Effects are then checked on the server through server, isPrimary and
 * logIn, and in the shared settings. For primary users they are also checked by the main screen
 * restarting when the user comes back to it.
 */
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.catsmoney1.url.ActivityChangeUserData;
import mt.catsmoney1.url.ActivityFTP;
import mt.catsmoney1.url.ActivityInvite;
import mt.catsmoney1.url.ActivityLogIn;
import mt.catsmoney1.url.ActivityRecoveryPswrd;
import mt.catsmoney1.url.ActivitySetPrimary;
import mt.catsmoney1.url.ActivitySignUp;

/** Jobs 11-13: sign-up, log-in, password recovery, change of user data, invite, make primary. */
public class AccountTest extends ServerTest {

    @Test
    public void signUpRegistersUploadsBothDatabasesAndRestartsAsPrimaryUser() throws Exception {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // With two device accounts, the sign-up form prefills the first address, and tapping the
        // field opens the chooser to replace it.
        for (String mail : new String[] {"first@mail.example", "second@mail.example"})
            shadowOf(accounts).addAccount(new Account(mail, "com.google"));
        BaseActivity main = startApp();
        ActivitySignUp signUp = openSetting(main, "Sign up", ActivitySignUp.class);
        assertEquals("first@mail.example", text(signUp, R.id.m_editRegMail));
        click(signUp, R.id.m_editRegMail); // MailChooserDialog
        choose("second@mail.example");
        String name = unique("su");
        type(signUp, R.id.m_txtUserName, name);
        // The & in the password must survive the trip to the server, which is why logIn below
        // sends it as %26.
        type(signUp, R.id.m_txtPswrdOne, "p&w");
        type(signUp, R.id.m_txtPswrdTwo, "p&w");
        chooseQuestion(signUp, "In which city were you born?");
        type(signUp, R.id.m_editAnswer, "New York");
        click(signUp, R.id.m_btnReg);
        waitFor(signUp::isFinishing);

        assertEquals(name, CommonActivity.gpMainSettings.getsGlobalUser());
        // Signing up makes this device primary for the new user.
        assertEquals("OK", isPrimary(name));
        // the server keeps the mail, question and answer: they recover the password
        assertEquals("OK", logIn(name, "p%26w"));
        // Recovery succeeds with question 3, the answer in lower case and the second address, so
        // the server holds the chosen mail, not the prefilled one.
        assertTrue(server("cm_recovery_pswrd.php?us=" + name + "&ma=second@mail.example&qu=3&an=new%20york").startsWith("OK"));
        // Both local database files reached the server byte for byte under the new user's name.
        for (String db : new String[] {"DB_PETS_MONEY1", "DB_ST_PETS_MONEY1"})
            assertArrayEquals(Files.readAllBytes(main.getDatabasePath(db).toPath()), Files.readAllBytes(onServer(db, name).toPath()));
        // back on the main screen, the app restarts it for the registered primary user
        comeBack(main);
        assertTrue(main.isFinishing());
        // The restarted main screen's menu now opens a dialog that holds the send-mail frame.
        shadowOf(started(main, BaseActivity.class)).clickMenuItem(R.id.m_mainmen);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.frameSendMail));
    }

    @Test
    public void signUpRefusesWrongInputAndTheServerRefusesATakenName() throws Exception {
        String taken = unique("taken");
        register(taken, "other-device");
        ActivitySignUp signUp = openSetting(startApp(), "Sign up", ActivitySignUp.class);
        // Local checks run in a fixed order. Each case fills all five fields so that only one
        // check fails, and the taken name passes every local check, which leaves its refusal to
        // the server.
        String[][] cases = { // name, password, repeated, mail, answer: toast
            {"", "pw", "pw", "a@mail.example", "x", "Enter User name"},
            {"Иван", "pw", "pw", "a@mail.example", "x", "Use Latin letters and digits only: User name"},
            {taken, "pw", "pw", "a@mail.example", "", "Enter Answer"},
            {taken, "pw", "pw", "a@mail", "x", "The mail address is not valid"},
            {taken, "pw", "wp", "a@mail.example", "x", "The passwords differ"}};
        int[] fields = {R.id.m_txtUserName, R.id.m_txtPswrdOne, R.id.m_txtPswrdTwo, R.id.m_editRegMail, R.id.m_editAnswer};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) type(signUp, fields[i], c[i]);
            click(signUp, R.id.m_btnReg);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // No refusal in the table started another screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());

        // The last case left the name and mail valid, so fixing the repeated password and the
        // answer is enough to reach the server.
        type(signUp, R.id.m_txtPswrdTwo, "pw");
        chooseQuestion(signUp, "What is your favourite dish?");
        type(signUp, R.id.m_editAnswer, "soup");
        click(signUp, R.id.m_btnReg);
        assertEquals("Error: user " + taken + " already exists", message(signUp));
        // A refusal by the server keeps the form open and logs nobody in.
        assertFalse(signUp.isFinishing());
        assertEquals("", CommonActivity.gpMainSettings.getsGlobalUser());
    }

    /**
     * Radio child 0 logs in as primary and child 1 as secondary, as the tests below show; the
     * login button stays disabled until a password is typed.
     */
    private static ActivityLogIn openLogIn(BaseActivity main, String name, String password, int radio) {
        ActivityLogIn logIn = openSetting(main, "Log in", ActivityLogIn.class);
        type(logIn, R.id.m_User, name);
        assertFalse(logIn.findViewById(R.id.m_btnLogin).isEnabled());
        type(logIn, R.id.m_Pswrd, password);
        ((RadioButton) ((RadioGroup) logIn.findViewById(R.id.m_groupchoose)).getChildAt(radio)).setChecked(true);
        click(logIn, R.id.m_btnLogin);
        return logIn;
    }

    @Test
    public void logInAsPrimaryAsksFirstImportsTheUsersDatabasesAndRestartsTheApp() throws Exception {
        String name = unique("li");
        register(name, "other-device");
        BaseActivity main = startApp();
        // bread is in the copy on the server and milk only on the device, so after the import only
        // bread may remain.
        record("DB_PETS_MONEY1", "bread");
        upload(name); // the copy the user's other device left on the server
        record("DB_PETS_MONEY1", "milk");

        ActivityLogIn logIn = openLogIn(main, name, "pw", 0);
        yes(); // replace the local records
        waitFor(logIn::isFinishing);
        assertEquals(name, CommonActivity.gpMainSettings.getsGlobalUser());
        assertFalse(CommonActivity.gpMainSettings.isbSecondaryUser());
        assertEquals("OK", isPrimary(name));
        // Logging in as primary hands the download to ActivityFTP, whose message is checked before
        // it finishes.
        ActivityFTP ftp = started(logIn, ActivityFTP.class);
        assertEquals("Loading data from the server…", text(ftp, R.id.m_txtFtpMessage));
        waitFor(ftp::isFinishing);
        assertEquals(Arrays.asList("bread"), records("DB_PETS_MONEY1"));

        comeBack(main); // back on the main screen, the app starts again
        assertTrue(main.isFinishing());
        assertEquals(ActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInShowsTheServersErrorForAWrongPasswordAndLogsInAsSecondaryWhenChosen() throws Exception {
        String name = unique("li");
        register(name, "other-device");
        BaseActivity main = startApp();
        // A wrong password passes the local checks; the server's error is shown and no user is
        // set.
        ActivityLogIn logIn = openLogIn(main, name, "wrong", 1);
        assertEquals("Error: wrong password", message(logIn));
        assertEquals("", CommonActivity.gpMainSettings.getsGlobalUser());

        type(logIn, R.id.m_Pswrd, "pw");
        click(logIn, R.id.m_btnLogin); // no local records: no prompt
        waitFor(logIn::isFinishing);
        assertTrue(CommonActivity.gpMainSettings.isbSecondaryUser());
        // As a secondary user this device is not made primary, so the primary check returns an
        // error.
        assertTrue(isPrimary(name).contains("Error"));
        assertEquals(ActivityFTP.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Asks the server directly whether the password opens the account; the caller must URL-encode
     * it, as with %26 for &.
     */
    private static String logIn(String name, String password) throws Exception {
        return server("cm_getuser.php?us=" + name + "&pa=" + password + "&android_id=x&toprim=1");
    }

    @Test
    public void passwordRecoverySetsANewPasswordThatLogsIn() throws Exception {
        String name = unique("re");
        // The user is registered on the server directly, with a mail address built from the name.
        assertTrue(server("cm_signup.php?us=" + name + "&pa=pw&andr=other-device&qu=3&an=new%20york&ma=" + name + "@mail.example").startsWith("OK"));
        ActivityRecoveryPswrd recovery = openSetting(startApp(), "Forgot password", ActivityRecoveryPswrd.class);
        type(recovery, R.id.m_txtUserName, name);
        type(recovery, R.id.m_editRegMail, "no-mail");
        type(recovery, R.id.m_editAnswer, "x");
        // The mail format is checked on the device before the server is asked.
        click(recovery, R.id.m_btnReg);
        assertEquals("The mail address is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recovery).getNextStartedActivity());

        // The address is typed with a capital letter, yet the message shows it in lower case, so
        // case does not block recovery.
        type(recovery, R.id.m_editRegMail, name + "@Mail.example");
        chooseQuestion(recovery, "In which city were you born?");
        type(recovery, R.id.m_editAnswer, "New York");
        click(recovery, R.id.m_btnReg);
        assertEquals("OK: a new password was sent to " + name + "@mail.example", message(recovery));
        assertTrue(recovery.isFinishing());
        // The new password is whatever the recovery mail holds after its last ": ", and the old
        // one stops working.
        String mail = mail(name + "@mail.example", "Money password recovery").trim();
        assertEquals("OK", logIn(name, mail.substring(mail.lastIndexOf(": ") + 2)));
        assertEquals("Error: wrong password", logIn(name, "pw"));
    }

    @Test
    public void changeOfUserDataRefusesDifferingPasswordsShowsTheServersAnswerAndChangesThePassword() throws Exception {
        String name = unique("cd");
        register(name, device());
        // Started as the registered user, the form shows that name in a fixed field.
        ActivityChangeUserData change = openSetting(startAs(name, BaseActivity.class), "Change user data", ActivityChangeUserData.class);
        assertEquals(name, text(change, R.id.m_txtUserNameFix));
        type(change, R.id.m_txtPswrdOne, "n&w");
        type(change, R.id.m_txtPswrdTwo, "w&n");
        type(change, R.id.m_editRegMail, "new@mail.example");
        click(change, R.id.m_btnReg);
        // An empty old password is reported before the differing new ones.
        assertEquals("Enter Old password", ShadowToast.getTextOfLatestToast());
        type(change, R.id.m_txtPswrdOld, "wrong");
        click(change, R.id.m_btnReg);
        assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());

        // With matching new passwords, the wrong old one reaches the server, which refuses it and
        // keeps the form open.
        type(change, R.id.m_txtPswrdTwo, "n&w");
        click(change, R.id.m_btnReg);
        assertEquals("Error: wrong password", message(change));
        assertFalse(change.isFinishing());
        type(change, R.id.m_txtPswrdOld, "pw");
        click(change, R.id.m_btnReg);
        assertEquals("OK: user data of " + name + " changed", message(change));
        assertTrue(change.isFinishing());
        // The new password n&w now logs in, sent as n%26w.
        assertEquals("OK", logIn(name, "n%26w"));
    }

    @Test
    public void invitationIsRefusedForOneselfAndOtherwiseReachesTheInvitee() throws Exception {
        String me = unique("in"), friend = unique("fr");
        register(me, device());
        register(friend, "other-device");
        ActivityInvite invite = openSetting(startAs(me, BaseActivity.class), "Invite a user", ActivityInvite.class);
        // Inviting oneself is refused on the message screen, not by a toast.
        type(invite, R.id.m_editUserName, me);
        type(invite, R.id.m_editUserMail, me + "@mail.example");
        click(invite, R.id.m_btnReg);
        assertEquals("You cannot invite yourself", message(invite));
        type(invite, R.id.m_editUserName, friend);
        type(invite, R.id.m_editUserMail, friend + "@mail");
        click(invite, R.id.m_btnReg);
        assertEquals("The mail address is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invite).getNextStartedActivity());

        // A valid address that the server does not hold for the friend is refused by the server.
        type(invite, R.id.m_editUserMail, "other@mail.example");
        click(invite, R.id.m_btnReg);
        assertEquals("Error: mail does not match user " + friend, message(invite));
        assertFalse(invite.isFinishing());
        type(invite, R.id.m_editUserMail, friend + "@mail.example");
        click(invite, R.id.m_btnReg);
        assertEquals("OK: invitation sent to " + friend, message(invite));
        assertTrue(invite.isFinishing());
        // The invitee's mail names the inviting user.
        assertTrue(mail(friend + "@mail.example", "Money invitation").contains(me + " invites you"));
        // what the friend's app gets at its start (SyncTest follows it to PreLaunchDialog)
        assertTrue(server("cm_checkonstart.php?us=" + friend).startsWith("RELATION set " + me + " "));
    }

    @Test
    public void makingThisDevicePrimaryNeedsThePasswordAndRestartsAsPrimary() throws Exception {
        String name = unique("sp");
        register(name, "other-device");
        BaseSecondaryActivity main = startAs(name, BaseSecondaryActivity.class);
        ActivitySetPrimary setPrimary = openSetting(main, "Make this device primary", ActivitySetPrimary.class);
        // An empty password is refused before any prompt.
        click(setPrimary, R.id.m_btnPrimary);
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        // Each try is confirmed on the prompt. The wrong password shows the server's error, and
        // the loop then tries again with the right one.
        for (String password : new String[] {"wrong", "pw"}) {
            type(setPrimary, R.id.m_Pswrd, password);
            click(setPrimary, R.id.m_btnPrimary);
            yes();
            if (password.equals("wrong")) assertEquals("Error: wrong password", message(setPrimary));
        }
        waitFor(setPrimary::isFinishing);
        // After the right password, both the server and the settings treat this device as primary.
        assertEquals("OK", isPrimary(name));
        assertFalse(CommonActivity.gpMainSettings.isbSecondaryUser());
        comeBack(main);
        assertTrue(main.isFinishing());
        // The main screen, opened as secondary, restarts as the primary BaseActivity.
        started(main, BaseActivity.class);
    }
}
