package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.catsmoney1.layouts.NameValueListViewContent;

public class SyncTest extends ServerTest {

    /** Names and values of the rows of a list of NameValueListViewContent. */
    private static List<String> rows(View list) {
        ListAdapter a = ((ListView) list).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            NameValueListViewContent c = (NameValueListViewContent) a.getItem(i);
            rows.add(c.getsName() + " " + c.getsValue());
        }
        return rows;
    }

    /** Another user who signed up elsewhere and uploaded databases holding one record. */
    private static String otherUser(String prefix, String record) throws Exception {
        String name = unique(prefix);
        register(name, "other-device");
        upload(name);
        record(onServer("DB_PETS_MONEY1", name).getPath(), record);
        return name;
    }

    @Test
    public void acceptedInvitationBringsTheInvitersRecordsIntoStatisticsAndHistoryAndADeclinedOneNot() throws Exception {
        String me = unique("me");
        register(me, device());
        startApp(); // makes the databases the other users upload
        String friend = otherUser("fr", "cake"), stranger = otherUser("st", "pie");
        for (String inviter : new String[] {friend, stranger})
            assertTrue(server("cm_invite.php?us=" + me + "&ma=" + me + "@mail.example&me=" + inviter).startsWith("OK"));

        SavedPreferences.savePrefValue("username", me, RuntimeEnvironment.getApplication());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreLaunchDialog);
        PreLaunchDialog invitations = (PreLaunchDialog) ShadowDialog.getLatestDialog();
        ListView list = invitations.findViewById(R.id.m_listivitation);
        for (int i = 0; i < 2; i++) { // InvitationAdapter: Yes for the friend, No for the stranger
            View row = list.getAdapter().getView(i, null, list);
            boolean isFriend = friend.equals(((TextView) row.findViewById(R.id.m_langText)).getText().toString());
            ((RadioGroup) row.findViewById(R.id.m_groupchoose)).getChildAt(isFriend ? 2 : 1).performClick();
        }
        invitations.findViewById(R.id.m_buttonSubmit).performClick();
        Button start = splash.findViewById(R.id.m_btnstart);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        BaseActivity main = started(splash, BaseActivity.class);

        assertEquals(Arrays.asList("cake 5.00"), rows(main.ltHistoryLayout.getListView()));
        assertEquals("Food 5", rows(main.ltStatLayout.getListView()).get(0));
        String relations = server("cm_checkonstart.php?us=" + me + "&andr=" + device());
        assertTrue(relations, relations.startsWith("RELATION use " + friend + " "));
        assertFalse(relations, relations.contains(stranger));
        assertEquals(friend, CommonActivity.gpMainSettings.getsListRelations());
    }

    @Test
    public void secondaryDeviceRestoresItsUsersDatabasesAtTheStart() throws Exception {
        startApp();
        String name = otherUser("sd", "soup");
        SavedPreferences.savePrefValue("username", name, RuntimeEnvironment.getApplication());
        BaseSecondaryActivity main = startApp(BaseSecondaryActivity.class);
        assertEquals("This device is a secondary one", ShadowToast.getTextOfLatestToast());
        assertTrue(CommonActivity.gpMainSettings.isbSecondaryUser());
        assertEquals(Arrays.asList("soup"), records("DB_PETS_MONEY1"));
        assertEquals(Arrays.asList("soup 5.00"), rows(main.ltHistoryLayout.getListView()));
    }
}
