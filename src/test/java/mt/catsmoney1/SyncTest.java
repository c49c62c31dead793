/*
 * Checks, against the running test server, of data shared through it. At start, accepted
 * invitations bring the inviter's uploaded records into statistics and history while declined ones
 * do not; a secondary device restores its user's databases; the Excel report goes up by FTP and is
 * mailed; and leaving the app on the primary device uploads both databases. otherUser makes a user
 * on another device whose server copies are this device's databases plus one named record, so each
 * test can tell imported rows by that name. Results are read from server answers, the mail files
 * in the outbox and the FTP folder under stub.data.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mt.catsmoney1.layouts.NameValueListViewContent;

/** Jobs 14-16: start-up sync, Excel report by mail, exit upload. */
public class SyncTest extends ServerTest {

    /** "name value" of each row of a statistics or history list. */
    private static List<String> rows(View list) {
        // Unlike the inherited rows, this one joins each row's name and value with a space, e.g.
        // "cake 5.00".
        ListAdapter a = ((ListView) list).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++)
            rows.add(((NameValueListViewContent) a.getItem(i)).getsName() + " " + ((NameValueListViewContent) a.getItem(i)).getsValue());
        return rows;
    }

    /** A user of another device who uploaded this device's databases plus one record. */
    static String otherUser(String prefix, String record) throws Exception {
        // Registering with the device id "other-device" leaves this device out as the user's
        // primary one.
        String name = unique(prefix);
        register(name, "other-device");
        upload(name);
        // The record goes straight into the server copy of the database, and is 2 x 2.50, which is
        // why the tests expect 5.00.
        record(onServer("DB_PETS_MONEY1", name).getPath(), record);
        return name;
    }

    @Test
    public void acceptedInvitationBringsTheInvitersRecordsIntoStatisticsAndHistoryAndADeclinedOneNot() throws Exception {
        String me = unique("me");
        register(me, device());
        // This start creates the local databases that otherUser copies, so it has to come before
        // those calls.
        startApp(); // makes the databases the others upload
        // Both others invite me, leaving two pending invitations for the start-up dialog.
        String friend = otherUser("fr", "cake"), stranger = otherUser("st", "pie");
        for (String inviter : new String[] {friend, stranger})
            assertTrue(server("cm_invite.php?us=" + me + "&ma=" + me + "@mail.example&me=" + inviter).startsWith("OK"));

        // Storing the name makes the splash run the start-up check for this user and offer the
        // invitations.
        SavedPreferences.savePrefValue("username", me, RuntimeEnvironment.getApplication());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreLaunchDialog);
        PreLaunchDialog invitations = (PreLaunchDialog) ShadowDialog.getLatestDialog();
        ListView list = invitations.findViewById(R.id.m_listivitation);
        View row = null;
        for (int i = 0; i < 2; i++) { // Yes for the friend, No for the stranger; the second row reuses the first one's view
            row = list.getAdapter().getView(i, row, list);
            // Each row is matched to its inviter by the name it shows, since the order of the two
            // rows is not relied on.
            boolean yes = friend.equals(((TextView) row.findViewById(R.id.m_langText)).getText().toString());
            ((RadioGroup) row.findViewById(R.id.m_groupchoose)).getChildAt(yes ? 2 : 1).performClick();
        }
        // Submitting sends the answers; the Start button is awaited because it shows only after
        // the sync.
        invitations.findViewById(R.id.m_buttonSubmit).performClick();
        Button start = splash.findViewById(R.id.m_btnstart);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        BaseActivity main = started(splash, BaseActivity.class);

        // History holds only the friend's cake record; the stranger's pie never arrives.
        assertEquals(Arrays.asList("cake 5.00"), rows(main.ltHistoryLayout.getListView()));
        assertEquals("Food 5", rows(main.ltStatLayout.getListView()).get(0));
        // The answer lists each live relation as "RELATION state inviter id other lastUpdate", so
        // an accepted relation of the friend's starts with "RELATION use" and the friend's name,
        // and a declined one is left out.
        String relations = server("cm_checkonstart.php?us=" + me + "&andr=" + device());
        assertTrue(relations, relations.startsWith("RELATION use " + friend + " "));
        assertFalse(relations, relations.contains(stranger)); // declined
    }

    @Test
    public void secondaryDeviceRestoresItsUsersDatabasesAtTheStart() throws Exception {
        startApp();
        // The user is registered on another device, so this device starts as a secondary one and
        // replaces its databases with the user's uploaded copies.
        BaseSecondaryActivity main = startAs(otherUser("sd", "soup"), BaseSecondaryActivity.class);
        assertEquals("This device is a secondary one", ShadowToast.getTextOfLatestToast());
        assertTrue(CommonActivity.gpMainSettings.isbSecondaryUser());
        // The local database now holds only the uploaded record, and the secondary screen's
        // history shows it.
        assertEquals(Arrays.asList("soup"), records("DB_PETS_MONEY1"));
        assertEquals(Arrays.asList("soup 5.00"), rows(main.ltHistoryLayout.getListView()));
    }

    @Test
    public void excelReportOfTheUsersAndRelatedUsersRecordsIsUploadedAndMailedByTheServer() throws Exception {
        String me = unique("xl");
        register(me, device());
        startApp(); // makes the databases the friend uploads
        String friend = otherUser("fr", "cake");
        // relate(me, friend) has me invite the friend, who accepts, so the report covers both
        // users.
        relate(me, friend);
        BaseActivity main = startAs(me, BaseActivity.class);
        record("DB_PETS_MONEY1", "tea");

        shadowOf(main).clickMenuItem(R.id.m_mainmen);
        ShadowDialog.getLatestDialog().findViewById(R.id.frameSendMail).performClick();
        // The Excel button of SendMailDialog uploads the report and asks the server to mail it;
        // the mail file is awaited because this runs in the background.
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnExcel).performClick(); // SendMailDialog
        waitFor(() -> mail(me + "@mail.example", "Money report") != null);
        File report = stubData("ftp/ftp/pets_money/excel/" + me + "_report.xls");
        assertTrue(mail(me + "@mail.example", "Money report").contains("Attachment: " + report.getAbsolutePath()));
        Sheet sheet = Workbook.getWorkbook(report).getSheet(0);
        StringBuilder cells = new StringBuilder();
        // Non-empty cells are joined with '|' row by row, so the pattern can check order: my block
        // with tea 5.00, then the friend's with cake 5.00, and a total of 5 + 5 = 10.00.
        for (int r = 0; r < sheet.getRows(); r++)
            for (Cell c : sheet.getRow(r)) if (!c.getContents().isEmpty()) cells.append(c.getContents()).append('|');
        assertTrue(cells.toString(), cells.toString().matches("USER: " + me + "\\|Date\\|.*\\|tea\\| 5.00\\|.*"
                + "\\|USER: " + friend + "\\|.*\\|cake\\| 5.00\\|.*\\|TOTAL COSTS:\\| 10.00\\|.*"));
    }

    @Test
    public void exitOnTheRegisteredPrimaryDeviceUploadsBothDatabases() throws Exception {
        String name = unique("ex");
        register(name, device());
        BaseActivity main = startAs(name, BaseActivity.class);
        record("DB_PETS_MONEY1", "tea");
        // Back asks first, and the screen stays until the answer
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("Close the app?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.m_textPromptMessage2));
        yes();
        assertTrue(main.isFinishing());
        // Each upload is awaited until the server copy exists and is byte for byte the local file;
        // read failures are rethrown unchecked so they fail the test.
        for (String db : new String[] {"DB_PETS_MONEY1", "DB_ST_PETS_MONEY1"})
            waitFor(() -> {
                try {
                    return onServer(db, name).exists() && Arrays.equals(Files.readAllBytes(onServer(db, name).toPath()),
                            Files.readAllBytes(main.getDatabasePath(db).toPath()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
    }
}
