package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.catsmoney1.url.ActivityChangeUserData;
import mt.catsmoney1.url.ActivityInvite;
import mt.catsmoney1.url.ActivityRecoveryPswrd;
import mt.catsmoney1.url.ActivitySetPrimary;

public class AccountTest extends ServerTest {

    private static String logIn(String name, String password) throws Exception {
        return server("cm_getuser.php?us=" + name + "&pa=" + password + "&android_id=x&toprim=1");
    }

    @Test
    public void passwordRecoverySetsANewPasswordThatLogsIn() throws Exception {
        String name = unique("re");
        register(name, "other-device");
        ActivityRecoveryPswrd recovery = openSetting(startApp(), "Forgot password", ActivityRecoveryPswrd.class);
        type(recovery, R.id.m_txtUserName, name);
        type(recovery, R.id.m_editRegMail, "no-mail");
        type(recovery, R.id.m_editAnswer, "x");
        recovery.findViewById(R.id.m_btnReg).performClick();
        assertEquals("The mail address is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recovery).getNextStartedActivity());

        type(recovery, R.id.m_editRegMail, name + "@Mail.example");
        chooseQuestion(recovery, "In which city were you born?");
        type(recovery, R.id.m_editAnswer, "Rome");
        recovery.findViewById(R.id.m_btnReg).performClick();
        assertEquals("OK: a new password was sent to " + name + "@mail.example", message(recovery));
        assertTrue(recovery.isFinishing());
        String mail = mail(name + "@mail.example", "Money password recovery").trim();
        String password = mail.substring(mail.lastIndexOf(": ") + 2);
        assertEquals("OK", logIn(name, password));
        assertEquals("Error: wrong password", logIn(name, "pw"));
    }

    @Test
    public void changeOfUserDataRefusesDifferingPasswordsShowsTheServersAnswerAndChangesThePassword() throws Exception {
        String name = unique("cd");
        register(name, device());
        ActivityChangeUserData change = openSetting(startAs(name, BaseActivity.class), "Change user data", ActivityChangeUserData.class);
        assertEquals(name, text(change, R.id.m_txtUserNameFix));
        type(change, R.id.m_txtPswrdOld, "wrong");
        type(change, R.id.m_txtPswrdOne, "new");
        type(change, R.id.m_txtPswrdTwo, "wen");
        type(change, R.id.m_editRegMail, "new@mail.example");
        change.findViewById(R.id.m_btnReg).performClick();
        assertEquals("The passwords differ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());

        type(change, R.id.m_txtPswrdTwo, "new");
        change.findViewById(R.id.m_btnReg).performClick();
        assertEquals("Error: wrong password", message(change));
        assertFalse(change.isFinishing());

        type(change, R.id.m_txtPswrdOld, "pw");
        change.findViewById(R.id.m_btnReg).performClick();
        assertEquals("OK: user data of " + name + " changed", message(change));
        assertTrue(change.isFinishing());
        assertEquals("OK", logIn(name, "new"));
    }

    @Test
    public void invitationIsRefusedForOneselfAndOtherwiseShowsUpAtTheInviteesStart() throws Exception {
        String me = unique("in"), friend = unique("fr");
        register(me, device());
        register(friend, "other-device");
        ActivityInvite invite = openSetting(startAs(me, BaseActivity.class), "Invite a user", ActivityInvite.class);
        type(invite, R.id.m_editUserName, me);
        type(invite, R.id.m_editUserMail, me + "@mail.example");
        invite.findViewById(R.id.m_btnReg).performClick();
        assertEquals("You cannot invite yourself", message(invite));
        type(invite, R.id.m_editUserName, friend);
        type(invite, R.id.m_editUserMail, friend + "@mail");
        invite.findViewById(R.id.m_btnReg).performClick();
        assertEquals("The mail address is not valid", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(invite).getNextStartedActivity());

        type(invite, R.id.m_editUserMail, friend + "@mail.example");
        invite.findViewById(R.id.m_btnReg).performClick();
        assertTrue(invite.isFinishing());
        assertEquals("OK: invitation sent to " + friend, message(invite));
        assertTrue(mail(friend + "@mail.example", "Money invitation").contains(me + " invites you"));

        // the friend starts the app
        SavedPreferences.savePrefValue("username", friend, invite);
        Robolectric.buildActivity(ActivitySplash.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreLaunchDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.m_listivitation);
        assertEquals(1, list.getAdapter().getCount());
        TextView inviter = list.getAdapter().getView(0, null, list).findViewById(R.id.m_langText);
        assertEquals(me, inviter.getText().toString());
    }

    @Test
    public void makingThisDevicePrimaryNeedsThePasswordAndRestartsAsPrimary() throws Exception {
        String name = unique("sp");
        register(name, "other-device");
        BaseSecondaryActivity main = startAs(name, BaseSecondaryActivity.class);
        ActivitySetPrimary setPrimary = openSetting(main, "Make this device primary", ActivitySetPrimary.class);
        setPrimary.findViewById(R.id.m_btnPrimary).performClick();
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        type(setPrimary, R.id.m_Pswrd, "wrong");
        setPrimary.findViewById(R.id.m_btnPrimary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnYes).performClick();
        assertEquals("Error: wrong password", message(setPrimary));

        type(setPrimary, R.id.m_Pswrd, "pw");
        setPrimary.findViewById(R.id.m_btnPrimary).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnYes).performClick();
        waitFor(setPrimary::isFinishing);
        assertEquals("OK", server("cm_is_primary_user.php?us=" + name + "&android_id=" + device()));
        assertFalse(CommonActivity.gpMainSettings.isbSecondaryUser());
        main.onPostResume();
        assertTrue(main.isFinishing());
        started(main, BaseActivity.class);
    }
}
