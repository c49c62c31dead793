/*
 * Checks of the statistics pane: category totals, drilling down to subcategories and then to
 * single records, stepping back through the subtitle, and the year and period spinners that choose
 * which records count. assertTotals joins the spending and income totals into one string, so a
 * failure shows both. The first test makes its records through the app's own screens; the second
 * inserts them straight into DB_PETS_MONEY1 before the app starts.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import mt.catsmoney1.layouts.StatLayout;

public class StatisticsTest extends RecordsAppTest {

    /**
     * The compared string has the form "128 / 1000", spending first.
     */
    private static void assertTotals(StatLayout stat, String minus, String plus) {
        assertEquals(minus + " / " + plus, text(stat, R.id.m_MinusRes) + " / " + text(stat, R.id.m_PlusRes));
    }

    @Test
    public void categoryTotalsDrillDownToSubcategoriesAndRecords() {
        BaseActivity main = startApp();
        // a user-made subcategory of Food, added with the + of the open group
        main.findViewById(R.id.m_chargesIm).performClick();
        View charges = main.findViewById(R.id.m_set_transaction_minus);
        ExpandableListView groups = charges.findViewById(R.id.m_listExpandable);
        groups.expandGroup(0);
        groups.getExpandableListAdapter().getGroupView(0, true, null, groups).findViewById(R.id.m_itemAdd).performClick();
        ((EditText) charges.findViewById(R.id.m_editNewItem)).setText("Bakery");
        charges.findViewById(R.id.m_bSave).performClick();
        // Food: Bakery, Cafe, ...; Home: Rent, ...; Salary: Bonus, Wages
        record(main, false, 0, 1, "12.50", "2", null);
        record(main, false, 0, 0, "3.00", "1", null);
        record(main, false, 1, 0, "100.00", "1", null);
        record(main, true, 0, 1, "1000.00", "1", null);

        main.findViewById(R.id.m_StatIm).performClick();
        StatLayout stat = main.findViewById(R.id.m_stat_layout);
        ListView list = stat.getListView();
        String start = "Food|28|\nHome|100|\nTransport|0|\nHealth|0|\nLeisure|0|\nSalary|1000|\nGifts|0|\nOther|0|";
        assertEquals(start, rows(list));
        assertTotals(stat, "128", "1000");

        // built-in subcategories first, then the user's
        list.performItemClick(null, 0, 0);
        assertEquals("Food 28", text(stat, R.id.m_activeSubTitle) + " " + text(stat, R.id.m_activeMoneyTitle));
        assertEquals("Groceries|0|\nCafe|25|\nDrinks|0|\nBakery|3|", rows(list));
        // Row 1 is Cafe, whose one record shows price x count, its total 25.00 and today's date.
        list.performItemClick(null, 1, 0);
        assertEquals("Food -> Cafe 25", text(stat, R.id.m_activeSubTitle) + " " + text(stat, R.id.m_activeMoneyTitle));
        assertEquals("|12.50x2|25.00||" + TODAY + "|", rows(list));

        // Clicking the record opens its details; opened from statistics, the delete button stays
        // hidden.
        list.performItemClick(null, 0, 0);
        ActivityStatInfo info = started(main, ActivityStatInfo.class);
        assertEquals("Cafe 25.00", text(info, R.id.m_textSubCategory) + text(info, R.id.m_Total));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.m_btnDeleteRecord).getVisibility());

        // the subtitle steps back a level at a time
        stat.findViewById(R.id.m_subtextlayout).performClick();
        assertEquals("Groceries|0|\nCafe|25|\nDrinks|0|\nBakery|3|", rows(list));
        stat.findViewById(R.id.m_subtextlayout).performClick();
        assertEquals(start, rows(list));
        assertEquals("Categories", text(stat, R.id.m_activeSubTitle));
    }

    @Test
    public void yearAndPeriodLimitWhichRecordsCount() {
        // Amounts are stored in hundredths: 10000 shows as 100 and 700 as 7; the first argument 1
        // puts the 1000 under income, and 0, 1, 4 is the Home category.
        String last = String.valueOf(YEAR - 1);
        insert("DB_PETS_MONEY1", 0, 1, 4, "", "", 10000, 1, "", "15/03/" + last);
        insert("DB_PETS_MONEY1", 0, 1, 4, "", "", 4000, 1, "", "01/04/" + last);
        insert("DB_PETS_MONEY1", 1, 0, 1, "", "", 100000, 1, "", "31/12/" + last);
        insert("DB_PETS_MONEY1", 0, 0, 2, "", "", 700, 1, "", "01/01/" + YEAR);
        // The pane opens on the current year, where only the 01/01 record of 7 counts.
        StatLayout stat = startApp().findViewById(R.id.m_stat_layout);
        Spinner years = stat.findViewById(R.id.m_sp_yearMain);
        // The year spinner lists Total, then the years that have records, newest first.
        assertEquals("Total " + YEAR + " " + last, years.getItemAtPosition(0) + " " + years.getItemAtPosition(1) + " " + years.getItemAtPosition(2));
        assertEquals(3, years.getCount());

        assertTotals(stat, "7", "0");
        // Total counts every year: 100 + 40 + 7 = 147 spent and 1000 earned; the period spinner is
        // hidden there.
        select(stat, R.id.m_sp_yearMain, 0);
        assertTotals(stat, "147", "1000");
        assertEquals(View.INVISIBLE, stat.findViewById(R.id.m_sp_monthMain).getVisibility());
        // Last year alone gives 100 + 40 = 140, all of it under Home, so Food drops to 0.
        select(stat, R.id.m_sp_yearMain, 2);
        assertTotals(stat, "140", "1000");
        assertTrue(rows(stat.getListView()).startsWith("Food|0|\nHome|140|\n"));

        // whole year, 4 quarters, 12 months; a period includes its first day and excludes the next period's
        int[] positions = {1, 2, 4, 6, 7, 8, 16};
        String[] totals = {"100 / 0", "40 / 0", "0 / 1000", "0 / 0", "100 / 0", "40 / 0", "0 / 1000"};
        for (int i = 0; i < positions.length; i++) {
            select(stat, R.id.m_sp_monthMain, positions[i]);
            assertEquals(totals[i], text(stat, R.id.m_MinusRes) + " / " + text(stat, R.id.m_PlusRes));
            // the linear chart is offered for a whole year only
            assertEquals(View.INVISIBLE, stat.findViewById(R.id.m_imGLinear).getVisibility());
        }
        // Going back to the whole year brings the linear chart button back.
        select(stat, R.id.m_sp_monthMain, 0);
        assertEquals(View.VISIBLE, stat.findViewById(R.id.m_imGLinear).getVisibility());
    }
}
