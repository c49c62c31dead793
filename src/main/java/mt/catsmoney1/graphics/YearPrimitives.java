/*
 * Builds the drawing primitives for a chart of monthly charges and income over one year or a range
 * of years. AddDBValuesYearLine or AddDBValuesAllYearsLine must run first: they size pYerPerMon at
 * two slots per started month, add up amounts from mon_summary1 in the main database and in each
 * related database with status 2, and turn the slots into running totals. UpdateVerticalDate then
 * takes that array, adds five Y-axis labels scaled to the largest total and one line segment per
 * month step for each series. Sort order depends on the static compareDataMode, which
 * UpdateVerticalDate switches before each sort.
 */
package mt.catsmoney1.graphics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.R;
import mt.catsmoney1.RelationInfo;
import mt.catsmoney1.standard.Logger;

public class YearPrimitives extends BitmapPrimitives {

    public final double MIN_VAL = 1.0E-5;

    final int YEAR_LINE_SECTIONS = 24;

    /**
     * Counts slots, not months: two for each month whose first day has passed. It sizes pYerPerMon
     * and bounds the line loop.
     */
    int lGlfactMonths = 0;
    /**
     * Divisor for X positions in fillLinearDataForYear; the range loader sets it before counting
     * slots, because getFactYearMonSect loops over it.
     */
    protected int gYearsCount;

    /**
     * One slot of the chart. mon is a 1-based month counted across the whole range: slot t gets
     * (t+2)/2, so slots 0 and 1 give 1 and slots 24 and 25 give 13. bChargesIncome is t % 2.
     */
    class YearMoneyPerMon implements Comparable<YearMoneyPerMon> {
        int mon;
        int bChargesIncome;
        double summary = 0;

        public YearMoneyPerMon(int m, int b) {
            mon = m;
            bChargesIncome = b;
            summary = 0;
        }

        @Override
        public int compareTo(YearMoneyPerMon that) {
            int res;
            // Reads the static mode on every comparison, so the same array sorts differently
            // depending on what was set last.
            if (YearPrimitives.compareDataMode == SORTPERSUM) {
                // Mode 0 orders by sum descending.
                res = Double.compare(that.summary, this.summary);
            } else {
                // Ordering by mon and then by flag rebuilds slot order t = (mon-1)*2 + flag. After
                // re-sorting, indices match the formula used when loading again.
                res = this.mon - that.mon;
                if (res == 0)
                    res = this.bChargesIncome - that.bChargesIncome;
            }
            return res;
        }
    }

    protected YearMoneyPerMon[] pYerPerMon;

    public YearPrimitives(Context context) {
        super(context);
    }

    public YearPrimitives(Context context, long startDate, long endDate) {
        super(context, startDate, endDate);
    }


    /**
     * Fractions of bitmap width and height. Entry 0 spans x 0.09 to 0.97 at y 0.94. Entries 1 to
     * 12 run from y 0.9 to 0.94 at one x per month, 0.08 apart.
     */
    final float[] YEAR_LINE__ST_POINT_X = new float[]{0.09f, 0.09f, 0.17f, 0.25f, 0.33f, 0.41f, 0.49f, 0.57f, 0.65f, 0.73f, 0.81f, 0.89f, 0.97f};
    final float[] YEAR_LINE__END_POINT_X = new float[]{0.97f, 0.09f, 0.17f, 0.25f, 0.33f, 0.41f, 0.49f, 0.57f, 0.65f, 0.73f, 0.81f, 0.89f, 0.97f};

    final float[] YEAR_LINE__ST_POINT_Y = new float[]{0.94f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 0.9f};
    final float[] YEAR_LINE__END_POINT_Y = new float[]{0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f, 0.94f};

    /**
     * Each month's label x sits 0.03 left of that month's x in the arrays above.
     */
    final float[] YEAR_LINE__TEXT_X = new float[]{0.06f, 0.14f, 0.22f, 0.30f, 0.38f, 0.46f, 0.54f, 0.62f, 0.70f, 0.78f, 0.86f, 0.94f};
    final float[] YEAR_LINE__TEXT_Y = new float[]{0.99f, 0.99f, 0.99f, 0.99f, 0.99f, 0.99f, 0.99f, 0.99f, 0.99f, 0.99f, 0.99f, 0.99f};

    /**
     * Per-month X positions. Only entry 0 is read here, as the left edge of the data lines.
     */
    final float[] YEAR_LINE__DATA_X = new float[]{0.09f, 0.17f, 0.25f, 0.33f, 0.41f, 0.49f, 0.57f, 0.65f, 0.73f, 0.81f, 0.89f, 0.97f};

    final float[] MONEY_LINE__TEXT_X = new float[]{0f, 0f, 0f, 0f, 0f};
    /**
     * Five label rows, the first lowest on the bitmap (0.77) and the last near the top (0.06).
     */
    final float[] MONEY_LINE__TEXT_Y = new float[]{0.77f, 0.59f, 0.41f, 0.23f, 0.06f};

    /**
     * Appends five text labels at 1/5 to 5/5 of intval.
     */
    private Hashtable<Integer, BitmapPrimitives> fillYByInteger(long intval, Hashtable<Integer, BitmapPrimitives> pHash) {
        BitmapPrimitives b;
        int ndx = pHash.size(), t = 1;
        for (; t <= 5; t++) {
            // Divides before multiplying, so labels are truncated: intval 1000 gives 200 to 1000,
            // while intval 7 gives 1, 2, 3, 4, 5.
            long val = intval / 5 * t;
            String show = Long.valueOf(val).toString();

            b = new BitmapPrimitives();
            b.setType(T_TEXT);
            b.setStartPointX(MONEY_LINE__TEXT_X[t - 1]);
            b.setStartPointY(MONEY_LINE__TEXT_Y[t - 1]);

            b.setText(show);
            b.setDrawColor(Color.BLACK);
            b.setWidth(WIDTH18);
            // Keys continue from the current size, which assumes existing keys are 0 to size-1.
            pHash.put(ndx++, b);
        }
        return pHash;
    }

    private Hashtable<Integer, BitmapPrimitives> fillYByDouble(float floatval, Hashtable<Integer, BitmapPrimitives> pHash) {
        BitmapPrimitives b;
        int ndx = pHash.size(), t = 1;
        for (; t <= 5; t++) {
            // Example: floatval 2.5 gives labels 0.5, 1.0, 1.5, 2.0, 2.5, each with one decimal
            // and three leading spaces.
            float val = floatval / 5 * t;
            String show = String.format(Locale.ROOT, "   %.1f", val);

            b = new BitmapPrimitives();
            b.setType(T_TEXT);
            b.setStartPointX(MONEY_LINE__TEXT_X[t - 1]);
            b.setStartPointY(MONEY_LINE__TEXT_Y[t - 1]);

            b.setText(show);
            b.setDrawColor(Color.BLACK);
            b.setWidth(WIDTH18);
            pHash.put(ndx++, b);
        }
        return pHash;
    }


    /**
     * pYerPerMon must be non-empty, since element 0 is read after sorting.
     */
    protected Hashtable<Integer, BitmapPrimitives> UpdateVerticalDate(Context context, Hashtable<Integer, BitmapPrimitives> pHash, YearMoneyPerMon[] pYerPerMon) {

        // sort by sum descending to find the maximum for the Y scale
        compareDataMode = SORTPERSUM;
        Arrays.sort(pYerPerMon);

        // After the descending sort, element 0 holds the largest running total. Rounding up and
        // adding 1% gives headroom: 498.2 becomes 499 * 1.01 = 503.99.
        BitmapPrimitives.YType ytype = CalculateY(Math.ceil(pYerPerMon[0].summary) * 1.01);

        if (ytype.intval > 0) {
            pHash = fillYByInteger(ytype.intval, pHash);
        } else {
            pHash = fillYByDouble(ytype.floatval, pHash);
        }

        // restore month order before drawing lines
        compareDataMode = SORTPERMON;
        Arrays.sort(pYerPerMon);

        // ytype.floatval is passed as the Y scale whichever label branch ran.
        return fillLinearDataForYear(context, pHash, pYerPerMon, ytype.floatval);
    }

    /**
     * Draws a segment from slot t to slot t+2, the same series one month later, so even t joins
     * charge slots and odd t joins income slots.
     */
    private Hashtable<Integer, BitmapPrimitives> fillLinearDataForYear(Context context, Hashtable<Integer, BitmapPrimitives> pHash, YearMoneyPerMon[] pYerPerMon, float floatval) {
        BitmapPrimitives b;
        float k1;
        int ndx = pHash.size(), t = 0;
        for (; t < lGlfactMonths - 2; t++) {

            b = new BitmapPrimitives();
            b.setType(T_LINE);

            // One year gives k1 = 11. Month p1 = 11 then lands at 0.09 + 11/11 * 0.88 = 0.97, and
            // month 1 lands at 0.17.
            k1 = gYearsCount * 12 - 1;

            // Integer division maps slots 2m and 2m+1 to month index m before converting to float.
            float p1 = t / 2;
            float p2 = t / 2 + 1;

            b.setStartPointX(YEAR_LINE__DATA_X[0] + p1 / k1 * 0.88f);
            b.setEndPointX(YEAR_LINE__DATA_X[0] + p2 / k1 * 0.88f);

            // Baseline 0.94 minus the value's share of 0.89: a summary equal to floatval gives y
            // 0.05, and zero stays at 0.94.
            b.setStartPointY(YEAR_LINE__ST_POINT_Y[0] - (float) pYerPerMon[t].summary / floatval * 0.89f);
            b.setEndPointY(YEAR_LINE__ST_POINT_Y[0] - (float) pYerPerMon[t + 2].summary / floatval * 0.89f);

            if (t % 2 == 0) {
                b.setDrawColor(context.getResources().getColor(R.color.llChargesColor4));
                b.setWidth(WIDTH7);
            } else {
                b.setDrawColor(context.getResources().getColor(R.color.llIncomeColor4));
                b.setWidth(WIDTH5);
            }
            pHash.put(ndx++, b);
        }
        return pHash;
    }

    /**
     * Years from yearFirst up to yearLast - 1 are counted, because gYearsCount is the difference
     * and getFactYearMonSect loops below it.
     */
    protected YearMoneyPerMon[] AddDBValuesAllYearsLine(Context context, String yearFirst, String yearLast) {
        gYearsCount = Integer.valueOf(yearLast) - Integer.valueOf(yearFirst);
        lGlfactMonths = getFactYearMonSect(yearFirst, yearLast);

        pYerPerMon = new YearMoneyPerMon[lGlfactMonths];
        for (int t = 0; t < pYerPerMon.length; t++) {
            pYerPerMon[t] = new YearMoneyPerMon((t + 2) / 2, t % 2);
        }

        AddDBValuesAllYearsLinePlus(context, CommonActivity.DB_NAME, Integer.valueOf(yearFirst));
        // Only relations with status 2 contribute. Each has its own database named after the main
        // one plus "_" and the connected user.
        for (int p = 0; p < CommonActivity.hRelationHash.size(); p++) {
            RelationInfo r = CommonActivity.hRelationHash.get(p);
            if (r.getStatus() == 2) {
                String dbName = CommonActivity.DB_NAME + "_" + r.getsConnectUser();
                AddDBValuesAllYearsLinePlus(context, dbName, Integer.valueOf(yearFirst));
            }
        }
        // Runs once, after every database has added its raw per-month sums.
        buildSummary();
        return pYerPerMon;
    }

    // running totals, kept separately for charges (even index) and income (odd index)
    void buildSummary() {
        for (int t = 0; t < pYerPerMon.length; t++)
            if (t >= 2)
                pYerPerMon[t].summary += pYerPerMon[t - 2].summary;
    }

    private void AddDBValuesAllYearsLinePlus(Context context, String dbName, int nFirstYear) {
        DBMainHelper dbHelper = new DBMainHelper(context, dbName, null, CommonActivity.DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();

        // Only rows dated before now are read. Their year is not filtered here, so each row must
        // fall in a counted slot.
        String sWhere = " where insertdate<" + Long.valueOf(System.currentTimeMillis()).toString();
        String sQue = "SELECT amount,price,income_expend,insertdate FROM mon_summary1" + sWhere + " ORDER BY insertdate ASC";
        Cursor cursor = dbSql.rawQuery(sQue, null);
        if (cursor != null && cursor.getCount() > 0)
            if (cursor.moveToFirst())
                do {
                    int amount = cursor.getInt(0);
                    int price = cursor.getInt(1);
                    int unc_charg = cursor.getInt(2);
                    long insertdate = cursor.getLong(3);

                    int mm = CommonActivity.millis2Month(insertdate) - 1;
                    String curryear = CommonActivity.millis2Year(insertdate);
                    // Year offset from the first year. Each year advances the index by
                    // YEAR_LINE_SECTIONS.
                    int currYearNdx = Integer.valueOf(curryear) - nFirstYear;
                    // 24 slots per year: two per month (charges, income)
                    int nNdx = currYearNdx * YEAR_LINE_SECTIONS + mm * 2 + unc_charg;

                    // Prices are in hundredths: price 250, amount 3 gives 7.5.
                    pYerPerMon[nNdx].summary += price * amount / 100.0;

                } while (cursor.moveToNext());
        cursor.close();

        // Closes the database and then the helper after the cursor is finished.
        if (dbSql != null) dbSql.close();
        if (dbHelper != null) dbHelper.close();
    }


    /**
     * Single-year variant: gYearsCount is fixed at 1 so the X divisor becomes 11.
     */
    protected YearMoneyPerMon[] AddDBValuesYearLine(Context context, String year) {
        gYearsCount = 1;
        lGlfactMonths = getFactYearMonSect(year);
        pYerPerMon = new YearMoneyPerMon[lGlfactMonths];
        for (int t = 0; t < pYerPerMon.length; t++) {
            pYerPerMon[t] = new YearMoneyPerMon((t + 2) / 2, t % 2);
        }

        AddDBValuesYearLinePlus(context, CommonActivity.DB_NAME);
        for (int p = 0; p < CommonActivity.hRelationHash.size(); p++) {
            RelationInfo r = CommonActivity.hRelationHash.get(p);
            if (r.getStatus() == 2) {
                String dbName = CommonActivity.DB_NAME + "_" + r.getsConnectUser();
                AddDBValuesYearLinePlus(context, dbName);
            }
        }
        buildSummary();
        return pYerPerMon;
    }


    private void AddDBValuesYearLinePlus(Context context, String dbName) {
        DBMainHelper dbHelper = new DBMainHelper(context, dbName, null, CommonActivity.DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();

        // The date filter comes from the inherited sFullTimeWhere rather than being built here.
        String sQue = "SELECT amount,price,income_expend,insertdate FROM mon_summary1" +
                sFullTimeWhere +
                " ORDER BY insertdate ASC";
        Cursor cursor = dbSql.rawQuery(sQue, null);
        if (cursor != null && cursor.getCount() > 0)
            if (cursor.moveToFirst())
                do {
                    int amount = cursor.getInt(0);
                    int price = cursor.getInt(1);
                    int unc_charg = cursor.getInt(2);
                    long insertdate = cursor.getLong(3);
                    // No year offset: every row indexes by month and series alone.
                    int nNdx = (CommonActivity.millis2Month(insertdate) - 1) * 2 + unc_charg;
                    pYerPerMon[nNdx].summary += price * amount / 100.0;
                } while (cursor.moveToNext());
        cursor.close();

        if (dbSql != null) dbSql.close();
        if (dbHelper != null) dbHelper.close();
    }

    /**
     * Depends on gYearsCount already being set by the caller.
     */
    private int getFactYearMonSect(String yearFirst, String yearLast) {
        int res = 0, first = Integer.valueOf(yearFirst);
        for (int k = 0; k < gYearsCount; k++)
            for (int i = 0; i < 12; i++) {
                // Builds "01/MM/yyyy" for each month; months whose first day is not yet past add
                // no slots.
                String date = String.format(Locale.ROOT, "01/%02d/%d", i + 1, first + k);
                long ldate = CommonActivity.date2Millisec(date);
                if (System.currentTimeMillis() > ldate)
                    res += 2;
            }
        // Logs the slot count.
        Logger.showMessage("RES " + res);
        return res;
    }

    private int getFactYearMonSect(String year) {
        int res = 0;
        for (int i = 0; i < 12; i++) {
            // The year string is inserted as given, without parsing.
            String date = String.format(Locale.ROOT, "01/%02d/%s", i + 1, year);
            long ldate = CommonActivity.date2Millisec(date);
            if (System.currentTimeMillis() > ldate)
                res += 2;
        }
        return res;
    }

    public final static int SORTPERSUM = 0;
    public final static int SORTPERMON = 1;
    /**
     * Static, so one mode is shared by every instance and every sort of YearMoneyPerMon.
     */
    public static int compareDataMode = SORTPERMON;
}
