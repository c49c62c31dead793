package mt.catsmoney1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for the records database: one row of mon_summary1 per purchase or income. Prices are in
 * hundredths, insertdate in milliseconds, and user is empty for the device's own records.
 */
public class DBMainHelper extends SQLiteOpenHelper {

	// Constructor
	public DBMainHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	// create table of records
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "+CommonActivity.DB_TABLE_MON_SUMMARY+"("
				+"_id"+" integer primary key autoincrement,"
				+"name"+" text,"
				+"barcode"+" text,"
				+"amount"+" integer,"
				+"price"+" integer,"
				+"notes"+" text,"
				+"income_expend"+" integer,"
				+"det_tablenameID"+" integer,"
				+"nochoose"+" integer,"
				+"main_table_ndx"+" integer,"
				+"insertdate"+" integer,"
				+"user"+" text"
				+");");
	}

	// database upgrade is not handled
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
