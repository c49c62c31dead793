/*
 * Loads a list of standard types from a compiled XML resource into one table of the standard
 * database. Implementation walks the pull parser and builds one StXMLData from the index, name and
 * id children of each element named sMainFieldName. It keys these records 0, 1, 2 in document
 * order and hands the whole set to PutDatatoDB once parsing ends. Parse and I/O errors make
 * Implementation return false and write nothing, while database errors are only logged inside
 * PutDatatoDB and leave the result true.
 */
package mt.catsmoney1;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Hashtable;

import mt.catsmoney1.standard.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StandardXMLReader {
	
	final private String TAG_INDEX="index";
	final private String TAG_NAME ="name";
	final private String TAG_ID   ="id";
	
	private int nXMLId;
	private String sMainFieldName;
	private Activity pParent;
	private String sTableName;
	
	public StandardXMLReader(Activity pa,int xml_id,String mainFieldName,String tableName) {
		nXMLId=xml_id;
		sMainFieldName=mainFieldName;
		pParent=pa;
		sTableName=tableName;
	}
	
	public boolean Implementation() {
	     boolean bResult=true;
	     Hashtable<Integer,StXMLData> hDataHash=new Hashtable<Integer,StXMLData> ();
		 
		 XmlResourceParser xpp=null;
		 try {
			xpp=prepareXpp();
			int		      eventType=0;
			StXMLData   xmldata=null;
			// Name of the most recently opened child tag. End tags do not clear it, so each text
			// event is attributed to it until another child tag opens.
			String        currTagName ="";
			int           nRecordIndex=0;
			
			while(xpp.getEventType()!=XmlPullParser.END_DOCUMENT) {
				eventType=xpp.getEventType();
				switch(eventType) {
					case XmlPullParser.START_TAG:
						// A record element starts a fresh object, and the text events below fill
						// it from its children.
						if(xpp.getName().compareTo(sMainFieldName)==0)
							xmldata=new StXMLData();
						else
							currTagName=xpp.getName();
						break;
					case XmlPullParser.END_TAG:
						if(xpp.getName().compareTo(sMainFieldName)==0) {
							// A record is stored only when its element closes.
							hDataHash.put(nRecordIndex, xmldata);
							++nRecordIndex;
						}
						break;
					case XmlPullParser.TEXT:
						if(currTagName.compareTo(TAG_INDEX)==0)
							xmldata.sIndex=xpp.getText();
						if(currTagName.compareTo(TAG_NAME)==0)
							xmldata.sName=xpp.getText();
						if(currTagName.compareTo(TAG_ID)==0) {
							// A non-numeric id throws NumberFormatException, which neither catch
							// clause handles, so it leaves Implementation; the finally block still
							// closes the parser.
							xmldata.nID=Integer.valueOf(xpp.getText());
						}
						break;
					default:
						break;
				}
				// next is called after handling, so the loop condition checks the new event type.
				xpp.next();
			}
			
			PutDatatoDB ( hDataHash );

		} catch(XmlPullParserException e) {
			Logger.showMessage(e.toString());
			bResult=false;
		} catch(IOException ioe) {
			Logger.showMessage(ioe.toString());
			bResult=false;
		} finally {
			if(xpp!=null)
				xpp.close();
		}
		
		return bResult;
	}	
	
	/**
	 * Writes every parsed record into sTableName through one writable connection, which the
	 * finally block closes.
	 */
	private void PutDatatoDB (  Hashtable<Integer,StXMLData> hDataHash ) {
		StandardDBHelper dbHelper=null;
		SQLiteDatabase dbSql =null;
		
		try {
			dbHelper=new StandardDBHelper(pParent,CommonActivity.DB_STNAME,null,CommonActivity.DB_STVERSION);
			dbSql=dbHelper.getWritableDatabase();
			
			// cycle by elements
			for(int i=0;i<hDataHash.size();++i) {
				StXMLData xmlData=hDataHash.get(i);
				
				// put data to DB
				ContentValues pContValues=new ContentValues();
				pContValues.put ( "ndx",xmlData.sIndex);
				pContValues.put ( "name",xmlData.sName);				
				// Main tables get a color looked up by the record's index. Detail tables instead
				// get an empty user, builtin 1, contains 0 and the XML id as _id.
				if(sTableName!=CommonActivity.DB_ST_TABLE_DET_EXPEND&&sTableName!=CommonActivity.DB_ST_TABLE_DET_INCOME) {
					int [] arrChargeColors=pParent.getResources().getIntArray(R.array.colors_charge);	
					int [] arrIncomeColors=pParent.getResources().getIntArray(R.array.colors_income);
	
					int nColor=0;
					// The index text is parsed as an array position, so index 3 takes the fourth
					// color. This runs outside the per-row try, so a bad index ends the whole loop
					// at the outer catch and later rows are not written.
					if(sTableName==CommonActivity.DB_ST_TABLE_MAIN_EXPEND)
						nColor=arrChargeColors[Integer.valueOf(xmlData.sIndex)];
					else
						nColor=arrIncomeColors[Integer.valueOf(xmlData.sIndex)];
					
			        pContValues.put("color", nColor);
				} else {
			    	pContValues.put ("user","");
			    	pContValues.put ("builtin",1);
			    	pContValues.put ("contains",0);
			    	pContValues.put ("_id",xmlData.nID);
				}
				
				try {
					if(sTableName==CommonActivity.DB_ST_TABLE_DET_EXPEND||sTableName==CommonActivity.DB_ST_TABLE_DET_INCOME) {
						StringBuilder sWhere=new StringBuilder("_id");
						sWhere.append("=");
						sWhere.append(((Integer)xmlData.nID).toString());
				    	// Updating first and inserting only when no row changed means a second
				    	// load refreshes existing rows instead of adding copies; detail rows match
				    	// on _id, main rows on ndx.
				    	if(dbSql.update(sTableName, pContValues,sWhere.toString(),null)<1)
				    		dbSql.insert(sTableName,null,pContValues);
					} else {
						StringBuilder sWhere=new StringBuilder("ndx");
						sWhere.append("=?");
				    	if(dbSql.update(sTableName, pContValues,sWhere.toString(),new String[] {xmlData.sIndex})<1)
				    		dbSql.insert(sTableName,null,pContValues);
					}
				} catch ( Throwable t ) {
					// a failed row is logged and skipped
					Logger.showMessage("Error: PutDatatoDB row ->"+t.toString());
				} finally {
					pContValues.clear();
				}
			}
		} catch ( Throwable t ) {
			Logger.showMessage("Error: PutDatatoDB ->"+t.toString());
		} finally {
			if(dbSql!=null)
				dbSql.close();
			if(dbHelper!=null)
				dbHelper.close();
		}
	} 
	
	XmlResourceParser prepareXpp () {
		return pParent.getResources().getXml(nXMLId);
	}

}
