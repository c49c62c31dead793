/*
 * Draws a year's chart with one charges and one income bar per quarter, labelled Q1 to Q4, over
 * rows dated from the first of the year up to the first of the next.
 */
package mt.catsmoney1.graphics;

import android.content.Context;

import java.util.Hashtable;
import java.util.Locale;

import mt.catsmoney1.CommonActivity;

public class BarYearPerQuPrimitives extends BarPrimitives {
	
    /**
     * Ticks at 0.25, 0.45, 0.65 and 0.85 with labels 0.03 to their left; index 0 is the baseline,
     * skipped when bars are placed.
     */
    final float YEAR_QU_ST_POINT_X[] = {(float) 0.01, (float) 0.25, (float) 0.45, (float) 0.65, (float) 0.85};
    final float YEAR_QU_END_POINT_X[] = {(float) 0.99, (float) 0.25, (float) 0.45, (float) 0.65, (float) 0.85};
    final float YEAR_QU_ST_POINT_Y[] = {(float) 0.94, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90};
    final float YEAR_QU_END_POINT_Y[] = {(float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94};
    
    final String YEAR_QU_TEXT[] = {"Q1","Q2","Q3","Q4"};
    final float YEAR_QU_TEXT_X[] = {(float) 0.22, (float) 0.42, (float) 0.62, (float) 0.82};
    final float YEAR_QU_TEXT_Y[] = {(float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98};
    
	public BarYearPerQuPrimitives(Context context) {
		super(context);
	}

	public BarYearPerQuPrimitives(Context context, long startDate, long endDate) {
		super(context, startDate, endDate);
	}
	
    public Hashtable<Integer, BitmapPrimitives> GetStandardYearPerQuPrimitives(Context context, int year) {
    		
		Hashtable<Integer, BitmapPrimitives> pHash = fillGraphQuOutlines(YEAR_QU_ST_POINT_X,YEAR_QU_END_POINT_X,YEAR_QU_ST_POINT_Y,
				YEAR_QU_END_POINT_Y,YEAR_QU_TEXT_X,YEAR_QU_TEXT_Y, YEAR_QU_TEXT);
		String min = String.format(Locale.ROOT, "01/01/%d", year);
		String max = String.format(Locale.ROOT, "01/01/%d", year+1);
		long mindate = CommonActivity.date2Millisec(min);
		long maxdate = CommonActivity.date2Millisec(max);

		// Quarter -1 is unused because count 8 makes SetGraphData group each row by quarter;
		// offset 0.06 puts the first bars from 0.19 to 0.31.
		YearMoneyPerQuart[] pYerPerQyart = AddDBValuesYearPerQuart(context, year, mindate, maxdate, QUART_LINE_SECTIONS, -1);
		
		return UpdateVerticalDate(context, pHash, pYerPerQyart, QUART_LINE_SECTIONS, YEAR_QU_ST_POINT_X, (float) 0.06);
    }
    
}
