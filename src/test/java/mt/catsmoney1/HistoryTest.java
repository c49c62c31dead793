/*
 * Robolectric tests of the history pane: rows listed newest first, and a tapped row opens
 * ActivityStatInfo with the record's fields, a web search on its barcode and a delete guarded by a
 * yes/no prompt. The second test adds a related user's database through the list_relations
 * preference. It checks that those rows show the owner, open from that database and have no delete
 * button.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends RecordsAppTest {

    /**
     * A date in the previous year, so today's record sorts above it.
     */
    private static final String MARCH = "15/03/" + (YEAR - 1);

    @Test
    public void historyListsNewestFirstAndARecordIsShownAndDeletedAfterAsking() {
        // 250 cents × 2 gives a total of 5.00, shown as 2.50x2 and 5.00 in the row.
        insert("DB_PETS_MONEY1", 0, 0, 3, "Tea", "4600000000001", 250, 2, "green", MARCH);
        BaseActivity main = startApp();
        record(main, false, 1, 0, "100.00", "1", null);
        main.findViewById(R.id.m_allhistory).performClick();
        ListView history = main.findViewById(R.id.m_listhistory);
        // Each row reads name, price x amount, total, owner and date. Today's record has no name,
        // so its line starts with "|".
        assertEquals("|100.00x1|100.00||" + TODAY + "|\nTea|2.50x2|5.00||" + MARCH + "|", rows(history));

        // Position 1 is the older Tea row, because the newest comes first.
        history.performItemClick(null, 1, 0);
        ActivityStatInfo info = started(main, ActivityStatInfo.class);
        assertEquals("Food Drinks Tea 2  2.50  5.00 green " + MARCH, text(info, R.id.m_textCategory) + " " + text(info, R.id.m_textSubCategory)
                + " " + text(info, R.id.m_name) + " " + text(info, R.id.m_Amount) + " " + text(info, R.id.m_price) + " "
                + text(info, R.id.m_Total) + " " + text(info, R.id.m_txtNote) + " " + text(info, R.id.m_txtDate));

        // Info searches the web for the barcode
        info.findViewById(R.id.m_btnInfo).performClick();
        Intent search = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("http://www.google.com/search?q=4600000000001", search.getDataString());

        info.findViewById(R.id.m_btnDeleteRecord).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Delete this record?", text(prompt.getWindow().getDecorView(), R.id.m_textPromptMessage1));
        prompt.findViewById(R.id.m_btnYes).performClick();
        assertTrue(info.isFinishing());
        assertEquals("Record deleted", ShadowToast.getTextOfLatestToast());
        // back on the main screen the lists are filled again
        comeBack(main);
        // Deleting the Tea row leaves only today's record, and the year spinner is rebuilt with
        // two entries.
        assertEquals("|100.00x1|100.00||" + TODAY + "|", rows(history));
        assertEquals(2, ((Spinner) main.findViewById(R.id.m_sp_yearMain)).getCount());
    }

    @Test
    public void noKeepsTheRecordAndOnlyTheOwnRecordsCanBeDeleted() {
        insert("DB_PETS_MONEY1", 1, 0, 1, "Pay", "", 5000, 1, "", MARCH);
        // The related user's records live in a database named with that user's suffix; the
        // preference below makes the app read it.
        insert("DB_PETS_MONEY1_bob", 0, 0, 3, "Juice", "", 300, 1, "", MARCH);
        SavedPreferences.savePrefValue("list_relations", "bob", RuntimeEnvironment.getApplication());
        BaseActivity main = startApp();
        main.findViewById(R.id.m_allhistory).performClick();
        ListView history = main.findViewById(R.id.m_listhistory);
        // Rows from the related database fill the owner column with the user's name.
        assertEquals("Pay|50.00x1|50.00||" + MARCH + "|\nJuice|3.00x1|3.00|bob|" + MARCH + "|", rows(history));

        history.performItemClick(null, 0, 0);
        ActivityStatInfo info = started(main, ActivityStatInfo.class);
        assertEquals("Salary Wages", text(info, R.id.m_textCategory) + " " + text(info, R.id.m_textSubCategory));
        // no barcode, no search
        assertEquals(View.INVISIBLE, info.findViewById(R.id.m_btnInfo).getVisibility());
        info.findViewById(R.id.m_btnDeleteRecord).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnNo).performClick();
        assertFalse(info.isFinishing());
        comeBack(main);
        // Both rows are still listed after No.
        assertEquals(2, history.getAdapter().getCount());

        // a related user's record is read from that user's database and can't be deleted here
        history.performItemClick(null, 1, 0);
        info = started(main, ActivityStatInfo.class);
        assertEquals("bob Juice 3.00", text(info, R.id.m_owner) + " " + text(info, R.id.m_name) + text(info, R.id.m_Total));
        // The delete button is hidden for another user's record, so only rows from the user's own
        // database can be removed.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.m_btnDeleteRecord).getVisibility());
    }
}
