/*
 * Builds the drawing primitives for money bar charts: lines, text and rectangles stored in
 * Hashtables keyed by consecutive integers from 0. Subclasses draw axes with fillGraphQuOutlines,
 * fill a YearMoneyPerQuart array through AddDBValuesYearPerQuart, then call UpdateVerticalDate.
 * That method sorts the array twice via the static compareDataMode, first to find the largest sum
 * for the money scale, then back into slot order. It then appends the money labels and one charges
 * and one income bar per period to the same table.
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

public class BarPrimitives extends BitmapPrimitives {
	
    class YearMoneyPerMon implements Comparable<YearMoneyPerMon> {
    		int mon;
    		int bChargesIncome;
    		double summary;
    	    public YearMoneyPerMon(int m, int b) {
    	    		mon = m;
    	    		bChargesIncome = b;
    	    		summary = 0;
    	    }
    	    
    	    public int compareTo(YearMoneyPerMon that) {
    	    		int res = 0;
    	    		// In the sum mode the arguments are swapped in Double.compare, so larger
    	    		// summaries sort first.
    	    		if (BarPrimitives.compareDataMode == SORTPERSUM)
    	    			res = Double.compare(that.summary, this.summary);
    	    		else {
    	        		res = this.mon - that.mon;
        	    		if (res == 0)
        	    			res = this.bChargesIncome - that.bChargesIncome;
    	    		}
    			return res;  
    	    }
    }

    /**
     * One bar slot: quart is a 1-based period number (a quarter, or a month within the quarter in
     * the monthly chart), and bChargesIncome is the 0/1 offset taken from income_expend.
     */
    class YearMoneyPerQuart implements Comparable<YearMoneyPerQuart> {
		int quart;
		int bChargesIncome;
		double summary;
	    public YearMoneyPerQuart(int q, int b) {
	    		quart = q;
	    		bChargesIncome = b;
	    		summary = 0;
	    }
	    
	    /**
	     * Mode 0 orders by summary, largest first. Mode 1 orders by group, then charges (0) before
	     * income (1).
	     */
	    public int compareTo(YearMoneyPerQuart that) {
			int res = 0;
			if (BarPrimitives.compareDataMode == SORTPERSUM)
				res = Double.compare(that.summary, this.summary);
			else {
	    		res = this.quart - that.quart;
	    		if (res == 0)
	    			res = this.bChargesIncome - that.bChargesIncome;
			}
			return res;  
	    }
    }
    
    final int QUART_LINE_SECTIONS = 8;
    final int MONTH_LINE_SECTIONS = 6;
    
    /**
     * Axis layout in 0..1 coordinates: entry 0 is the baseline at y 0.94, entries 1 to 12 are
     * ticks at each month position, entry 13 is the vertical axis at x 0.05, and entries 14 to 18
     * are marks at the money label heights.
     */
    final float YEAR_LINE__ST_POINT_X[] = {(float) 0.09, (float) 0.09, (float) 0.17, (float) 0.25, (float) 0.33, (float) 0.41, (float) 0.49, (float) 0.57, (float) 0.65, (float) 0.73, (float) 0.81, (float) 0.89, (float) 0.97, (float) 0.05, (float) 0.05, (float) 0.05, (float) 0.05, (float) 0.05, (float) 0.05};
    final float YEAR_LINE__END_POINT_X[] = {(float) 0.97, (float) 0.09, (float) 0.17, (float) 0.25, (float) 0.33, (float) 0.41, (float) 0.49, (float) 0.57, (float) 0.65, (float) 0.73, (float) 0.81, (float) 0.89, (float) 0.97, (float) 0.05, (float) 0.07, (float) 0.07, (float) 0.07, (float) 0.07, (float) 0.07};
    final float YEAR_LINE__ST_POINT_Y[] = {(float) 0.94, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.90, (float) 0.04, (float) 0.22, (float) 0.40, (float) 0.58, (float) 0.76, (float) 0.04};
    final float YEAR_LINE__END_POINT_Y[] = {(float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.94, (float) 0.22, (float) 0.40, (float) 0.58, (float) 0.76, (float) 0.04};
    
    final float YEAR_LINE__TEXT_X[] = {(float) 0.07, (float) 0.15, (float) 0.23, (float) 0.31, (float) 0.39, (float) 0.47, (float) 0.55, (float) 0.63, (float) 0.71, (float) 0.79, (float) 0.87, (float) 0.95};
    final float YEAR_LINE__TEXT_Y[] = {(float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98, (float) 0.98};
    
    final float YEAR_LINE__DATA_X[] = {(float) 0.09, (float) 0.17, (float) 0.25, (float) 0.33, (float) 0.41, (float) 0.49, (float) 0.57, (float) 0.65, (float) 0.73, (float) 0.81, (float) 0.89, (float) 0.97};
        
    /**
     * Money labels, index 0 (y 0.77) for one fifth of the scale up to index 4 (y 0.06) for the
     * full scale, each beside a mark from the axis arrays.
     */
    final float MONEY_LINE__TEXT_X[] = {(float) 0.00, (float) 0.00, (float) 0.00, (float) 0.00, (float) 0.00};
    final float MONEY_LINE__TEXT_Y[] = {(float) 0.77, (float) 0.59, (float) 0.41, (float) 0.23, (float) 0.06};

    public BarPrimitives(Context context) {
    	super(context);
	}

    public BarPrimitives(Context context, long startDate, long endDate) {
		super(context, startDate, endDate);
	}
	
    /**
     * Appends five labels, keyed from pHash.size() on, which assumes keys 0 to size-1. Division
     * comes before the multiply, so intval 12 gives 2, 4, 6, 8 and 10.
     */
    protected Hashtable<Integer, BitmapPrimitives> fillYByInteger(long intval, Hashtable<Integer, BitmapPrimitives> pHash) {
		
		// Up to five digits the labels are left-padded to intval's width, so 1000 gives " 200".
		// Longer values are drawn vertical and shifted. Above eight digits they are cut to seven
		// characters plus "...", and even the smallest such label, 100000000/5, has eight digits.
		int mainlen = Long.valueOf(intval).toString().length();
		boolean bBreak = false;
		boolean bCut = false;
		if (mainlen > 5)
			bBreak = true;
		if (mainlen > 8)
			bCut  = true;
		int ndx = pHash.size();
		for (int i = 1; i <= 5; i++) {
			String show = Long.valueOf(intval/5*i).toString();
			int len = show.length();
			if (!bBreak)
				for (int k = 0; k < mainlen-len; k++) 
					show  = " "+show;
			if (bCut)
				show = show.substring(0, 7)+"...";

			BitmapPrimitives b = new BitmapPrimitives();
			if (bBreak)
				b.setIsVertical(true);
			b.setType(T_TEXT);
			float YShift = bBreak?(float) 0.08:(float) 0.0;
			float XShift = bBreak?(float) 0.02:(float) 0.0;
			b.setStartPointX(MONEY_LINE__TEXT_X[i-1]+XShift);
			b.setStartPointY(MONEY_LINE__TEXT_Y[i-1]+YShift);
			b.setText(show);
			b.setDrawColor(Color.BLACK);
			b.setWidth(WIDTH18);
			pHash.put(ndx++, b);
		}
		return pHash;
	}

    /**
     * Locale.ROOT keeps a dot as the decimal separator: floatval 2.5 gives "   0.5" up to "
     * 2.5".
     */
    protected Hashtable<Integer, BitmapPrimitives> fillYByDouble(float floatval, Hashtable<Integer, BitmapPrimitives> pHash) {
    		
		int ndx = pHash.size();
		for (int i = 1; i <= 5; i++) {
			String show = String.format(Locale.ROOT, "   %.1f", floatval/5*i);
			BitmapPrimitives b = new BitmapPrimitives();
			b.setType(T_TEXT);
			b.setStartPointX(MONEY_LINE__TEXT_X[i-1]);
			b.setStartPointY(MONEY_LINE__TEXT_Y[i-1]);
			b.setText(show);
			b.setDrawColor(Color.BLACK);
			b.setWidth(WIDTH18);
			pHash.put(ndx++, b);
		}
		return pHash;
	}

    /**
     * YEAR_LINE__TEXT may hold at most 12 entries, the length of the label position arrays.
     */
    protected Hashtable<Integer, BitmapPrimitives> fillGraphOutlines() {

		Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer, BitmapPrimitives>();
    		int ndx = 0;
		for (int i = 0; i < YEAR_LINE__ST_POINT_X.length; i++) {
			BitmapPrimitives b = new BitmapPrimitives();
			b.setType(T_LINE);
			b.setStartPointX(YEAR_LINE__ST_POINT_X[i]);
			b.setEndPointX(YEAR_LINE__END_POINT_X[i]);
			b.setStartPointY(YEAR_LINE__ST_POINT_Y[i]);
			b.setEndPointY(YEAR_LINE__END_POINT_Y[i]);
			b.setDrawColor(Color.BLACK);
			b.setWidth(WIDTH1);
			pHash.put(ndx++, b);
		}

		for (int i = 0; i < YEAR_LINE__TEXT.length; i++) {
			BitmapPrimitives b = new BitmapPrimitives();
			b.setType(T_TEXT);
			b.setStartPointX(YEAR_LINE__TEXT_X[i]);
			b.setStartPointY(YEAR_LINE__TEXT_Y[i]);
			b.setText(YEAR_LINE__TEXT[i]);
			b.setDrawColor(Color.BLACK);
			b.setWidth(WIDTH20);
			pHash.put(ndx++, b);
		}

		return pHash;
	}

    /**
     * pYerPerQyart must be in slot order and xpoint needs count/2+1 entries. xpoint[0] is the
     * baseline start and is skipped: slot s sits at tick xpoint[s/2+1], charges left, income
     * right, each offset wide. Quarter ticks with offset 0.06 give slot 0 0.19–0.25 and slot 1
     * 0.25–0.31.
     */
    protected Hashtable<Integer, BitmapPrimitives> fillBarDataForYear(Context context, Hashtable<Integer, BitmapPrimitives> pHash, YearMoneyPerQuart[] pYerPerQyart, float floatval, int count, final float[] xpoint, final float offset) {

		int ndx = pHash.size();
		for (int s = 0; s < count; s++) {
			BitmapPrimitives b = new BitmapPrimitives();
			b.setType(T_RECTANGLE);
			if (s % 2 == 0) {	
				b.setStartPointX(xpoint[s/2+1]-offset);
				b.setEndPointX(xpoint[s/2+1]);
	    			b.setDrawColor(context.getResources().getColor(R.color.llChargesColor4));
			}
			else {	
				b.setStartPointX(xpoint[s/2+1]);
				b.setEndPointX(xpoint[s/2+1]+offset);
	    			b.setDrawColor(context.getResources().getColor(R.color.llIncomeColor4));
			}
			
			// Summary 50 with floatval 100 puts the top at 0.94 - 0.445 = 0.495; summary equal to
			// floatval reaches 0.05.
			b.setStartPointY((float) 0.94-(float) pYerPerQyart[s].summary/floatval*(float) 0.89);
			b.setEndPointY(.94F);
		
			pHash.put(ndx++, b);
		}
		return pHash;
	}
    
    /**
     * Each end and y array needs as many entries as Xstart, and Xtext and Ytext as many as sText;
     * later fills append after these keys.
     */
    protected Hashtable<Integer, BitmapPrimitives> fillGraphQuOutlines(float[] Xstart, float[] Xend, float[] Ystart, float[] Yend, float[] Xtext, float[] Ytext, String[] sText) {

		Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer, BitmapPrimitives>();
    		int ndx = 0;
		for (int i = 0; i < Xstart.length; i++) {
			BitmapPrimitives b = new BitmapPrimitives();
			b.setType(T_LINE);
			b.setStartPointX(Xstart[i]);
			b.setEndPointX(Xend[i]);
			b.setStartPointY(Ystart[i]);
			b.setEndPointY(Yend[i]);
			b.setDrawColor(Color.BLACK);
			b.setWidth(WIDTH1);
			pHash.put(ndx++, b);
		}

		for (int i = 0; i < sText.length; i++) {
			BitmapPrimitives b = new BitmapPrimitives();
			b.setType(T_TEXT);
			b.setStartPointX(Xtext[i]);
			b.setStartPointY(Ytext[i]);
			b.setText(sText[i]);
			b.setDrawColor(Color.BLACK);
			b.setWidth(WIDTH24);
			pHash.put(ndx++, b);
		}

		return pHash;
	}
    
    /**
     * Turns a 0-based month of the year into its place within the quarter: 4 in quarter 2 gives 1.
     */
    private int getMonFromQuarter(int nMon, int quarter) {
    		return nMon-(quarter-1)*3;
    }
    
    /**
     * Months 1 to 3 give 1, 4 to 6 give 2, 12 gives 4.
     */
    private int getQuarterByMon(int mon) {
    		return (mon-1)/3+1;
    }
    
    /**
     * summary is never reset here, so calls over several databases accumulate. The range includes
     * mindate and excludes maxdate. income_expend is used directly as the slot offset, so it must
     * be 0 or 1.
     */
    protected void SetGraphData(Context context, String dbName, YearMoneyPerQuart[] pYerPerQu, long mindate, long maxdate, int count,int quarter) {
		DBMainHelper dbHelper = new DBMainHelper(context, dbName, null, CommonActivity.DB_VERSION);
		SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
		String sQue = "SELECT amount,price,income_expend,insertdate FROM mon_summary1"
				+ " WHERE insertdate>=" + Long.valueOf(mindate).toString()+" and insertdate<"+ Long.valueOf(maxdate).toString()+" ORDER BY insertdate ASC";

		Cursor cursor = dbSql.rawQuery(sQue, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				int amount = cursor.getInt(0);
				int price = cursor.getInt(1);
				int unc_charg = cursor.getInt(2);
				long insertdate = cursor.getLong(3);
				int nIndex;
				// Count 8 groups by quarter; any other count groups by month within quarter, which
				// must be 1 to 4 for the index to fit.
				if (count == QUART_LINE_SECTIONS) {
					nIndex = getQuarterByMon(CommonActivity.millis2Month(insertdate))-1;
				}
				else {
					nIndex = getMonFromQuarter(CommonActivity.millis2Month(insertdate)-1, quarter);
				}

				// Prices are in hundredths: price 250 with amount 3 adds 7.5.
				pYerPerQu[(nIndex)*2+unc_charg].summary += price*amount/100.0;
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (dbSql != null) {
			dbSql.close();
		}

		if (dbHelper != null) {
			dbHelper.close();
		}
    }
    
    /**
     * The sum sort puts the largest total at index 0; the month sort restores the slot order
     * fillBarDataForYear reads by position. compareDataMode is left at SORTPERMON.
     */
    protected Hashtable<Integer, BitmapPrimitives> UpdateVerticalDate(Context context, Hashtable<Integer, BitmapPrimitives> pHash, YearMoneyPerQuart[] pYerPerQyart, int sections, float[] XStart, float offset) {

    		compareDataMode = SORTPERSUM;
		Arrays.sort(pYerPerQyart);
		
		// A largest sum of 742.3 becomes 743 * 1.01 = 750.43.
		BitmapPrimitives.YType ytype = CalculateY(Math.ceil(pYerPerQyart[0].summary)*1.01);
		// Both fill methods return pHash itself.
		Hashtable<Integer, BitmapPrimitives> hashtable = ytype.intval>0?fillYByInteger(ytype.intval, pHash):fillYByDouble(ytype.floatval, pHash);
		compareDataMode = SORTPERMON;
		Arrays.sort(pYerPerQyart);
		return fillBarDataForYear(context, hashtable, pYerPerQyart, ytype.floatval, sections, XStart, offset);
    }
   
    /**
     * Slot t gets group (t+2)/2 and type t%2, so t 0 and 1 are group 1, matching
     * nIndex*2+income_expend in SetGraphData. The main database is read first, then DB_NAME_<user>
     * for each relation with status 2.
     */
    protected YearMoneyPerQuart[] AddDBValuesYearPerQuart(Context context, int year, long mindate, long maxdate, int count,int quarter) {
		YearMoneyPerQuart[] pYerPerQu = new YearMoneyPerQuart[count];  

		for (int t = 0; t < pYerPerQu.length; t++) {
			pYerPerQu[t] = new YearMoneyPerQuart((t+2)/2, t%2);  
		}
		
		SetGraphData(context, CommonActivity.DB_NAME, pYerPerQu,mindate,maxdate, count,quarter);
	    for (int p = 0; p < CommonActivity.hRelationHash.size(); p++) {
			RelationInfo r = CommonActivity.hRelationHash.get(p);
			if (r.getStatus() == 2) {
				SetGraphData(context, CommonActivity.DB_NAME+"_"+r.getsConnectUser(), pYerPerQu,mindate,maxdate,  count,quarter);
			}
	    }
	    
	    return pYerPerQu;
	}
    
}
