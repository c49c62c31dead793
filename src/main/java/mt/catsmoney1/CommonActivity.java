/*
 * Base activity shared by the app's screens: it locks portrait orientation, holds process-wide
 * static state (current view mode, the MainSettings object, the current language and the relation
 * table) and offers shared helpers. languageInitialization applies the stored language code to
 * resources, and SetXMLInfo then loads the four standard category tables for currLang from XML.
 * The database helpers open the standard database through StandardDBHelper on each call and close
 * it afterwards. gpMainSettings and currLang must be assigned before any method that dereferences
 * them runs.
 */
package mt.catsmoney1;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;

import mt.catsmoney1.standard.ActivityMessageOK;
import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.url.ActivityFTP;

public class CommonActivity extends Activity {
    /**
     * Values 0 to 4 are the modes MenuDialog writes into gShowStatus before restarting its parent.
     */
    public static final int CHARGES_STATUS = 0;	//status of charges/income value in adapter
    public static final int INCOME_STATUS = 1;
    public static final int STATISTIC_STATUS = 2;
    public static final int HISTORY_STATUS = 3;
    public static final int SETTING_STATUS = 4;
    public static final String DB_NAME = "DB_PETS_MONEY1";
    public static final String DB_TABLE_MON_SUMMARY = "mon_summary1";
    public static final int DB_VERSION = 1;
    public static final String DB_STNAME = "DB_ST_PETS_MONEY1";
    public static final int DB_STVERSION = 1;
    public static final String DB_ST_TABLE_MAIN_EXPEND = "main_expend1";
    public static final String DB_ST_TABLE_DET_EXPEND = "det_expend1";
    public static final String DB_ST_TABLE_MAIN_INCOME = "main_income1";
    public static final String DB_ST_TABLE_DET_INCOME = "det_income1";
    public static final String EXCEL_FTP_PATH = "/ftp/pets_money/excel/";
    public static final String URL_BASIS = "http://pets-money.example/PetsMoney/php/";
    public static final String GL_FTP_PATH = "/ftp/pets_money/";

    public static final String FTP_CONNECT = "pets-money.example";
    public static final int FTP_TIMEOUT = 60;
    public static boolean bInternetConn;
    public static int g_nExpand = -1;   //default: all income categories closing
    /**
     * Starts in statistics mode; MenuDialog changes it and then calls RestartActivity.
     */
    public static int gShowStatus = STATISTIC_STATUS; //type of data are shown (chages...)
    public static MainSettings gpMainSettings;
    protected static Langs currLang;   //current language settings link
    public static boolean bLicVersion= false;
    public static boolean bDebug= false;
    public static String sGloballog = null;

    public static Hashtable<String, Langs> hLangHash = null;
    /**
     * Keys are insertion positions 0, 1, 2 and so on, assigned by fillRelationsFromPreferenses.
     */
    public static Hashtable<Integer, RelationInfo> hRelationHash = null;

    public static int ngGlobalDBChanges = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Only single orientation
    };

    public void showOKMessage(String mess)	{
        // The text travels under the "OK_Message" extra, and ActivityMessageOK displays it.
        Intent okintent = new Intent(this, ActivityMessageOK.class);
        okintent.putExtra("OK_Message",  mess);
        startActivity(okintent);
    }

    //for XML reading:
    private boolean setStandardDB(int id, String table) {	//if returns true, then Everything is OK
        StandardXMLReader pStReader;
        // The reader receives the XML resource id, the tag "type" and the target table; a false
        // result from Implementation shows a toast and reports failure to SetXMLInfo.
        pStReader = new StandardXMLReader(this, id, "type", table);
        if (!pStReader.Implementation()) {
            Toast.makeText(this, "Costs tables does not supported", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    };

    protected void languageInitialization() {
        // Locale.setDefault also changes the JVM default, but the millis2 helpers pass Locale.US
        // explicitly, so their digits stay unaffected.
        Locale locale = new Locale(gpMainSettings.getsGlobalLanguage()); //locale = Locale.ENGLISH, Locale.FRANCE, ....
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Resource strings looked up after this call resolve in the new language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Loads main expenses, detailed expenses, main income and detailed income in that order; the
     * first failure skips the rest, and any exception is shown through showOKMessage.
     */
    protected boolean SetXMLInfo() {
        try {
            if (!setStandardDB(currLang.getType_expendId(), DB_ST_TABLE_MAIN_EXPEND)) return false;
            if (!setStandardDB(currLang.getDet_expendId(), DB_ST_TABLE_DET_EXPEND)) return false;
            if (!setStandardDB(currLang.getType_income(), DB_ST_TABLE_MAIN_INCOME)) return false;
            if (!setStandardDB(currLang.getDet_income(), DB_ST_TABLE_DET_INCOME)) return false;
        }   catch (Throwable e) {
            showOKMessage(getResources().getString(R.string.FatalErrorXMLRead) + " " + e.toString());
            return false;
        }
        return true;
    }

    //expects "dd/MM/yyyy"
    public static long date2Millisec(String ss) {
        // Fields are cut at fixed positions, day 0 to 2, month 3 to 5, year 6 to 10, and the
        // separators are never checked; a shorter string throws StringIndexOutOfBoundsException
        // and non-digits throw NumberFormatException.
        String sDay = ss.substring(0,2);
        String sMon = ss.substring(3,5);
        String sYear = ss.substring(6,10);
        // GregorianCalendar months are zero-based, so a month field of 03 becomes index 2; the
        // result is midnight in the default time zone.
        GregorianCalendar ttime = new GregorianCalendar((Integer.valueOf(sYear)).intValue(), (Integer.valueOf(sMon)).intValue() - 1,
                (Integer.valueOf(sDay)).intValue());
        return ttime.getTimeInMillis();
    };

    public static String millis2Year(long ldate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US); //date format
        return sdf.format(new Date(ldate));
    };

    public static int millis2Month(long ldate) {
        // Parses the two-digit month text, so "03" becomes 3; the result is in the range 1 to 12.
        SimpleDateFormat sd = new SimpleDateFormat("MM", Locale.US); //date format
        return Integer.valueOf(sd.format(new Date(ldate)));
    };

    public static String millis2Date(long ldate) {
        // For a midnight value in the same time zone this gives back the string that date2Millisec
        // was given.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US); //date format
        return sdf.format(new Date(ldate));
    };

    protected void closeKeyword()
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so the keyboard is left alone.
        View v = getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    };

    /**
     * Adds or subtracts 1 on the "contains" counter of row _id=childndx in the given table; the
     * read matches only rows with an empty user, while the update matches on _id alone.
     */
    protected void ChangeFlagContain(String table, boolean bAddRemove, int childndx ) {
        SQLiteDatabase pSqDB = null;
        StandardDBHelper pDbHelper = null;
        try {
            pDbHelper = new StandardDBHelper(this, DB_STNAME, null, DB_STVERSION);
            pSqDB = pDbHelper.getWritableDatabase();
            String sQue = "SELECT contains FROM " + table + " WHERE _id=" + Integer.valueOf(childndx).toString() + " and user=''";
            Cursor cursor = pSqDB.rawQuery( sQue, null);
            int  nContains = 0;
            // Unless exactly one row matches, the counter starts from 0, so the stored value
            // becomes 1 or -1.
            if(cursor!=null &&cursor.getCount()==1) {
                cursor.moveToFirst();
                nContains = cursor.getInt(0);
            }
            cursor.close();
            if (bAddRemove)
                nContains++;
            else
                nContains--;
            ContentValues pContValues = new ContentValues();
            pContValues.put("contains",nContains);
            try {
                pSqDB.update(table, pContValues, "_id = "+Integer.valueOf(childndx).toString(), null);
            }   catch (Throwable ignored) {
                //a failed update is silently skipped
            }   finally  {
                pContValues.clear();
            }
        } catch  (Throwable e) {
            Logger.showMessage("Error: " + e.toString());
        }   finally {
            // Both the database and the helper are closed on every path, including after the outer
            // catch has logged an error.
            if (pSqDB != null) pSqDB.close();
            if (pDbHelper != null) pDbHelper.close();
        }
    };

    /**
     * Returns {ndx, name} for row _id=ndx; both elements stay null unless exactly one row matches.
     */
    public static String[] getNameAndNdxByIndex(Context ctx, int ndx, String sTable) {
        StandardDBHelper pDbHelper = new StandardDBHelper(ctx, DB_STNAME, null, DB_STVERSION);
        SQLiteDatabase pSqDB = pDbHelper.getWritableDatabase();
        String sVal[] = new String[2];
        String sQue = "SELECT ndx,name FROM " + sTable + " WHERE _id=" + Integer.valueOf(ndx).toString();
        Cursor cursor = pSqDB.rawQuery( sQue, null);
        if(cursor!=null &&cursor.getCount()==1) {
            cursor.moveToFirst();
            sVal[0] = cursor.getString(0);
            sVal[1] = cursor.getString(1);
        }
        cursor.close();
        if (pSqDB != null) pSqDB.close();
        if (pDbHelper != null) pDbHelper.close();
        return sVal;
    };

    /**
     * Same lookup as getNameAndNdxByIndex with the user column added as a third element, which is
     * also null on no match.
     */
    public static String[] getNameAndNdxByIndexForDetails(Context ctx, int ndx, String sTable) {
        StandardDBHelper pDbHelper = new StandardDBHelper(ctx, DB_STNAME, null, DB_STVERSION);
        SQLiteDatabase pSqDB = pDbHelper.getWritableDatabase();
        String sVal[] = new String[3];
        String sQue = "SELECT ndx,name,user FROM " + sTable + " WHERE _id=" + Integer.valueOf(ndx).toString();
        Cursor cursor = pSqDB.rawQuery( sQue, null);
        if(cursor!=null &&cursor.getCount()==1) {
            cursor.moveToFirst();
            sVal[0] = cursor.getString(0);
            sVal[1] = cursor.getString(1);
            sVal[2] = cursor.getString(2);
        }
        cursor.close();
        if (pSqDB != null) pSqDB.close();
        if (pDbHelper != null) pDbHelper.close();
        return sVal;
    };

    /**
     * Rounds by comparing the distances to the truncated value and to the next integer, with ties
     * going up: for 2.5, a=2 and fa=fb=0.5, so the result is 3; for 2.4 the result is 2.
     * Truncation in the cast is toward zero, so this reasoning covers non-negative input.
     */
    public static int rint(double d) {
        int res;
        int a = (int) d;
        int b = a + 1;
        double fa = d - a;
        double fb = b - d;
        if (fa < fb) res = a;
        else
            res = b;
        return (res);
    }

    protected boolean isEmailValid(CharSequence emailCS) {
        // The whole sequence must match Android's email pattern; a partial match returns false.
        return Patterns.EMAIL_ADDRESS.matcher(emailCS).matches();
    }

    protected boolean isPureAscii(String v) {
        // Returns true only when every character can be encoded as US-ASCII.
        CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
        return asciiEncoder.canEncode(v);
    }

    public static void fillRelationsFromURL() {
    }

    protected void exportDBImplementation(String table) {
        // An empty user name means the user is not registered, and then nothing is uploaded.
        if (CommonActivity.gpMainSettings.getsGlobalUser().length() == 0) {
            return;
        }
        // The local database file under the data directory is copied to GL_FTP_PATH plus the table
        // name, an underscore and the user name; the two strings are the success and failure
        // messages.
        ActivityFTP.FTPCopyImplementation( CommonActivity.gpMainSettings.getsGlobalDataDir() + "/data/" + "mt.catsmoney1" + "/databases/" + table,
                GL_FTP_PATH + table + "_" + CommonActivity.gpMainSettings.getsGlobalUser(),
                getResources().getString(R.string.lblToServerSuccess), getResources().getString(R.string.lblFromServerUps));
    };

    protected void StartMainIntent() {
        // The secondary-user flag is reread from preferences on each call, so it decides which
        // main screen starts.
        if (!gpMainSettings.isbSecondaryUser()) {
            Intent startIntent = new Intent(this, BaseActivity.class);
            startActivity(startIntent);
        } else {
            Intent startIntent = new Intent(this, BaseSecondaryActivity.class);
            startActivity(startIntent);
        }
    };

    protected void fillRelationsFromPreferenses() {
        // Relation names are separated by single spaces; an empty stored list still yields one
        // element, "", and so does each pair of adjacent spaces.
        String sLine[] = gpMainSettings.getsListRelations().split(" ");
        hRelationHash = new Hashtable<Integer, RelationInfo>();
        for (int i=0;i<sLine.length;i++)    {
            RelationInfo ri = new RelationInfo();
            // Status 2 selects the third radio button in InvitationAdapter's row, and -1 marks the
            // id, time and display index as not yet known.
            ri.setStatus(2);
            ri.setsConnectUser(sLine[i]);
            ri.setsId("-1");
            ri.setnLastModified(-1);
            ri.setShowNdx(-1);
            hRelationHash.put(hRelationHash.size(), ri);
        }
    };
}
