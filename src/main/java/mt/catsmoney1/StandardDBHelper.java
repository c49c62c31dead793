/*
 * Creates the standard-types database: a main table and a detail table for expense kinds, and the
 * same pair for income kinds. SQLiteOpenHelper calls onCreate only when the database file does not
 * yet exist. Main tables reject a second row with the same ndx, and detail tables reject a second
 * row with the same name and user.
 */
package mt.catsmoney1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class StandardDBHelper extends SQLiteOpenHelper {

	// Constructor
	public StandardDBHelper(Context context, String name, CursorFactory factory,int version) {
		// Name and version go straight to SQLiteOpenHelper, which creates or opens the file when a
		// database is first requested.
		super(context, name, factory, version);
	} 

	// create tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// create table of charge types (main)
		db.execSQL("create table "+CommonActivity.DB_ST_TABLE_MAIN_EXPEND+"("
				+"_id"+" integer primary key autoincrement,"   
				+"ndx"+" text,"   
				+"name"+" text,"  
				+"color"+" int,"  
				+"UNIQUE("+"ndx"+")"
				+");");
		
		// create table of charge types (detail)
		db.execSQL("create table "+CommonActivity.DB_ST_TABLE_DET_EXPEND+"("
				+"_id"+" integer primary key autoincrement,"   
				+"name"+" text,"   
				+"ndx"+" text,"   
				+"contains"+" integer," 
				+"builtin"+" integer,"
				+"user"+" text,"
				+"UNIQUE("+"name"+","+"user"+")"
				+");");
		
		// create table of income types (main)
		db.execSQL("create table "+CommonActivity.DB_ST_TABLE_MAIN_INCOME+"("
				+"_id"+" integer primary key autoincrement,"   
				+"ndx"+" text,"   
				+"name"+" text,"  
				+"color"+" int,"  
				+"UNIQUE("+"ndx"+")"
				+");");
		
		// create table of income types (detail)
		db.execSQL("create table "+CommonActivity.DB_ST_TABLE_DET_INCOME+"("
				+"_id"+" integer primary key autoincrement,"   
				+"name"+" text,"   
				+"ndx"+" text,"   
				+"contains"+" integer," 
				+"builtin"+" integer,"
				+"user"+" text,"
				+"UNIQUE("+"name"+","+"user"+")"
				+");");
	}

	// database upgrade is not handled
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
