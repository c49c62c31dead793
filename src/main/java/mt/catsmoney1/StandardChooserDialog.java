/*
 * Offers a pick list of up to ten recently used entries from the money summary table and, on Ok,
 * copies the chosen entry into the caller's form fields. FillTableData queries the rows that match
 * the income/expense kind and the detail table. onCreateCommonDialog turns those rows into labels
 * that show the last price. The single-choice listener records the picked index in nChooseId, and
 * the Ok handler then reads it. Prices are stored as whole hundredths, and ParsePrice splits them
 * in two for both the labels and the price fields.
 */
package mt.catsmoney1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Hashtable;

public class StandardChooserDialog extends Dialog { 

	/**
	 * Caps how many distinct names FillTableData collects.
	 */
	private static int MAX_RECENT=10;
	
	class TableData {
		String sName;
		String sBarcode;
		String sNotes;
		int    nPrice;
	}
	
	/**
	 * Index of the picked item in the table data. It is -1 until the user taps an item, and Ok
	 * does nothing while it is -1.
	 */
	private int nChooseId;
	private ActivityMoney pContext;
	private String sTitle;
	private int    nIncomeCharges;
	private int    nDetTableId;
	
	private TextView tvBarcode;
	private Button   btnScan;
	private EditText edName;
	private EditText edBigPrice;
	private EditText edLittlePrice;
	private EditText edNotes;
	
	public StandardChooserDialog(ActivityMoney pa,TextView tv,Button bScan,EditText name,EditText BPrice,EditText LPrice,EditText edN,String title,int IncomeCharges,int DetTableId) {

		 super(pa);
		 nChooseId=-1;
		 pContext=pa;
		 tvBarcode=tv;
		 edName=name;
		 edBigPrice=BPrice;
		 edLittlePrice=LPrice;
		 edNotes=edN;
		 nIncomeCharges=IncomeCharges;
		 sTitle=title;
		 nDetTableId=DetTableId;
		 btnScan=bScan;
	}
	
	/**
	 * Splits a price in hundredths into whole and fractional text and pads the fraction to two
	 * digits: 1205 gives 12 and 05, 1250 gives 12 and 50, and 1200 gives 12 and the lblZeroZero
	 * string.
	 */
	private String [] ParsePrice ( int nPrice ) {
		String [] arrResult=new String[2];
		
		int nPriceBig  =nPrice/100;
		int nPriceSmall=nPrice%100;
		
		arrResult[0]=((Integer)nPriceBig).toString();
		if(nPriceSmall==0)
			arrResult[1]=pContext.getResources().getString(R.string.lblZeroZero);
		else
			if(nPriceSmall<10)
				arrResult[1]="0"+((Integer)nPriceSmall).toString();
			else
				arrResult[1]=((Integer)nPriceSmall).toString();
		
		return arrResult;
	}
	
	public Dialog onCreateCommonDialog()  {	
		Dialog res=null;
		
		final TableData [] pTableData=FillTableData();
		if(pTableData!=null) {
			CharSequence arrItems[]=new CharSequence[pTableData.length];
			for(int i=0;i<pTableData.length;++i) {		
				String [] arrPrice=ParsePrice (pTableData [i].nPrice);
				StringBuilder sItem=new StringBuilder(pContext.getResources().getString(R.string.lblLastPrice));
				sItem.append(" ");
				sItem.append(arrPrice[0]);
				sItem.append(".");
				sItem.append(arrPrice[1]);
				String sLastPrice=sItem.toString();
				
				// Entries that have a barcode end with a BC marker.
				if(pTableData [i].sBarcode.length()>0) {
					StringBuilder sItemBuild=new StringBuilder(pTableData [i].sName);
					sItemBuild.append("\n");
					sItemBuild.append(sLastPrice);
					sItemBuild.append(" BC");
					arrItems[i]=sItemBuild.toString();			
				} else {
					StringBuilder sItemBuild=new StringBuilder(pTableData [i].sName);
					sItemBuild.append("\n");
					sItemBuild.append(sLastPrice);
					arrItems[i]=sItemBuild.toString();
				}
			}
	
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(pContext);
			builder.setTitle(sTitle)
			       .setSingleChoiceItems(arrItems, -1, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) {
					        nChooseId = which;
					    }
					})
			       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					    	if(nChooseId!=-1) {
								tvBarcode.setText(pTableData[nChooseId].sBarcode);
								// The scan button shows its active background only when the chosen
								// entry has a barcode.
								if(tvBarcode.getText().length()>0)
									btnScan.setBackgroundResource(R.drawable.b_barcode_active);
								else
									btnScan.setBackgroundResource(R.drawable.b_barcode);
								edName.setText(pTableData[nChooseId].sName);
								edNotes.setText(pTableData[nChooseId].sNotes);
								String [] arrPrice=ParsePrice(pTableData[nChooseId].nPrice);
								edBigPrice.setText(arrPrice[0]);
								edLittlePrice.setText(arrPrice[1]);
								pContext.setOK();
					    	}
					    }
					})
			       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					    }
					});
	
			res=builder.create();
		}
		
		return res;
	}    
	
	  private TableData [] FillTableData() {
		    Hashtable<Integer,TableData> hDataHash=new Hashtable<Integer,TableData> ();
		    DBMainHelper dbHelper=new DBMainHelper(pContext,CommonActivity.DB_NAME,null,CommonActivity.DB_VERSION);
		    SQLiteDatabase dbSql=dbHelper.getWritableDatabase();
		    
		    // read data
		    StringBuilder sQueBuild=null;
		    // Newest insert dates come first, so the kept entries are the most recent ones; name
		    // and _id only break ties.
		    sQueBuild=new StringBuilder("SELECT name,barcode,price,notes FROM ");
		    sQueBuild.append(CommonActivity.DB_TABLE_MON_SUMMARY);
		    sQueBuild.append(" WHERE nochoose=0 and user='' and income_expend=");
		    sQueBuild.append(((Integer)nIncomeCharges).toString());
		    sQueBuild.append(" and det_tablenameID=");
		    sQueBuild.append(((Integer)nDetTableId).toString());
		    sQueBuild.append(" ORDER BY ");
		    sQueBuild.append("insertdate");
		    sQueBuild.append(" DESC, ");
		    sQueBuild.append("name");
		    sQueBuild.append(" ASC,");
		    sQueBuild.append("_id");
		    sQueBuild.append(" DESC");
		    String sQue=sQueBuild.toString();
		    Cursor cursor=dbSql.rawQuery(sQue, null);
		    int ndx=0;
		    if(cursor.getCount()>0) {
		     	cursor.moveToFirst();
		     	String sPrevName="";
		     	do {
		     		String sNameFromDB=cursor.getString(0);
		     		// Rows with an empty name are skipped.
		     		if(sNameFromDB.length()!=0) {
		     			// A name is dropped only when it equals the previously kept one, so
		     			// duplicates are removed only when they sit next to each other in the sort
		     			// order: names A, A, B, A yield A, B, A.
		     			if( (sNameFromDB.compareTo(sPrevName)!=0))
						{
		     				sPrevName=sNameFromDB;
		     				TableData data=new TableData();
		     				data.sName=sNameFromDB;
		     				data.sBarcode=cursor.getString(1);
		     				data.nPrice=cursor.getInt(2);
		     				data.sNotes=cursor.getString(3);
							hDataHash.put(ndx, data);
							++ndx;
						}
		     		}
		     	} while (cursor.moveToNext()&&ndx<MAX_RECENT);
		    }
		    cursor.close();
		    
			if(dbSql!=null)
				dbSql.close();
			if(dbHelper!=null)
				dbHelper.close();
			
			// Copies the hash, keyed 0 to ndx-1 in read order, into an array; with no matching
			// rows the array is empty.
			TableData [] pData=new TableData[hDataHash.size()];
			for(int i=0;i<hDataHash.size();++i) {
				pData[i]=hDataHash.get(i);
			}
			
			return pData;
		}
}
