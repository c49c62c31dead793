/*
 * Base layout for statistics screens: it finds which years have data and sums amount times price
 * over rows of the mon_summary1 table. Queries can be limited to a half-open date range held in
 * lStartDate and lEndDate. GetSummaryForType2 also adds into the shared nPlusResult and
 * nMinusResult totals. Each query opens and closes its own DBMainHelper for the database name it
 * is given, which lets it read the main database or one named after a connected user.
 */
package mt.catsmoney1.layouts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.R;
import mt.catsmoney1.RelationInfo;
import mt.catsmoney1.standard.Logger;

public class StatAnalizeParent extends RelativeLayout {
	
	/**
	 * Bounds of the date filter, compared with insertdate as start inclusive and end exclusive.
	 * lStartDate equal to -1 turns the filter off, and every constructor starts it that way;
	 * lEndDate is only read when lStartDate is set.
	 */
	protected long lStartDate;
	protected long lEndDate;
	
	/**
	 * Running totals fed only by GetSummaryForType2; nothing here resets them, so they keep
	 * growing across calls until a subclass clears them.
	 */
	protected long nPlusResult;
	protected long nMinusResult;
	
	Context pContext;
	
	public StatAnalizeParent(Context context) {
	    super(context);
	    pContext = context;
	    lStartDate = -1;
	    lEndDate = -1;
	    
	}
	
    public StatAnalizeParent(Context context, AttributeSet attrs) {
        super(context, attrs);
	    pContext = context;
	    
	    lStartDate = -1;
	    lEndDate = -1;
    }

    public StatAnalizeParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	    pContext = context;
	    
	    lStartDate = -1;
	    lEndDate = -1;
   }

    // Earliest insert date in the given database, or the current time if there is none
    protected long getFirstDBYear(String sDB){
    	
    	// Declared outside the try so the finally block can close whichever of them was opened.
    	DBMainHelper dbHelper = null;
    	SQLiteDatabase dbSql = null;
    	
    	long res;
    	
		try{
			
		      dbHelper = new DBMainHelper(pContext, sDB, null, CommonActivity.DB_VERSION);
		      dbSql = dbHelper.getWritableDatabase();
		      
		      String sQue = "SELECT insertdate FROM mon_summary1 ORDER BY insertdate ASC";
		      Cursor cursor = dbSql.rawQuery(sQue, null);
		      
		      if (cursor!=null && cursor.getCount() > 0){
		    	  cursor.moveToFirst();
		    	  // Rows are ordered by insertdate ascending, so the first row holds the earliest
		    	  // date.
		    	  res = cursor.getLong(0);
		      }
		      else{
		    	  res = System.currentTimeMillis();
		      }
		      if (cursor != null)
		    	  cursor.close();
		}
		catch(Throwable e){
			// Any failure while opening or querying the database falls back to the current time,
			// just like an empty table.
			res = System.currentTimeMillis();
		}
		
		finally{
			
			if(dbSql != null){
				dbSql.close();
			}
			
			if(dbHelper != null){
				dbHelper.close();
			}
			
		}
    	
    	return res;
    	
    }
    
    
    /**
     * Returns labels for a year selector: the Total label, then each year from the current year
     * down to the earliest year that has data. It checks the main database and the database of
     * each relation with status 2.
     */
    protected String[] fillYearsArray(){
    	
    	int lastFactYear = Integer.valueOf(CommonActivity.millis2Year(System.currentTimeMillis()));
    	long firstDBYear = getFirstDBYear(CommonActivity.DB_NAME);
    	RelationInfo r;
    	
    	for(int i = 0; i < CommonActivity.hRelationHash.size(); i++){
    		
    		r = CommonActivity.hRelationHash.get(i);
    		
    		if(r.getStatus() == 2){

    			// A related user's database is named DB_NAME plus an underscore plus that user's
    			// connect name.
    			long first = getFirstDBYear(CommonActivity.DB_NAME + "_" + r.getsConnectUser());
    			
    			if(first > 0){
        			if(first < firstDBYear){
        				firstDBYear = first;
        			}
    			}
    			
    		}
    		
    	}
    	
    	Logger.showMessage("L YEAR " + Long.valueOf(firstDBYear).toString() + " " + Integer.valueOf(lastFactYear).toString());
  	
    	// Length 2 is used only when firstDBYear is not positive, giving just Total and the
    	// current year.
    	String[] years = new String[2];
    	
    	if(firstDBYear > 0){
        	int firstYear = Integer.valueOf(CommonActivity.millis2Year(firstDBYear));
        	// Example: if the current year is Y and the earliest data is from Y-2, the length is
        	// 4, giving Total, Y, Y-1 and Y-2.
        	years = new String[lastFactYear - firstYear + 2];
    	}
    	
    	years[0] = getResources().getString(R.string.lblTotal);
    	years[1] = Integer.valueOf(lastFactYear).toString();
    	
    	for( int i = 2; i < years.length; i++ ){
    		years[i] = Integer.valueOf(lastFactYear - i + 1).toString();
    	}
    	
    	Logger.showMessage("HERE");
    	
    	return years;
    	
    }
    
    /**
     * Sums amount times price for rows with the given det_tablenameID and income_expend values,
     * using the date filter when lStartDate is set. It returns 0 when no rows match. The sum is
     * kept in a long and widened to double on return.
     */
    protected double GetSubSummary(int type, int id, String sDB){
    	
    	long sum = 0;
        	      
        DBMainHelper dbHelper = new DBMainHelper(pContext, sDB, null, CommonActivity.DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
        
        String dateWhere = "";
        
        if(lStartDate != -1){
        	dateWhere = " and insertdate>=" + Long.valueOf(lStartDate).toString() + " and insertdate<" + Long.valueOf(lEndDate).toString();
        }
        
        String sQue = "SELECT amount, price FROM mon_summary1 WHERE det_tablenameID="+
        		Integer.valueOf(id).toString() + " and income_expend=" + Integer.valueOf(type).toString() + dateWhere;
        Cursor cursor = dbSql.rawQuery(sQue, null);
        
        if (cursor!=null && cursor.getCount() > 0){
        	
        	cursor.moveToFirst();
       
        	do{
        		int amount = cursor.getInt(0);
        		int price = cursor.getInt(1);

	            // Both columns are read as int, so the product is computed in int before it is
	            // added to the long sum.
	            sum += amount*price;	    
	            
        	}while( cursor.moveToNext() );
        	
        }
        
        cursor.close();
        
        if(dbSql != null){
        	dbSql.close();
        }
        
        if(dbHelper != null){
        	dbHelper.close();
        }
      
        return sum;
    	
    }
    
    /**
     * Same sum as GetSubSummary, but rows are selected by main_table_ndx. sNdx is inserted into
     * the SQL text unchanged, so it must already be a valid SQL value.
     */
    protected double GetSummaryForType2(String sNdx, int type, String sDB){
    	
    	long sum = 0;
    	      
        DBMainHelper dbHelper = new DBMainHelper(pContext, sDB, null, CommonActivity.DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
        
        String dateWhere = "";
        
        if(lStartDate != -1){
        	dateWhere = " and insertdate>=" + Long.valueOf(lStartDate).toString() + " and insertdate<" + Long.valueOf(lEndDate).toString();
        }
        
        String sQue = "SELECT amount, price FROM mon_summary1 WHERE main_table_ndx=" + 
        		sNdx + " and income_expend=" + Integer.valueOf(type).toString() + dateWhere;
        Cursor cursor = dbSql.rawQuery(sQue, null);
        
        if (cursor!=null && cursor.getCount() > 0){
        	
        	cursor.moveToFirst();
       
        	do{
        		int amount = cursor.getInt(0);
        		int price = cursor.getInt(1);
        	
	            sum += amount*price;
	            
	            // Type 0 rows add to nMinusResult; any other type adds to nPlusResult.
	            if(type == 0){
	            	nMinusResult += amount*price;
	            }
	            else{
	            	nPlusResult += amount*price;
	            }
        	}while( cursor.moveToNext() );
        	
        }
        
        cursor.close();
        
        if(dbSql != null){
        	dbSql.close();
        }
        
        if(dbHelper != null){
        	dbHelper.close();
        }
      
        
        return sum;
    	
    }
    
}
