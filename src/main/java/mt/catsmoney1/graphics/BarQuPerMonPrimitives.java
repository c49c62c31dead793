/*
 * Draws one quarter's per-month chart: three month ticks, captions from YEAR_LINE__TEXT, and a
 * charges and an income bar per month.
 */
package mt.catsmoney1.graphics;

import android.content.Context;

import java.util.Hashtable;
import java.util.Locale;

import mt.catsmoney1.CommonActivity;

public class BarQuPerMonPrimitives extends BarPrimitives {
	
    /**
     * Baseline from x 0.01 to 0.99 at y 0.94 plus ticks at 0.30, 0.55 and 0.80; each caption sits
     * 0.03 left of its tick.
     */
    final float QU_ST_POINT_X[] = {(float) 0.01, (float) 0.30, (float) 0.55, (float) 0.80};
    final float QU_END_POINT_X[] = {(float) 0.99, (float) 0.30, (float) 0.55, (float) 0.80};
    final float QU_ST_POINT_Y[] = {(float) 0.94, (float) 0.90, (float) 0.90, (float) 0.90};
    final float QU_END_POINT_Y[] = {(float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94};
    
    final float QU_TEXT_X[] = {(float) 0.27, (float) 0.52, (float) 0.77};
    final float QU_TEXT_Y[] = {(float) 0.98, (float) 0.98, (float) 0.98};
    
    
	public BarQuPerMonPrimitives(Context context) {
		super(context);
	}

	public BarQuPerMonPrimitives(Context context, long startDate, long endDate) {
		super(context, startDate, endDate);
	}
	
    public Hashtable<Integer, BitmapPrimitives> GetStandardQuPerMonPrimitives(Context context, int year, int quarter) {
    		
    		String[] textArr = getCaptionTexts(quarter);
    		
		Hashtable<Integer, BitmapPrimitives> pHash = fillGraphQuOutlines(QU_ST_POINT_X,QU_END_POINT_X,QU_ST_POINT_Y,QU_END_POINT_Y,QU_TEXT_X,QU_TEXT_Y, textArr);
		
		// Runs from the first of the quarter's first month to the first of the next month, moving
		// into next year for the last quarter; the second date field is the month.
		String min = String.format(Locale.ROOT, "01/%02d/%d",getFirstMon(quarter), year);
		String max = getLastMon(quarter) == 1?String.format(Locale.ROOT, "01/%02d/%d",getLastMon(quarter), year+1):String.format(Locale.ROOT, "01/%02d/%d",getLastMon(quarter), year);
		long mindate = CommonActivity.date2Millisec(min);
		long maxdate = CommonActivity.date2Millisec(max);

		YearMoneyPerQuart[] pYerPerQyart = AddDBValuesYearPerQuart(context, year, mindate, maxdate, MONTH_LINE_SECTIONS, quarter);
		
		return UpdateVerticalDate(context, pHash, pYerPerQyart, MONTH_LINE_SECTIONS, QU_ST_POINT_X, (float) 0.08);
    }

	/**
	 * Quarters outside 1 to 3 count as the last here, in getFirstMon and in getCaptionTexts, but
	 * SetGraphData uses the raw number, so callers pass 1 to 4.
	 */
	private int getLastMon(int quarter) {
		switch (quarter) {
			case 1: return 4;
			case 2: return 7;
			case 3: return 10;
			default: return 1;
		}
	}
	
	private int getFirstMon(int quarter) {
		switch (quarter) {
			case 1: return 1;
			case 2: return 4;
			case 3: return 7;
			default: return 10;
		}
	}
	
	/**
	 * Quarter 2 takes captions 3, 4 and 5.
	 */
	private String[] getCaptionTexts(int quarter) {
		
		String[] arr = new String[3];
		int st;
		switch (quarter) {
			case 1: st = 0; break;
			case 2: st = 3; break;
			case 3: st = 6; break;
			default: st = 9; break;
		}
		
		for (int i = st, ndx = 0; i < st+3; i++, ndx++) {
			arr[ndx] = YEAR_LINE__TEXT[i];
		}
		return arr;
	}
}
