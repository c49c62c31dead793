/*
 * Builds Integer-keyed tables of drawing elements for linear graphs, either over one year or
 * across a span of years. Each public method first lays out the fixed outline (axis lines, ticks
 * and labels) under keys counted from 0. It then reads per-period values from the database into
 * YearMoneyPerMon records and hands both to UpdateVerticalDate, whose table is returned.
 */
package mt.catsmoney1.graphics;

import android.content.Context;
import android.graphics.Color;

import java.util.Hashtable;

//############################################################################
public class LinearYearPrimitives extends YearPrimitives{
	
	public LinearYearPrimitives (Context context) {
		super(context);
	}

	//############################################################################
	public LinearYearPrimitives(Context context, long lStartDate,
			long lEndDate) {
		super(context, lStartDate, lEndDate);
	}
	
	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardYearLinearPrimitives(Context context, String year) {
		
		// The outline occupies keys 0 upward; a later put with one of those keys would replace an
		// outline element.
		Hashtable<Integer, BitmapPrimitives> pHash = fillGraphOutlines();
	
		// create array with values
		YearMoneyPerMon[] pYerPerMon = AddDBValuesYearLine(context, year);

		 return UpdateVerticalDate(context, pHash, pYerPerMon);

	}  // end GetStandardYearLinearPrimitives
	
	
	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardAllLinearPrimitives(Context context, String yearFirst, String yearLast) {
		
		// The outline gets one tick and label per year from yearFirst up to, but not including,
		// yearLast.
		Hashtable<Integer, BitmapPrimitives> pHash = fillGraphAllOutlines(yearFirst, yearLast);

		// create array with values
		YearMoneyPerMon[] pYerPerMon = AddDBValuesAllYearsLine(context, yearFirst, yearLast);
		
		return UpdateVerticalDate(context, pHash, pYerPerMon);
		   
	}  // end GetStandardAllLinearPrimitives

	
 //############################################################################
 private Hashtable<Integer, BitmapPrimitives> fillGraphAllOutlines(String yearFirst, String yearLast) {
	 Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer, BitmapPrimitives>();
	 // Both years must parse as integers, else Integer.valueOf throws NumberFormatException; a
	 // span of 0 or less skips both loops and leaves only the axis line.
	 int divisions = Integer.valueOf(yearLast).intValue() - Integer.valueOf(yearFirst).intValue();
	 
	 // <! make vertical lines 
	 int k = 0;
	 for (int i = 0; i < divisions; ++i) { 
		 BitmapPrimitives pLine = new BitmapPrimitives();
		 pLine.setType(BitmapPrimitives.T_LINE);
		 // Ticks spread over a 0.88 width starting at x 0.09: for yearFirst Y and yearLast Y+3,
		 // divisions is 3, and ticks fall at 0.09, about 0.383 and about 0.677, labelled Y, Y+1
		 // and Y+2.
		 pLine.setStartPointX(0.09f + 0.88f * i / divisions);
		 pLine.setEndPointX(0.09f + 0.88f * i / divisions);
		 // Each tick runs from y 0.9 to the axis line at y 0.94.
		 pLine.setStartPointY(0.9f);
		 pLine.setEndPointY(0.94f);
		 pLine.setDrawColor(Color.BLACK);
		 pLine.setWidth(WIDTH1); // pixel
		 pHash.put(k++, pLine);
	 } // end make vertical lines 
	 
	 // <! make horizontal line 
	
	 BitmapPrimitives pHorLine = new BitmapPrimitives();
	 pHorLine.setType(BitmapPrimitives.T_LINE);
	 pHorLine.setStartPointX(0.09f);
	 // The axis reaches 0.97, where tick i = divisions would fall, but no tick or label is made
	 // there.
	 pHorLine.setEndPointX(0.97f);
	 pHorLine.setStartPointY(0.94f);
	 pHorLine.setEndPointY(0.94f);
	 pHorLine.setDrawColor(Color.BLACK);
	 pHorLine.setWidth(WIDTH1); // pixel
	 pHash.put(k++, pHorLine);
	// <! make horizontal line 
	 
	 // make texts to years
	 for (int i = 0; i < divisions; i++) { 
		 BitmapPrimitives pText = new BitmapPrimitives();
		 pText.setType(BitmapPrimitives.T_TEXT);
		 // Labels start 0.03 left of their tick and sit at y 0.99, below the axis.
		 pText.setStartPointX(0.06f + 0.88f * i / divisions);
		 pText.setStartPointY(0.99f);
		 pText.setText(Integer.valueOf(Integer.valueOf(yearFirst).intValue() + i).toString());
		 pText.setDrawColor(Color.BLACK);
		 pText.setWidth(WIDTH18);
		 pHash.put(k++, pText);
	 }
	 
	return pHash;
}
	

 //############################################################################
 protected Hashtable<Integer, BitmapPrimitives> fillGraphOutlines() {
	 Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer, BitmapPrimitives>();
	 int k = 0;
	 // Draws one line per entry of the inherited position arrays; the other three line arrays are
	 // read at the same index, so they must be at least as long as YEAR_LINE__ST_POINT_X.
	 for (int i = 0; i < YEAR_LINE__ST_POINT_X.length; i++) {
		 BitmapPrimitives pMonPrim = new BitmapPrimitives();
		 pMonPrim.setType(BitmapPrimitives.T_LINE);
		 pMonPrim.setStartPointX(YEAR_LINE__ST_POINT_X[i]);
		 pMonPrim.setEndPointX(YEAR_LINE__END_POINT_X[i]);
		 pMonPrim.setStartPointY(YEAR_LINE__ST_POINT_Y[i]);
		 pMonPrim.setEndPointY(YEAR_LINE__END_POINT_Y[i]);
		 pMonPrim.setDrawColor(Color.BLACK);
		 pMonPrim.setWidth(WIDTH1); // pixel
		 pHash.put(k++, pMonPrim);

	 }
	 // The label count follows the resource array loaded by the context constructor, so
	 // YEAR_LINE__TEXT_X and YEAR_LINE__TEXT_Y must cover every index; keys continue from k, so
	 // labels follow the lines.
	 for (int i = 0; i < YEAR_LINE__TEXT.length; i++) {
		 BitmapPrimitives pMonPrim = new BitmapPrimitives();
		 pMonPrim.setType(BitmapPrimitives.T_TEXT);
		 pMonPrim.setStartPointX(YEAR_LINE__TEXT_X[i]);
		 pMonPrim.setStartPointY(YEAR_LINE__TEXT_Y[i]);
		 pMonPrim.setText(YEAR_LINE__TEXT[i]);
		 pMonPrim.setDrawColor(Color.BLACK);
		 pMonPrim.setWidth(WIDTH14);
		 pHash.put(k++, pMonPrim);
	 }
	 return pHash;
 }  
	
	
	
 } // end class
