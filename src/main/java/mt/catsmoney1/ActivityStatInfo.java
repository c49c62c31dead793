/*
 * Shows one saved expense or income record and lets the user delete it or search the web for its
 * barcode. The row id, an optional owner database suffix and a delete flag arrive as intent
 * extras. fillTableFields reads the record from the main database. putSubName and putMainName then
 * follow its detail id through the standard database to the subcategory and category names. A
 * confirmed delete removes the row, calls ChangeFlagContain for the detail entry, and finishes the
 * activity.
 */
package mt.catsmoney1;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import mt.catsmoney1.interfaces.Promptable;
import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.standard.PromptDialog;

//ActivityStatInfo  -information about item - standard

public class ActivityStatInfo extends CommonActivity  implements View.OnClickListener,Promptable {
    private String sBarcode;
    private String sDetTable;
    /**
     * The _id of the record in mon_summary1, from the "child_ndx" extra, with -1 when the extra is
     * missing.
     */
    private int nChildIndex;
    private  int nParentDetIndx;
    /**
     * Suffix for database names. When it is non-empty, each database used here is opened as
     * name_owner instead of name.
     */
    private String sOwnerDB="";
    private Button btnDelete;
    private Button btnInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        nChildIndex=getIntent().getIntExtra("child_ndx",-1);
        sOwnerDB=getIntent().getStringExtra("owner_db");
        boolean delete_enable=getIntent().getBooleanExtra("delete_enable", false);

        setContentView(R.layout.stat_info);
        TextView owner=((TextView)findViewById(R.id.m_owner));
        owner.setText(sOwnerDB);

        ((TableLayout) findViewById(R.id.m_InfoLayout)).setOnClickListener(this);
        ((TableLayout) findViewById(R.id.m_TableLayout)).setOnClickListener(this);
        btnDelete=(Button)findViewById(R.id.m_btnDeleteRecord);
        btnDelete.setOnClickListener(this);

        // Delete is hidden unless the caller allowed it, and it is always hidden for a secondary
        // user.
        if(!delete_enable||gpMainSettings.isbSecondaryUser())
            btnDelete.setVisibility(View.INVISIBLE);
        ((Button)findViewById(R.id.m_btnBack)).setOnClickListener(this);
        btnInfo =(Button)findViewById(R.id.m_btnInfo);
        btnInfo.setOnClickListener(this);
        fillTableFields();
    }

    //fill information about the item from the main data-base
    private void fillTableFields() {

        String sDB=DB_NAME;
        if(sOwnerDB.length()>0)
            sDB+="_"+sOwnerDB;
        DBMainHelper dbHelper = new DBMainHelper(this, sDB, null, DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
        // Only rows with nochoose=0 match, so a record with another nochoose value shows empty
        // fields.
        String sQue = "SELECT name,barcode,amount,price,notes,income_expend,det_tablenameID,user,insertdate FROM mon_summary1 where nochoose=0 and _id="+ String.format(Locale.ROOT,"%d", nChildIndex);
        Cursor cursor = dbSql.rawQuery(sQue, null);

        // Fields are filled only when exactly one row matches.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            do
            {
                ((TableLayout) findViewById(R.id.m_InfoLayout)).setBackgroundResource((cursor.getInt(5) == 0) ? R.drawable.listview_border : R.drawable.income_border);
                sDetTable = (cursor.getInt(5) == 0) ?DB_ST_TABLE_DET_EXPEND : DB_ST_TABLE_DET_INCOME;
                String sMainTable = (cursor.getInt(5) == 0) ? DB_ST_TABLE_MAIN_EXPEND : DB_ST_TABLE_MAIN_INCOME;
                ((TextView)findViewById(R.id.m_name)).setText(cursor.getString(0));
                sBarcode=cursor.getString(1);
                ((TextView)findViewById(R.id.m_Amount)).setText(String.format(Locale.ROOT,"%d",cursor.getInt(2)));
                ((TextView)findViewById(R.id.m_price)).setText(String.format(Locale.ROOT," %.2f", cursor.getInt(3)/100.0));
                ((TextView)findViewById(R.id.m_Total)).setText(String.format(Locale.ROOT," %.2f", (double)cursor.getInt(3)*cursor.getInt(2)/100.0));
                ((TextView)findViewById(R.id.m_txtNote)).setText(cursor.getString(4));
                ((TextView)findViewById(R.id.m_txtDate)).setText(millis2Date(cursor.getLong(8)));

                if(sBarcode.length()==0)
                {
                    btnInfo.setVisibility(View.INVISIBLE);
                }

                // The detail-table _id of this record; it is kept for the subcategory lookup and
                // for ChangeFlagContain after a delete.
                nParentDetIndx=cursor.getInt(6);

                putSubName(sDetTable,nParentDetIndx,sMainTable);
            }
            while (cursor.moveToNext());

        }//if_1
        cursor.close();
        if (dbSql != null)
            dbSql.close();
        if (dbHelper != null)
            dbHelper.close();
    }


    /**
     * Looks up the detail row by _id in the standard database, shows its name as the subcategory,
     * and passes its ndx on to putMainName. Errors are only logged, and the databases are closed
     * in every case.
     */
    private void putSubName(String table,int ndx,String sMainTable)
    {
        DBMainHelper dbHelper = null;
        SQLiteDatabase dbSql = null;
        try {
            String sDB=DB_STNAME;
            if(sOwnerDB.length()>0)
                sDB+="_"+sOwnerDB;
            dbHelper = new DBMainHelper(this, sDB, null, DB_STVERSION);
            dbSql = dbHelper.getWritableDatabase();
            String sQue = "SELECT ndx,name FROM " + table + " where _id=" + String.format(Locale.ROOT, "%d", ndx);
            Cursor cursor = dbSql.rawQuery(sQue, null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ((TextView)findViewById(R.id.m_textSubCategory)).setText(cursor.getString(1));
                putMainName(sMainTable,cursor.getString(0));
            }//if_
            cursor.close();
        }catch (Throwable ex)
        {
            Logger.showMessage("Error: EX1 "+ex.toString());
        }
        finally {

            if(dbSql!=null)
                dbSql.close();
            if(dbHelper!=null)
                dbHelper.close();
        }
    }

    /**
     * Finds the main-table row whose ndx matches the value from the detail row and shows its name
     * as the category. The ndx string is placed into the SQL unquoted.
     */
    private void putMainName(String table,String ndx)
    {
        DBMainHelper dbHelper = null;
        SQLiteDatabase dbSql = null;
        try {
            String sDB=DB_STNAME;
            if(sOwnerDB.length()>0)
                sDB+="_"+sOwnerDB;
            dbHelper = new DBMainHelper(this, sDB, null, DB_STVERSION);
            dbSql = dbHelper.getWritableDatabase();
            String sQue = "SELECT name FROM " + table + " where ndx=" + ndx;
            Cursor cursor = dbSql.rawQuery(sQue, null);

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                ((TextView)findViewById(R.id.m_textCategory)).setText(cursor.getString(0));
            }//if_
            cursor.close();
        }catch (Throwable ex)
        {
            Logger.showMessage("Error: EX2"+ex.toString());
        }
        finally {

            if(dbSql!=null)
                dbSql.close();
            if(dbHelper!=null)
                dbHelper.close();
        }

    }


    @Override
    public void onClick(View v) {
        // Back and every unmatched id finish the activity, so a tap on either table layout also
        // closes the screen.
        switch (v.getId()) {

            case R.id.m_btnBack:
            default:
                finish();
                break;
            case R.id.m_btnDeleteRecord:
                // This activity is passed as the Promptable, so the dialog's answer comes back
                // through yesReaction or noReaction.
                PromptDialog pr=new PromptDialog(this,this, getString(R.string.lblPromptDelete),"");
                pr.show();
                break;
            case R.id.m_btnInfo: //go to web for get information
            {
                try {
                    // URL-encodes the barcode as UTF-8 (a space becomes "+") and opens a web
                    // search for it in a browser.
                    String query = URLEncoder.encode(sBarcode, "utf-8");
                    String url = "http://www.google.com/search?q=" + query;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                catch (UnsupportedEncodingException ex)
                {}
            }
            break;
        }//switch
    }

    /**
     * This deletes the shown record from the database that fillTableFields read it from. Errors
     * are logged, and the caller still finishes.
     */
    private void DeleteCurrentRecord() {

        StandardDBHelper dbHelper = null;
        SQLiteDatabase dbSql = null;
        try {
            String sDB=DB_NAME;
            if(sOwnerDB.length()>0)
                sDB+="_"+sOwnerDB;
            dbHelper = new StandardDBHelper(this, sDB, null, DB_VERSION);
            dbSql = dbHelper.getWritableDatabase();
            dbSql.delete(DB_TABLE_MON_SUMMARY, "_id=" + String.format(Locale.ROOT, "%d", nChildIndex), null);
            Logger.showToast(this, getString(R.string.lblDelSucc), Color.WHITE, Color.GREEN, 300, Toast.LENGTH_SHORT);
            g_nExpand = 0;

        }catch (Throwable ex)
        {
            Logger.showMessage("Error: EX3"+ex.toString());
        }
        finally {
            if(dbSql!=null)
                dbSql.close();
            if(dbHelper!=null)
                dbHelper.close();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Dialog
        View view = getWindow().getDecorView();
        // Stretches the window to full width and pins it to the top of the screen.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;
        getWindowManager().updateViewLayout(view, params);


    }

    @Override
    public void yesReaction() {
        DeleteCurrentRecord();
        // Runs only after the delete attempt, with the detail table and detail id saved by
        // fillTableFields.
        ChangeFlagContain(sDetTable,false,nParentDetIndx);
        finish();
    }

    @Override
    public void noReaction() {

    }
}
