/*
 * Builds drawable primitives for a per-category bar chart and its legend. GetBarDetailsPrimitives
 * first creates one rectangle per expense category and then one per income category from the
 * settings database, then totals money for each category from the main database and from every
 * relation whose status is 2. It then scales the vertical axis to the largest total, positions
 * each bar and appends the horizontal axis line. GetLegendPrimitives separately lays out a colour
 * swatch and a text label per category in two columns. The fields pPrimHash and pLegendHash are
 * replaced with fresh tables on each call.
 */
package mt.catsmoney1.graphics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.Arrays;
import java.util.Hashtable;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.RelationInfo;

public class BarDetailsPrimitives extends BarPrimitives {
	public BarDetailsPrimitives(Context pContext ) {
		super(pContext);
	}
	public BarDetailsPrimitives(Context pContext, long startDate, long endDate ) {
		super(pContext,startDate,endDate);
	}
	/**
	 * AddPrimitives appends with key size(), so keys stay contiguous from 0 and a bar's key equals
	 * the index of its MoneyPerDetail.
	 */
	Hashtable<Integer,BitmapPrimitives> pPrimHash;
	public Hashtable<Integer,BitmapPrimitives> GetBarDetailsPrimitives(Context context ) {
		pPrimHash = new Hashtable<Integer,BitmapPrimitives>();
		AddPrimitives(context,CommonActivity.DB_ST_TABLE_MAIN_EXPEND,0);
		// Number of expense categories; income rows in the money table are offset by this so they
		// land after the expense slots.
		int bChargesNdxShift = pPrimHash.size();
		AddPrimitives(context,CommonActivity.DB_ST_TABLE_MAIN_INCOME,1);
		//one money summary item per bar details primitive (expenses first, then incomes)
		MoneyPerDetail pMoneyPD[] = new MoneyPerDetail[pPrimHash.size()];
		for (int i=0;i<pPrimHash.size();i++){
			BitmapPrimitives b = pPrimHash.get(i);
			pMoneyPD[i]=new MoneyPerDetail(i,b.getnChargesIncomeType());  
		}
		SetGraphData(context, CommonActivity.DB_NAME,pMoneyPD,bChargesNdxShift);
		// Totals from connected users' databases are added into the same array, so each bar shows
		// the combined sum across all of them.
		for (int p=0;p <CommonActivity.hRelationHash.size();p++){
			RelationInfo r = CommonActivity.hRelationHash.get(p);
			if(r.getStatus()==2){
				SetGraphData(context, CommonActivity.DB_NAME+"_"+r.getsConnectUser(),pMoneyPD,bChargesNdxShift);
			}
		}
		UpdateVerticalDate(pPrimHash,pMoneyPD);
		 
		///////Add last item for the horizontal axis line
	BitmapPrimitives b = new BitmapPrimitives();
	b.setType(T_LINE);
	b.setStartPointX(CH_ST_POINT_X[0]);
	b.setEndPointX(YEAR_LINE__END_POINT_X[0]);
	b.setStartPointY(YEAR_LINE__ST_POINT_Y[0]);
	b.setEndPointY(YEAR_LINE__END_POINT_Y[0]);
	b.setDrawColor(Color.BLACK);
	b.setWidth(WIDTH1);
			
	// Keyed at the current size so the axis line comes after every entry already in the table.
	pPrimHash.put(pPrimHash.size(),b);
	return pPrimHash;
	}
	private Hashtable<Integer,BitmapPrimitives> UpdateVerticalDate(Hashtable<Integer,BitmapPrimitives> pHash, MoneyPerDetail[] pMoneyPD){
		// Taken before the axis values are filled, so only keys 0..len-1, the bars, are
		// repositioned later.
		int len = pHash.size();
		compareDataMode = SORTPERSUM;//compare by summary
		// After this descending sort pMoneyPD[0] holds the largest total, which sets the axis
		// scale.
		Arrays.sort(pMoneyPD);
		// Adds 1% headroom above the largest total, rounded up to whole money, when choosing the
		// axis scale.
		BitmapPrimitives.YType ytype = CalculateY(Math.ceil(pMoneyPD[0].summary)*1.01);
		//create values for the vertical axis
		if ( ytype.intval > 0 )
			pHash = fillYByInteger( ytype.intval, pHash);
		else
			pHash = fillYByDouble( ytype.floatval, pHash);
		
		//sort again as to nNdx and fill Bar data for details
		compareDataMode = 1;//compare by nNdx
		// Restores index order so pMoneyPD[s] again pairs with hash key s, which
		// fillBarDataForDetails relies on.
		Arrays.sort(pMoneyPD);
		return fillBarDataForDetails(pHash, pMoneyPD,ytype.floatval,len);
	}
	
	protected Hashtable<Integer,BitmapPrimitives> fillBarDataForDetails(Hashtable<Integer,BitmapPrimitives> pHash, MoneyPerDetail[] pMoneyPD,float maxdata,int lensorted)
	{
		float gap = 0.06f; 
	for (int s = 0; s < lensorted;s++ ){
			BitmapPrimitives b = pHash.get(s);
			// Bars share 0.8 of the width and are each 0.06 wide: with 4 bars, bar 2 spans
			// 0.09+0.06+0.4 = 0.55 to 0.61.
			b.setStartPointX( CH_ST_POINT_X[0] + gap + 0.8f/lensorted*s);
			b.setEndPointX( b.getStartPointX() + gap );
			// Height is the total's fraction of the axis maximum times 0.89 above the 0.94
			// baseline, so a total equal to maxdata reaches 0.05.
			b.setStartPointY( YEAR_LINE__ST_POINT_Y[0] - (float)pMoneyPD[s].summary/maxdata*0.89f ); 
			b.setEndPointY( YEAR_LINE__ST_POINT_Y[0] );
			pHash.put(s,b);
	}
	return pHash;
	}
	/**
	 * Only entry 0 of each table is used here: left edge 0.09, right edge 0.97 and baseline 0.94.
	 */
	final float [] CH_ST_POINT_X = {0.09f,0.09f,0.17f,0.25f,0.33f,0.41f,0.49f,0.57f,0.65f,0.73f,0.81f,0.89f,0.97f,0.05f,0.05f,0.05f,0.05f,0.05f,0.05f};
	final float [] YEAR_LINE__END_POINT_X = {0.97f,0.09f,0.17f,0.25f,0.33f,0.41f,0.49f,0.57f,0.65f,0.73f,0.81f,0.89f,0.97f,0.05f,0.07f,0.07f,0.07f,0.07f,0.07f};
	final float [] YEAR_LINE__ST_POINT_Y = {0.94f,0.9f,0.9f,0.9f,0.9f,0.9f,0.9f,0.9f,0.9f,0.9f,0.9f,0.9f,0.9f,0.04f,0.22f,0.4f,0.58f,0.76f,0.04f};
	final float [] YEAR_LINE__END_POINT_Y = {0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.94f,0.22f,0.4f,0.58f,0.76f,0.04f};
	class MoneyPerDetail implements Comparable<MoneyPerDetail>
	{
		/**
		 * Key of the matching bar in pPrimHash.
		 */
		int nNdx;
		int bChargesIncome;//if == 0 this is Charge else Income
		double summary; 
		public MoneyPerDetail(int n, int b ){
		nNdx = n;
		bChargesIncome = b;
		summary = 0;
		}

		@Override
		public int compareTo(MoneyPerDetail that ){
			 // mode 0: descending by summary; otherwise ascending by index
			return (compareDataMode==SORTPERSUM) ?( Double.compare( that.summary, summary ) ) : (this.nNdx  - that.nNdx ); 
		}  
	}

	private void SetGraphData(Context context, String dbName,MoneyPerDetail[] pMoneyPD,int  bChargesNdxShift){
		DBMainHelper dbHelper = new DBMainHelper(context,dbName,null,CommonActivity.DB_VERSION);  
		SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
		// sFullTimeWhere is the inherited filter limiting rows to the selected period.
		String sQue = "SELECT amount,price,income_expend,main_table_ndx FROM mon_summary1"+ sFullTimeWhere;  //filtered selected months period 
		Cursor cursor = dbSql.rawQuery(sQue,null);

		if( (cursor != null) && (cursor.getCount() > 0) ){
			cursor.moveToFirst();
			do{
				final int amount = cursor.getInt(0);
				final int price = cursor.getInt(1);
				int unc_charg = cursor.getInt(2);
				// The category index is read as text and parsed; a non-numeric value throws
				// NumberFormatException.
				int tablendx = Integer.valueOf(cursor.getString(3));
				// With 5 expense categories, an income row with index 2 goes to slot 7; any other
				// income_expend value is treated as an expense.
				final int nIndex = unc_charg==1?(tablendx+ bChargesNdxShift):tablendx;
				// Prices are in hundredths: price 250 and amount 3 add 7.5.
				pMoneyPD[nIndex].summary += price * amount / 100.0;
			}while( cursor.moveToNext() );
		}
		cursor.close();
		if (null != dbSql )
			dbSql.close();
		if (null != dbHelper)
			dbHelper.close();
	}
	private void AddPrimitives(Context pContext,String dbStTable,int nStatus){
		final DBMainHelper dbHelper = new DBMainHelper(pContext,CommonActivity.DB_STNAME,null,CommonActivity.DB_STVERSION);  
		final SQLiteDatabase dbSql = dbHelper.getWritableDatabase();	 
		// One row per category, so category i is looked up by the string form of i.
		String sQue = "SELECT DISTINCT COUNT(*) FROM "+dbStTable;  
		Cursor cursor = dbSql.rawQuery(sQue,null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		for (int i=0; i<count; i++){
			BitmapPrimitives b = new BitmapPrimitives(); 
			b.setType(T_RECTANGLE);
			b.setDrawColor(getColorForGraphs(dbSql,dbStTable,Integer.valueOf(i).toString()));
			b.setText(getLegendTextForGraphs(dbSql,dbStTable,Integer.valueOf(i).toString()));
			b.setnChargesIncomeType(nStatus);//0 - expense; 1 - income
			// Expense rectangles take keys 0..count-1 and income rectangles follow, matching the
			// shift used in SetGraphData.
			pPrimHash.put(pPrimHash.size(),b);
		}
		dbSql.close();
		dbHelper.close();
	}

	Hashtable<Integer,BitmapPrimitives> pLegendHash;
	public Hashtable<Integer,BitmapPrimitives> GetLegendPrimitives(Context pContext){
		pLegendHash = new Hashtable<Integer,BitmapPrimitives>();
		AddLegendPrimitives(pContext,CommonActivity.DB_ST_TABLE_MAIN_EXPEND, 0);
		AddLegendPrimitives(pContext,CommonActivity.DB_ST_TABLE_MAIN_INCOME, 1);
		return pLegendHash;
	}
	private void AddLegendPrimitives(Context pContext,String dbStTable, int nStatus){
		final DBMainHelper dbHelper = new DBMainHelper(pContext,CommonActivity.DB_STNAME,null,CommonActivity.DB_STVERSION);  
		final SQLiteDatabase dbSql = dbHelper.getWritableDatabase();	 
		String sQue = "SELECT DISTINCT COUNT(*) FROM "+dbStTable;  
		Cursor cursor = dbSql.rawQuery(sQue,null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		for (int i=0; i<count; i++){
			BitmapPrimitives b = new BitmapPrimitives(); 
			b.setType(T_RECTANGLE);
			b.setDrawColor(getColorForGraphs(dbSql,dbStTable,Integer.valueOf(i).toString()));
			// Expenses go in the left column and incomes in the right; expense row 2 gets a swatch
			// from x 0.01 to 0.05 and y 0.13 to 0.15, with its text at (0.1, 0.15).
			b.setStartPointX( (nStatus==0)?0.01f:0.51f );
			b.setEndPointX(b.getStartPointX()+0.04f );
			b.setStartPointY( 0.03f + (i*0.05f) );
			b.setEndPointY(b.getStartPointY()+0.02f );
			pLegendHash.put(pLegendHash.size(),b);
			BitmapPrimitives s = new BitmapPrimitives(); 
			s.setType(T_TEXT);
			s.setDrawColor(Color.BLACK);
			s.setStartPointX( (nStatus==0)?0.1f:0.6f );
			s.setStartPointY( (i*0.05f) + 0.05f );
			s.setWidth(WIDTH18);
			s.setText(getLegendTextForGraphs(dbSql,dbStTable,Integer.valueOf(i).toString()));
			// Each category adds two entries, swatch then text, so the legend holds twice as many
			// entries as categories.
			pLegendHash.put(pLegendHash.size(),s);
		}
		dbSql.close();
		dbHelper.close();
	}
}
