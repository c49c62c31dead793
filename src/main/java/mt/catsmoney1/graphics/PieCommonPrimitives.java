/*
 * Builds the elements for a page of three pie charts stacked down the bitmap: charges against
 * incomes, then charges by category, then incomes by category. Each pie gets a title, a legend row
 * per sector (colour box, label, percentage) and finally the T_PIE element that carries its
 * PieContent. All elements go in under key pHash.size(), so keys run 0, 1, 2 without gaps. Sector
 * sums come from the transaction table of the main database plus the database of each relation
 * with status 2, limited by sTimeWhere when dates were given. Category names and colours come from
 * the settings database.
 */
package mt.catsmoney1.graphics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.Hashtable;
import java.util.Locale;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.R;
import mt.catsmoney1.RelationInfo;
import mt.catsmoney1.standard.Logger;

//##################################################################################################################### 
// class PieCommonPrimitives
public class PieCommonPrimitives extends BitmapPrimitives {
	/**
	 * One entry per pie, read at the same index i: left corner x, top y and diameter as fractions
	 * of the bitmap; the loop makes as many pies as T_PIE_X has entries.
	 */
	final float[] T_PIE_X = { 0.0600f, // X of left
										// corner of
										// rect
			0.0600f, // X of left
			// corner of
			// rect
			0.06f }; // X of left corner of rect
	final float[] T_PIE_Y = { 0.06f,
			0.38f,
			0.7f // Y of left corner of rect
	};
	final float[] T_PIE_DIAM = { 0.4f, // diameter
			0.4f, // diameter
			0.4f // diameter
	};
	/**
	 * The legend column starts at x 0.5 and its rows are 0.05 apart; titles start at x 0.1.
	 */
	final float T_PIECOMMENT_START_X=0.5f;
	final float T_PIECOMMENT_INCREASE=0.05f;
	final float T_PIETITTLR_START_X=0.1f;

	//############################################################################
	public PieCommonPrimitives(Context context) {
		super(context);
	}

	//############################################################################
	public PieCommonPrimitives(Context context, long lStartDate,
			long lEndDate) {
		super(context, lStartDate, lEndDate);
	}

	//############################################################################
	public Hashtable<Integer, BitmapPrimitives> GetStandardYearPiePrimitives(Context pContext) {
		Hashtable<Integer, BitmapPrimitives> pHash = new Hashtable<Integer, BitmapPrimitives>();
		// Needs at least three titles, indexed like the pies.
		String[] sTitles = pContext.getResources().getStringArray(R.array.itles_list);

		for (int i = 0; i < T_PIE_X.length; i++) {

			BitmapPrimitives pPie = new BitmapPrimitives();

			pPie.setType(T_PIE); // PIE

			pPie.setStartPointX(T_PIE_X[i]);
			// The diameter goes into EndPointX.
			pPie.setEndPointX(T_PIE_DIAM[i]);
			pPie.setStartPointY(T_PIE_Y[i]);

			// Pie 0 compares charges with incomes; pie 1 splits charges (income_expend=0) by
			// expense category, and pie 2 splits incomes (income_expend=1) by income category.
			if (i == 0) { // constrain tables and put some settings
				// pPieCont is reassigned for each pie, and each T_PIE element keeps its own
				// object, so earlier pies are unaffected.
				pPieCont = ConstrainCommonPie(pContext);
			} else { // constrain tables and put some settings

				if (i==1)	
				pPieCont = ConstrainTransPie(pContext, CommonActivity.DB_ST_TABLE_MAIN_EXPEND, 0);
				else
				pPieCont = ConstrainTransPie(pContext, CommonActivity.DB_ST_TABLE_MAIN_INCOME, 1);
			}

			BitmapPrimitives pTitle = new BitmapPrimitives();
			// title text
			pTitle.setType(T_TEXT);
			pTitle.setStartPointX(T_PIETITTLR_START_X);
			// The title sits 0.01 above the pie's top y.
			pTitle.setStartPointY(T_PIE_Y[i]-0.01f);
			
			
			pTitle.setText(sTitles[i]);
			pTitle.setDrawColor(Color.BLACK);
			pTitle.setWidth(WIDTH24);

			pHash.put(pHash.size(), pTitle);

			// comments
			for (int s = 0; s < pPieCont.Colors.length; s++) {

				BitmapPrimitives pRectangle = new BitmapPrimitives();

				pRectangle.setType(T_RECTANGLE); // Rectangle
				// Set Fill Rectangle color
				pRectangle.setDrawColor(pPieCont.Colors[s]);
				pRectangle.setStartPointX(T_PIECOMMENT_START_X);
				pRectangle.setEndPointX(T_PIECOMMENT_START_X+0.04f);
				// The box for row s spans y from T_PIE_Y + 0.05s + 0.02 to +0.04, and the row text
				// sits at that lower edge; e.g. pie 1, row 2 gives 0.50 to 0.52.
				pRectangle.setStartPointY(T_PIE_Y[i] + s * T_PIECOMMENT_INCREASE + 0.02f);
				pRectangle.setEndPointY(pRectangle.getStartPointY() + 0.02f);
				pHash.put(pHash.size(), pRectangle);

				BitmapPrimitives pTextN = new BitmapPrimitives();
				// write string
				pTextN.setType(T_TEXT);
				pTextN.setStartPointX(T_PIECOMMENT_START_X+0.06f);
				pTextN.setStartPointY(T_PIE_Y[i] + s * T_PIECOMMENT_INCREASE + 0.04f);
				
				pTextN.setText(pPieCont.sTexts[s]);
				pTextN.setDrawColor(Color.BLACK);
				pTextN.setWidth(WIDTH18);
				pHash.put(pHash.size(), pTextN);

				// Add percents to the right
				BitmapPrimitives pGraphPerc = new BitmapPrimitives();
				// mono text
				pGraphPerc.setType(T_MONO_TEXT);
				// Percentages share the row's y at a fixed x of 0.85.
				pGraphPerc.setStartPointX(0.85f);
				pGraphPerc.setStartPointY(T_PIE_Y[i] + s * T_PIECOMMENT_INCREASE+ 0.04f  );

				// %3d pads to three characters, so 7 becomes "  7%" and values up to 100 line up;
				// Locale.ROOT keeps the digits ASCII.
				pGraphPerc.setText(String.format(Locale.ROOT, "%3d%%",
								pPieCont.PerValues[s]));
				pGraphPerc.setDrawColor(Color.BLACK);
				pGraphPerc.setWidth(WIDTH20);
				pHash.put(pHash.size(), pGraphPerc);

			}

			pPie.setpPieCont(pPieCont);
			// The pie is added after its legend, so its key is larger than the keys of its title
			// and rows.
			pHash.put(pHash.size(), pPie);

		} // end for i

		return pHash;

	}

	//############################################################################
	// select sum of transactions matching the condition
	private double GetTransactionSumResult(SQLiteDatabase dbSql, String sWhere) {
		// Each row adds amount * price to an int, and the total is divided by 100: amount 3 at
		// price 250 gives 750, returned as 7.5.
		int Res = 0;
		String sQue = "SELECT amount,price FROM " + CommonActivity.DB_TABLE_MON_SUMMARY + " WHERE "
				+ sWhere;
		// sTimeWhere begins with " and", so it extends the caller's condition; when it is empty
		// there is no date limit.
		if(sTimeWhere.length()>0)
			sQue += sTimeWhere;
		
		Cursor cursor = dbSql.rawQuery(sQue, null);
		// With no rows the result is 0.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				int amount = cursor.getInt(0);
				int price = cursor.getInt(1);
				Res += amount * price;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ((double) Res) / 100;
	}

	//############################################################################
	private double[] getAllTransactions(Context pContext) {
		// Index 0 sums income_expend=0 rows, index 1 sums income_expend=1 rows, and index 2 holds
		// their total.
		double[] ret = new double[3];
		for(int i=0; i< 3; i++)
			ret[i] = 0;
		ret[0] += ReadTransSum(pContext, CommonActivity.DB_NAME, "income_expend=0");
		ret[1] += ReadTransSum(pContext, CommonActivity.DB_NAME, "income_expend=1");
		
		//need take into account other persons:
		for(int p = 0; p< CommonActivity.hRelationHash.size(); ++p){
			RelationInfo r = CommonActivity.hRelationHash.get(p);
			if(r.getStatus() == 2){ // connected account
				Logger.showMessage("UU "+r.getsConnectUser());
				ret[0] += ReadTransSum(pContext, CommonActivity.DB_NAME+"_"+r.getsConnectUser(), "income_expend=0");
				ret[1] += ReadTransSum(pContext, CommonActivity.DB_NAME+"_"+r.getsConnectUser(), "income_expend=1");
			}
		}
		ret[2] = ret[0] + ret[1];
		return ret;
	}
	
	//############################################################################
	private double ReadTransSum(Context pContext, String dbName,String sWhere) {
		// Opens a helper for this one database and closes the database and helper once the sum is
		// read.
		DBMainHelper dbHelper = new DBMainHelper(pContext, dbName, null, CommonActivity.DB_VERSION);
		SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
		double ret = GetTransactionSumResult(dbSql,sWhere);
		if (dbSql != null) {
			dbSql.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		return ret;
	}
	  
	//############################################################################
	private PieContent ConstrainCommonPie(Context pContext) {
		PieContent tempCont = new PieContent();
		tempCont.Colors = new int[2];
		tempCont.Degrees = new int[2];
		tempCont.PerValues = new int[2];
		tempCont.Values = new double[2];
		tempCont.sTexts = new String[2];

		tempCont.Colors[0] = pContext.getResources().getColor(R.color.llChargesColor4);
		tempCont.Colors[1] = pContext.getResources().getColor(R.color.llIncomeColor4);

		double[] allTrans = getAllTransactions(pContext);
		tempCont.sTexts[0] = pContext.getResources().getString(R.string.txtCharges);
		tempCont.sTexts[1] = pContext.getResources().getString(R.string.txtIncomes);

		// A zero total leaves every value, percent and angle at 0, which also avoids dividing by
		// zero.
		if (allTrans[2] == 0) {
			tempCont.Values[0] = 0.0;
			tempCont.Values[1] = 0.0;
			tempCont.PerValues[0] = 0;
			tempCont.PerValues[1] = 0;
			tempCont.Degrees[0] = 0;
			tempCont.Degrees[1] = 0;
		} else {
			tempCont.Values[0] =  allTrans[0];
			tempCont.Values[1] =  allTrans[1];
			tempCont.PerValues[0] = (int) ( allTrans[0] * 100 /  allTrans[2]);
			tempCont.PerValues[1] = (int) ( allTrans[1] * 100 /  allTrans[2]);

			
			// The incomes percent is taken as 100 minus the charges percent, so the two ints
			// always add to 100.
			tempCont.PerValues[0] =   CommonActivity.rint((  allTrans[0]*100 /allTrans[2]));
			tempCont.PerValues[1] =  100- tempCont.PerValues[0] ;
					
		// Angles are truncated, so they can total 359: charges 1 and incomes 6 give 51 and 308.
		tempCont.Degrees[0] = (int) (360 * allTrans[0] /  allTrans[2]);
	    tempCont.Degrees[1] = (int) (360 * allTrans[1] /  allTrans[2]);
		
		}

		return tempCont;
	}

	//############################################################################
	private PieContent ConstrainTransPie(Context pContext, String dbStTable,
			int nStatus) {
		PieContent tempCont = new PieContent();
		String ndx;
		// Category names and colours are in the settings database opened here; the sums come from
		// the transaction databases afterwards.
		DBMainHelper dbHelper = new DBMainHelper(pContext,
				CommonActivity.DB_STNAME, null, CommonActivity.DB_STVERSION);
		SQLiteDatabase dbSql = dbHelper.getWritableDatabase();

		// prepare pie params;
		String sQue = "SELECT DISTINCT COUNT(*) FROM " + dbStTable;

		// COUNT(*) returns one row, the number of categories in dbStTable, and that number sizes
		// every array.
		Cursor cursor = dbSql.rawQuery(sQue, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();

		tempCont.Colors = new int[count];
		tempCont.Degrees = new int[count];
		tempCont.PerValues = new int[count];
		tempCont.Values = new double[count];
		tempCont.sTexts = new String[count];

		for (int i = 0; i < count; i++) {
			// fill array items;
			ndx = Integer.valueOf(i).toString();

			// Category i is looked up by ndx = i, so the table's ndx values are expected to run
			// from 0 to count-1.
			tempCont.Colors[i] = getColorForGraphs(dbSql, dbStTable, ndx);
			tempCont.sTexts[i] = getLegendTextForGraphs(dbSql, dbStTable, ndx);
		}

		// The settings database is closed before GetSumFromTable opens the transaction databases.
		if (dbSql != null) {
			dbSql.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}

		//GET SUM IN MAIN TABLE
		double sum = GetSumFromTable(pContext, CommonActivity.DB_NAME, nStatus, count, tempCont);
		
		//HERE goes everybody: who is connected to us
		for(int p = 0; p< CommonActivity.hRelationHash.size(); ++p){
			RelationInfo r = CommonActivity.hRelationHash.get(p);
			if(r.getStatus() == 2){ // connected account
				
				String dbName = CommonActivity.DB_NAME+"_"+r.getsConnectUser(); 
				sum += GetSumFromTable(pContext, dbName, nStatus, count, tempCont);
			}
		}
		
		//calc per values and degrees;
		for (int k = 0; k < count; k++) {
			if (sum == 0) {
				tempCont.PerValues[k] = 0;
				tempCont.Degrees[k] = 0;
				

			} else {
				
				// Each percent and angle is computed separately through CommonActivity.rint, so
				// unlike the common pie nothing forces them to add up to exactly 100 or 360.
				tempCont.PerValues[k] = CommonActivity.rint((100 * tempCont.Values[k] / sum));
				tempCont.Degrees[k] = CommonActivity.rint((360 * tempCont.Values[k] / sum));
			
			}
		}

		return tempCont;
	}

	//############################################################################
	private double GetSumFromTable(Context pContext, String dbName, int nStatus, int count, PieContent tempCont) {
		double sum = 0;
		DBMainHelper dbHelper = new DBMainHelper(pContext, dbName,
				null, CommonActivity.DB_VERSION);
		SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
		// Category i sums rows with this income_expend status and main_table_ndx = i; the result
		// is added both to Values[i] and to this database's total, which is returned.
		for (int i = 0; i < count; i++) {
			// fill array items;
			String main_table_ndx = Integer.valueOf(i).toString();
			// set criteria by income/expense status and category
			String sWhere = "income_expend="
					+ Integer.valueOf(nStatus).toString()
					+ " and main_table_ndx=" + main_table_ndx;
			
			double val = GetTransactionSumResult(dbSql, sWhere);
			tempCont.Values[i] += val;
			
			sum +=val;
		}

		if (dbSql != null) {
			dbSql.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		return sum;
	}
	
	//############################################################################
} // END CLASS
