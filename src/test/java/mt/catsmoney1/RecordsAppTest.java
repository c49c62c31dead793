/*
 * Base of the statistics, chart and history tests. It makes records through the real form as a
 * user would, with record, and reads lists as they are shown, with rows. select sets a spinner and
 * lets the UI settle. YEAR and TODAY let tests build dates relative to when they run.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.robolectric.shadows.ShadowToast;

/** The statistics, charts and history tests: records made as a user makes them, and the lists read as shown. */
public abstract class RecordsAppTest extends AppTest {

    /**
     * Read once when the class loads; tests put records in YEAR − 1 so that they fall in a past
     * year.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Formatted by the app's own helper, so it matches the dates the lists show.
     */
    static final String TODAY = CommonActivity.millis2Date(System.currentTimeMillis());

    /** Opens a subcategory of the charges or income pane, fills price, amount and date (null: today), saves and goes back. */
    static void record(BaseActivity main, boolean income, int group, int child, String price, String amount, String date) {
        main.findViewById(income ? R.id.m_incomeIm : R.id.m_chargesIm).performClick();
        ExpandableListView groups = main.findViewById(income ? R.id.m_set_transaction_plus : R.id.m_set_transaction_minus)
                .findViewById(R.id.m_listExpandable);
        // The group must be expanded before its child has a flat list position to click.
        groups.expandGroup(group);
        // Converts the group and child into the child's flat position in the expanded list.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        ActivityMoney money = started(main, ActivityMoney.class);
        // Lets the form finish its setup before the fields are set. The price must contain a dot:
        // "100.00" splits into 100 and 00, and a price without a dot makes the second part fail.
        idle();
        ((EditText) money.findViewById(R.id.m_BigMoney)).setText(price.split("\\.")[0]);
        ((EditText) money.findViewById(R.id.m_LitleMoney)).setText(price.split("\\.")[1]);
        ((EditText) money.findViewById(R.id.m_editAmount)).setText(amount);
        // A date in dd/MM/yyyy such as 15/03/2024 gives year 2024, month 3 − 1 = 2 (zero-based)
        // and day 15.
        if (date != null)
            pickDate(money, Integer.parseInt(date.substring(6)), Integer.parseInt(date.substring(3, 5)) - 1, Integer.parseInt(date.substring(0, 2)));
        money.findViewById(R.id.m_btnSaveRecord).performClick();
        // The save must have succeeded, or the caller's later checks would run on missing data.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        money.findViewById(R.id.m_btnBack).performClick();
        assertTrue(money.isFinishing());
        // Returns to the main screen so the next call finds its panes.
        comeBack(main);
    }

    static void select(View parent, int spinner, int position) {
        ((Spinner) parent.findViewById(spinner)).setSelection(position);
        // Lets the spinner's selection handler run before the caller reads the result.
        idle();
    }

    /** The texts each row of the list shows, "|" after each text, one row a line. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts(list.getAdapter().getView(i, null, list), sb.append(i == 0 ? "" : "\n"));
        return sb.toString();
    }

    /**
     * Walks the view tree depth-first, so texts come in layout order, each followed by "|".
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
