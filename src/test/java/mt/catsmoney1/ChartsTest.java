/*
 * Robolectric tests of the chart screen opened from the statistics pane, run on three records from
 * last year that the @Before method inserts. A spinner selection picks the period, a click on a
 * chart image starts ActivityAnalize, and the tests read what it drew from its static primitive
 * tables. Bar heights are checked as value divided by the chart scale, times 0.89. Pie shares are
 * checked the same way, and touch events check the zoom and pan fields.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import mt.catsmoney1.graphics.ActivityAnalize;
import mt.catsmoney1.graphics.BitmapPrimitives;
import mt.catsmoney1.layouts.StatLayout;

public class ChartsTest extends RecordsAppTest {

    /**
     * The records sit in the year before the current one, so year spinner position 2 selects them,
     * as the chart titles confirm.
     */
    private static final String LAST = String.valueOf(YEAR - 1);
    private StatLayout stat;

    /** Last year: Home 100 in March, Food 50 in April, Salary 50 in May. */
    @Before
    public void records() {
        // The amount is the price in cents times the count: 10000 × 1 gives Home 100.00 in March.
        insert("DB_PETS_MONEY1", 0, 1, 4, "", "", 10000, 1, "", "15/03/" + LAST);
        // 2500 cents × 2 gives Food 50.00 in April.
        insert("DB_PETS_MONEY1", 0, 0, 1, "", "", 2500, 2, "", "01/04/" + LAST);
        insert("DB_PETS_MONEY1", 1, 0, 1, "", "", 5000, 1, "", "20/05/" + LAST);
    }

    /** Clicks a chart image and returns the chart it opens. */
    private ActivityAnalize chart(int image) {
        stat.findViewById(image).performClick();
        return started((Activity) stat.getContext(), ActivityAnalize.class);
    }

    /** Heights of the bars (filled rectangles), as fractions of the drawing area. */
    private static String bars() {
        StringBuilder sb = new StringBuilder();
        // Reads keys 0 to size − 1 in turn, so the table's keys must run without gaps from 0.
        for (int i = 0; i < ActivityAnalize.hStDataHash.size(); i++) {
            BitmapPrimitives b = ActivityAnalize.hStDataHash.get(i);
            // Only filled rectangles are bars; the texts, lines and other primitives in the same
            // table are skipped.
            if (b.getType() == BitmapPrimitives.T_RECTANGLE)
                sb.append(String.format(Locale.ROOT, "%.3f ", b.getEndPointY() - b.getStartPointY()));
        }
        return sb.toString().trim();
    }

    @Test
    public void barImageShowsTheYearByQuarterFromTheRecords() {
        stat = startApp().findViewById(R.id.m_stat_layout);
        // Position 2 of the year spinner is last year, and with no month chosen the chart covers
        // the whole year.
        select(stat, R.id.m_sp_yearMain, 2);

        ActivityAnalize chart = chart(R.id.m_imGBar);
        assertEquals(LAST + "->Whole year", chart.getActionBar().getTitle());
        // scale 150: Q1 charges 100, Q2 charges 50 and income 50
        assertEquals("0.593 0.000 0.297 0.297 0.000 0.000 0.000 0.000", bars());
        // The year-by-quarter chart has only the back item; the per-category charts below also
        // have the legend item, which makes two.
        assertEquals(1, shadowOf(chart).getOptionsMenu().size());
        shadowOf(chart).clickMenuItem(R.id.m_action_back);
        assertTrue(chart.isFinishing());
    }

    @Test
    public void barDetailsOfAMonthAndOfAllYearsAndAQuarterByMonth() {
        stat = startApp().findViewById(R.id.m_stat_layout);
        // all years: a bar per category, a legend of their names and the full menu
        select(stat, R.id.m_sp_yearMain, 0);
        ActivityAnalize chart = chart(R.id.m_imGBar);
        assertEquals("Total", chart.getActionBar().getTitle());
        // One bar per category, in the legend's order: Food 50 gives 0.297, Home 100 gives 0.593
        // and Salary 50 gives 0.297, with scale 150.
        assertEquals("0.297 0.593 0.000 0.000 0.000 0.297 0.000 0.000", bars());
        List<String> legend = new ArrayList<>();
        // Legend names sit at the odd keys of the legend table, so the loop starts at 1 and steps
        // by 2.
        for (int i = 1; i < ActivityAnalize.hStLegendHash.size(); i += 2)
            legend.add(ActivityAnalize.hStLegendHash.get(i).getText());
        assertEquals("[Food, Home, Transport, Health, Leisure, Salary, Gifts, Other]", legend.toString());
        assertEquals(2, shadowOf(chart).getOptionsMenu().size());
        shadowOf(chart).clickMenuItem(R.id.m_action_leg);
        assertEquals(true, ReflectionHelpers.getField(chart, "bShowLegend"));
        // with the legend shown, the unzoomed chart still can't be panned past its area
        View view = ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 90, 0));
        // A 10-pixel drag upward leaves the vertical shift at 0, because at zoom 1 there is
        // nothing to pan to.
        assertEquals(0f, (float) ReflectionHelpers.getField(chart, "YMainShift"), 1e-3);
        shadowOf(chart).clickMenuItem(R.id.m_action_leg);
        assertEquals(false, ReflectionHelpers.getField(chart, "bShowLegend"));

        // March of last year: only Home
        select(stat, R.id.m_sp_yearMain, 2);
        // Month spinner position 7 is March, as the title shows, and Home's 100 fills the whole
        // scale: 100 / 100 × 0.89 would give 0.890. The bar reads 0.593, so the scale stays 150
        // here.
        select(stat, R.id.m_sp_monthMain, 7);
        chart = chart(R.id.m_imGBar);
        assertEquals(LAST + "->March", chart.getActionBar().getTitle());
        assertEquals("0.000 0.593 0.000 0.000 0.000 0.000 0.000 0.000", bars());
        assertEquals(2, shadowOf(chart).getOptionsMenu().size());

        // the 2nd quarter by month: April charges 50, May income 50 (scale 50)
        select(stat, R.id.m_sp_monthMain, 2);
        chart(R.id.m_imGBar);
        // Three months with a charges bar and an income bar each: April charges 50 / 50 × 0.89 =
        // 0.890, then May income 0.890, and June is empty.
        assertEquals("0.890 0.000 0.000 0.890 0.000 0.000", bars());
        // Key 4 holds the first month label, April.
        assertEquals("Apr", ActivityAnalize.hStDataHash.get(4).getText());
    }

    @Test
    public void barsAndLinesCountTheCentsOfEachRecord() {
        // 25 cents × 2 = 0.50 on Food in August, to show that amounts under one unit are not
        // dropped.
        insert("DB_PETS_MONEY1", 0, 0, 1, "", "", 25, 2, "", "10/08/" + LAST); // 0.50 on Food in August
        stat = startApp().findViewById(R.id.m_stat_layout);
        select(stat, R.id.m_sp_yearMain, 2);
        chart(R.id.m_imGBar); // scale 150
        // The fifth bar is Q3 charges: 0.50 / 150 × 0.89 = 0.003.
        assertEquals("0.593 0.000 0.297 0.297 0.003 0.000 0.000 0.000", bars());
        chart(R.id.m_imGLinear); // scale 200, charges reach 150.50
        // The last two data primitives end the charges line and the income line. Charges reach
        // 150.50, so the end is 0.94 − 150.5 / 200 × 0.89 ≈ 0.270 from the top.
        assertEquals(0.94f - 150.5f / 200 * 0.89f, ActivityAnalize.hStDataHash.get(ActivityAnalize.hStDataHash.size() - 2).getEndPointY(), 1e-4);
        select(stat, R.id.m_sp_monthMain, 12); // August: Food 0.50 alone, scale 1
        chart(R.id.m_imGBar);
        // Month position 12 is August. Alone, 0.50 gets scale 1, so its bar is 0.5 × 0.89 = 0.445.
        assertEquals("0.445 0.000 0.000 0.000 0.000 0.000 0.000 0.000", bars());
    }

    @Test
    public void pieAndLinearFollowTheRecordsAndTouchesZoomAndPan() {
        stat = startApp().findViewById(R.id.m_stat_layout);
        select(stat, R.id.m_sp_yearMain, 2);

        // the line of each kind climbs to its year's running total (scale 200)
        chart(R.id.m_imGLinear);
        Hashtable<Integer, BitmapPrimitives> lines = ActivityAnalize.hStDataHash;
        // Key 29 holds the top scale label.
        assertEquals("200", lines.get(29).getText());
        // Charges total 150, so the line ends at 0.94 − 150 / 200 × 0.89 = 0.2725.
        assertEquals(0.2725f, lines.get(lines.size() - 2).getEndPointY(), 1e-4);
        // Income totals 50, so the line ends at 0.94 − 50 / 200 × 0.89 = 0.7175.
        assertEquals(0.7175f, lines.get(lines.size() - 1).getEndPointY(), 1e-4);

        // pies: charges 150 against income 50, then Food 50 against Home 100
        ActivityAnalize pie = chart(R.id.m_imGPie);
        List<String> shares = new ArrayList<>();
        List<Object> degrees = new ArrayList<>();
        for (int i = 0; i < ActivityAnalize.hStDataHash.size(); i++) {
            BitmapPrimitives b = ActivityAnalize.hStDataHash.get(i);
            // Zero shares are dropped so that only the slices present are compared.
            if (b.getType() == BitmapPrimitives.T_MONO_TEXT && !b.getText().equals("  0%"))
                shares.add(b.getText());
            if (b.getType() == BitmapPrimitives.T_PIE)
                degrees.add(ReflectionHelpers.getField(b.getpPieCont(), "Degrees"));
        }
        assertEquals("[ 75%,  25%,  33%,  67%, 100%]", shares.toString());
        // The first pie splits 360 degrees 75/25: 270 for charges and 90 for income.
        assertArrayEquals(new int[] {270, 90}, (int[]) degrees.get(0));
        // The second pie has five slots: Food 120 and Home 240, and the other three are empty.
        assertArrayEquals(new int[] {120, 240, 0, 0, 0}, (int[]) degrees.get(1));

        // two fingers moving apart zoom in twice, one finger then pans the view
        View view = ((ViewGroup) pie.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1; new properties start with id 0, so only the second needs setting.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The pointer index 1 goes into the action bits to say which pointer went down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, ids, fingers(100, 200), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 2, ids, fingers(50, 250), 0, 0, 1, 1, 0, 0, 0, 0));
        // The fingers start about 141 px apart on the diagonal and end about 283 px apart, which
        // is twice the distance, hence a zoom of 2.
        assertEquals(2.0f, (float) ReflectionHelpers.getField(pie, "g_fMainIncCoeff"), 1e-3);
        assertEquals(150f, (float) ReflectionHelpers.getField(pie, "XMainShift"), 1e-3);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                2, ids, fingers(50, 250), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 90, 0));
        // The finger moved 20 px left, and the X shift grew by 20, from 150 to 170.
        assertEquals(170f, (float) ReflectionHelpers.getField(pie, "XMainShift"), 1e-3);
        assertEquals(160f, (float) ReflectionHelpers.getField(pie, "YMainShift"), 1e-3);
    }

    /** Two fingers on the diagonal at a and b. */
    private static MotionEvent.PointerCoords[] fingers(float a, float b) {
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // x equals y for each finger, so each distance is along the diagonal.
        c[0].x = c[0].y = a;
        c[1].x = c[1].y = b;
        return c;
    }
}
