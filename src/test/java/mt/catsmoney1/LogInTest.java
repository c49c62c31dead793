package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.catsmoney1.url.ActivityFTP;
import mt.catsmoney1.url.ActivityLogIn;

public class LogInTest extends ServerTest {

    private static void choose(ActivityLogIn logIn, int radio) {
        ((RadioButton) ((RadioGroup) logIn.findViewById(R.id.m_groupchoose)).getChildAt(radio)).setChecked(true);
    }

    @Test
    public void logInAsPrimaryAsksFirstImportsTheUsersDatabasesAndRestartsTheApp() throws Exception {
        String name = unique("li");
        register(name, "other-device");
        BaseActivity main = startApp();
        record("DB_PETS_MONEY1", "bread");
        upload(name); // the copy the user's other device left on the server
        record("DB_PETS_MONEY1", "milk");

        ActivityLogIn logIn = openSetting(main, "Log in", ActivityLogIn.class);
        type(logIn, R.id.m_User, name);
        type(logIn, R.id.m_Pswrd, "pw");
        choose(logIn, 0);
        logIn.findViewById(R.id.m_btnLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnYes).performClick(); // replace the local records
        waitFor(logIn::isFinishing);
        assertEquals(name, CommonActivity.gpMainSettings.getsGlobalUser());
        assertFalse(CommonActivity.gpMainSettings.isbSecondaryUser());
        assertEquals("OK", server("cm_is_primary_user.php?us=" + name + "&android_id=" + device()));

        ActivityFTP ftp = started(logIn, ActivityFTP.class);
        assertEquals("Loading data from the server…", text(ftp, R.id.m_txtFtpMessage));
        waitFor(ftp::isFinishing);
        assertEquals(Arrays.asList("bread"), records("DB_PETS_MONEY1"));

        assertEquals(-4, CommonActivity.g_nExpand);
        main.onPostResume();
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void logInShowsTheServersErrorForAWrongPasswordAndLogsInAsSecondaryWhenChosen() throws Exception {
        String name = unique("li");
        register(name, "other-device");
        BaseActivity main = startApp();
        ActivityLogIn logIn = openSetting(main, "Log in", ActivityLogIn.class);
        type(logIn, R.id.m_User, name);
        assertFalse(logIn.findViewById(R.id.m_btnLogin).isEnabled());
        type(logIn, R.id.m_Pswrd, "wrong");
        logIn.findViewById(R.id.m_btnLogin).performClick();
        assertEquals("Error: wrong password", message(logIn));
        assertTrue(logIn.findViewById(R.id.m_btnLogin).isEnabled());
        assertEquals("", CommonActivity.gpMainSettings.getsGlobalUser());

        type(logIn, R.id.m_Pswrd, "pw");
        choose(logIn, 1);
        logIn.findViewById(R.id.m_btnLogin).performClick(); // no local records: no prompt
        waitFor(logIn::isFinishing);
        assertEquals(name, CommonActivity.gpMainSettings.getsGlobalUser());
        assertTrue(CommonActivity.gpMainSettings.isbSecondaryUser());
        assertTrue(server("cm_is_primary_user.php?us=" + name + "&android_id=" + device()).contains("Error"));
        assertEquals(ActivityFTP.class.getName(), shadowOf(logIn).getNextStartedActivity().getComponent().getClassName());
    }
}
