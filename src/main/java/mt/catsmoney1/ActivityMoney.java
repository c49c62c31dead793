/*
 * Shows a form for entering one income or expense record under a chosen category and subcategory,
 * then validates it and inserts it into the mon_summary1 table. The mode is taken from
 * gShowStatus: 0 for charges and 1 otherwise. That value is written to income_expend and used to
 * filter the lookup queries. A ZXing scan fills the barcode and can preload the stored name and
 * price. Edits to the watched fields recompute the total and mark the form unsaved, so Back asks
 * through PromptDialog whether to save. A successful insert then cross-links name and barcode,
 * flags the secondary table and clears the form. Each database helper opens and closes its own
 * connection.
 */
package mt.catsmoney1;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mt.catsmoney1.interfaces.Promptable;
import mt.catsmoney1.standard.CalendarImplement;
import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.standard.PromptDialog;

public class ActivityMoney extends CommonActivity 
	implements View.OnClickListener, CalendarRunnable,  TextWatcher, Promptable, View.OnFocusChangeListener
{
	/** Edit controls */
	private EditText tName;
	private EditText tPriceBig;
	private EditText tPriceSmall;
	private TextView tSum;
	private TextView tBarcode;
	private EditText tAmount;
	private EditText tNotes;
	private TextView tDate;
	
	/** Buttons */
	private Button btnScan;
	private Button btnChoose;
	private Button btnReset;
	
	/** Helpers */
	private int nChildIndex;
	/**
	 * Set to 0 for charges or 1 otherwise in onCreate; stored as income_expend and used to filter
	 * the chooser query.
	 */
	private int nInsertMode;
	/**
	 * Written unchanged into the main_table_ndx column of each inserted row.
	 */
	private String sParentNdx;
	LinearLayout mainLayout;
	String sSecondaryTable;
	/**
	 * Set true by any watched text edit, a successful scan or setOK, and reset by ClearContents;
	 * Back shows the save prompt only while it is true.
	 */
	boolean bDataForSave = false;
	

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Must run before setContentView, because window features cannot be requested once content
    	// has been added.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        // Defaults to -1 when the extra is absent; it becomes det_tablenameID both in the chooser
        // query and in the inserted row.
        nChildIndex = getIntent().getIntExtra("child_ndx", -1);
        sParentNdx = getIntent().getStringExtra("parent_ndx");
        sSecondaryTable = getIntent().getStringExtra("secondary");
        
        setContentView(R.layout.fr_fill_add);

        mainLayout = (LinearLayout) findViewById(R.id.m_PriceLayout);
        
        if(gShowStatus == CHARGES_STATUS)
        {
        	mainLayout.setBackgroundResource(R.drawable.listview_border);
        	nInsertMode = 0;
        }
        else
        {
        	mainLayout.setBackgroundResource(R.drawable.income_border);
        	nInsertMode = 1;
        }
        
        initComponents();
        // Posting queues the database check and date fill on the UI thread, so they run after
        // onCreate has returned.
        mainLayout.post(new Runnable(){
			@Override
			public void run(){
				fillChooseLayout();
			}
        });
    }
    
    private void fillChooseLayout()
    {
        // The Choose button stays visible only when earlier reusable records exist for this
        // subcategory and mode.
        if(CheckMainDBDDataInSub() == false)
        	btnChoose.setVisibility(View.INVISIBLE);
        
        // tDate has no text watcher, so filling it here does not set bDataForSave.
        insertCurrentDateField();
    }
    
    private void initComponents()
    {    	
        btnScan = (Button)findViewById(R.id.m_btnBarCode);
        btnScan.setOnClickListener(this);
        
        btnChoose = (Button)findViewById(R.id.m_btnChoose);
        btnChoose.setOnClickListener(this);
        
        btnReset = (Button)findViewById(R.id.m_btnReset);
        btnReset.setOnClickListener(this);
        
        /** Category and SubCategory */
        TextView tv = (TextView)findViewById(R.id.m_textCategory);
        tv.setText(getIntent().getStringExtra("parent_name"));

        TextView sCat = (TextView)findViewById(R.id.m_textSubCategory);
        sCat.setText(getIntent().getStringExtra("child_name"));

        /** Action buttons */
        Button btnSave = (Button)findViewById(R.id.m_btnSaveRecord);
        btnSave.setOnClickListener(this);

        /** Information editors */
        tName = (EditText)findViewById(R.id.m_editName);
        // Each watched editor routes to onTextChanged, which recomputes the total and marks the
        // form unsaved.
        tName.addTextChangedListener(this);
        tBarcode = (TextView)findViewById(R.id.m_txtBarcode);
        tSum = (TextView)findViewById(R.id.m_sum);
        
        tPriceBig = (EditText)findViewById(R.id.m_BigMoney);
        tPriceBig.addTextChangedListener(this);
        tAmount = (EditText)findViewById(R.id.m_editAmount);
        tAmount.addTextChangedListener(this);
        
        tPriceSmall = (EditText)findViewById(R.id.m_LitleMoney);
        tPriceSmall.addTextChangedListener(this);
        tNotes = (EditText)findViewById(R.id.m_editNote);
        tNotes.addTextChangedListener(this);
        
        tDate = (TextView)findViewById(R.id.m_txtDate);
        tDate.setOnClickListener(this);
        // The date picker opens both on a click and whenever the date field gains focus.
        tDate.setOnFocusChangeListener(this);

        Button btnBack = (Button)findViewById(R.id.m_btnBack);
        btnBack.setOnClickListener(this);
    }
    
    /**
     * Returns true when at least one row has a non-empty name, this subcategory and mode,
     * nochoose=0 and user=''; these are the rows the chooser dialog can offer.
     */
    private boolean CheckMainDBDDataInSub()
    {
    	boolean bRes = false;
        DBMainHelper dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
        
        String sQue = "SELECT name,price FROM mon_summary1"
                    + " WHERE name<>'' and det_tablenameID=" + Integer.valueOf(nChildIndex).toString() +
                    " and income_expend=" + Integer.valueOf(nInsertMode).toString() +
                    " and nochoose=0 and user='' ORDER BY _id DESC";
        Cursor cursor = dbSql.rawQuery(sQue, null);
        if((cursor != null) && (cursor.getCount() > 0))
            bRes = true;

        cursor.close();
        if(dbSql != null)
            dbSql.close();
        if(dbHelper != null)
            dbHelper.close();

        return bRes;
    }
    
    public void onClick(View v) 
    {
        switch(v.getId())
        {
        case R.id.m_btnReset: 
        	ClearContents();
        	break;	
        case R.id.m_btnBarCode:
        	// Launches the scanner; its result comes back through onActivityResult.
        	IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        	scanIntegrator.initiateScan();
	        break;
            
        case R.id.m_btnSaveRecord:
			saveImplementation(false);
			break;
            
        case R.id.m_btnBack:
            // Unsaved edits lead to the save prompt instead of closing directly.
            if(bDataForSave)
                PromptSave();
            else
                finish();
            break;
            
        case R.id.m_btnChoose:
        	// The dialog is given the editors and the scan button so that it can fill them from a
        	// chosen record; it is shown only if creation returned a dialog.
        	StandardChooserDialog st = new StandardChooserDialog (this, tBarcode, btnScan,
        			tName, tPriceBig, tPriceSmall, tNotes, 
        			"Choose", nInsertMode, nChildIndex);
        	Dialog dlg = st.onCreateCommonDialog();
        	if(dlg != null)
         	  dlg.show();
        	break;
            
        case R.id.m_txtDate:
			CalendarImplementation();
			break;
        }

    }
    
    /**
     * The insert must succeed before anything else runs: the name and barcode links, the
     * secondary-table flag, the toast, g_nExpand and the clear. A rejected entry leaves the form
     * as typed. bWithFinish is true only when called from the prompt's yes answer.
     */
    private void saveImplementation(boolean bWithFinish) {
		if(putValueToMainDB())
		{
			// First every row with this barcode is renamed to the entered name. Then every row
			// with this name, the new one included, gets this barcode.
			UpdateNameByBarcode();
			UpdateBarcodeByName();
			
			//Update det_table  may contains data for this category
			ChangeFlagContain(sSecondaryTable, true, nChildIndex);

			Logger.showToast(ActivityMoney.this, 
                     getString(R.string.lblSavedSucc), Color.WHITE, Color.GREEN, 300, Toast.LENGTH_SHORT);
            // Remembers which group to expand, or -1 when the extra is absent.
            g_nExpand = getIntent().getIntExtra("expand_group", -1);
			ClearContents();
			if(bWithFinish)
				finish();
		}
	}

	private void CalendarImplementation() 
    {
    	closeKeyword();
		// The field's current dd/MM/yyyy text seeds the picker, and the chosen date comes back
		// through afterCalendarUpdate.
		String currdate = (String) tDate.getText();
		CalendarImplement c = new CalendarImplement(this, this, currdate);
		c.DatePickerImplement();
    }
	
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {	 
          // Results with other request codes parse to null and fall to the no-scan toast; a
          // cancelled scan gives a result whose contents are null, and nothing changes.
          IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
             
          if (scanningResult != null) 
          {
        	  
             String scanContent = scanningResult.getContents();
             if(scanContent != null)
			 {
				tBarcode.setText(scanContent);
				// The active drawable marks that a barcode is set; ClearContents restores the
				// plain one.
				btnScan.setBackgroundResource(R.drawable.b_barcode_active);
				// May overwrite the name and price fields with the newest stored record for this
				// barcode.
				GetNameByBarcode(scanContent);
				bDataForSave = true;
			 }
          }
          else
          {
        	  Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.txtNoScan), Toast.LENGTH_SHORT);
              toast.show();
          }
    }
    
    /**
     * Does nothing unless both the barcode and the trimmed name are non-empty; database errors are
     * reported through Logger and are not rethrown.
     */
    private void UpdateBarcodeByName()
    {
    	String sBarcode = (String)tBarcode.getText();
    	if(sBarcode.length() == 0)
    		return;
    	
    	String sName = tName.getText().toString().trim();
        if(sName.length() == 0)
            return;

        DBMainHelper dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
        try
        {		
            String strSQL = "UPDATE mon_summary1" + 
                    " SET barcode=? "  +
                     "WHERE name=? and user=''";
        	
        	dbSql.execSQL(strSQL, new Object[]{sBarcode, sName});
        }
        catch(Throwable e){Logger.showMessage(e.toString());}

        if(dbSql != null)
            dbSql.close();
        if(dbHelper != null)
            dbHelper.close();
        
    }
    
    /**
     * Has the same empty-field guards and error handling as UpdateBarcodeByName, but rewrites the
     * name on every row carrying this barcode.
     */
    private void UpdateNameByBarcode()
    {
    	String sBarcode = (String)tBarcode.getText();
    	if(sBarcode.length() == 0)
    		return;
    	
    	String sName = tName.getText().toString().trim();
        if(sName.length() == 0)
            return;

        DBMainHelper dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
        try
        {		
            String strSQL = "UPDATE mon_summary1" + 
                    " SET name=? "  +
                     "WHERE barcode=? and user=''";
        	
        	dbSql.execSQL(strSQL, new Object[]{sName, sBarcode});
        }
        catch(Throwable e){Logger.showMessage(e.toString());}

        if(dbSql != null)
            dbSql.close();
        if(dbHelper != null)
            dbHelper.close();
        
    }
    
    /**
     * The price is stored in hundredths as big*100+small. For example, "12" and "5" give 1205 and
     * "12" and "50" give 1250. An unparsable field counts as 0.
     */
    private  boolean putValueToMainDB(){

         int big=0;
         try{ big = Integer.valueOf(tPriceBig.getText().toString().trim()) * 100;}
         catch(Throwable e){}
         
         int small = 0;
         try{small = Integer.valueOf(tPriceSmall.getText().toString().trim());}
         catch(Throwable e){}
         int nPrice = (big + small);
         // A zero total price is rejected with a toast, so an empty form cannot be saved.
         if(nPrice == 0)
         {
        	 Logger.showToast(ActivityMoney.this, 
        			 getString(R.string.lblErrorZeroPrice), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
        	 return false;
         }
         
         int nAmount = 0;
         try{nAmount = Integer.valueOf(tAmount.getText().toString().trim());}
         catch(Throwable e){}
         // An amount that is empty, unparsable or 0 is rejected.
         if(nAmount == 0)
         {
        	 Logger.showToast(ActivityMoney.this, 
        			 getString(R.string.lblErrorAmount), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
        	 return false;
         }
         
         long currTume = System.currentTimeMillis();
         // The record date is the millisecond value of the shown date text, and a value later than
         // now is refused.
         long lTime = date2Millisec((String) tDate.getText());
         if(lTime > currTume)
         {
            Logger.showToast(ActivityMoney.this,
                    getString(R.string.lblInFuture), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
        	return false; 
         }
         
         String sName = tName.getText().toString().trim();
         String sNotes = tNotes.getText().toString().trim();
         String sBarcode = (String) tBarcode.getText();
         
         //if sName is empty but barcode has value
          if(sName.length() == 0 && sBarcode.length() != 0)
          {
        	  Logger.showToast(ActivityMoney.this, 
        			 getString(R.string.lblNameMust), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
        	 return false;
          }
         
         
         //If barcode is exist but current name not eqsist current barcode
         if(sBarcode.length() != 0) 
         {     		  
        	 if(NameExistWithBarcode(sName, sBarcode))
        		 return false;
         }
         else if(sName.length() > 0)
         {
        	 //If barcode is empty but current name exist - get barcode for current name
        	 sBarcode = TryGetBarcodeByName(sName);
         }
         
         SQLiteDatabase dbSql = null;
         DBMainHelper dbHelper = null;
         long status = -1;
         try
         {
        	 dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
        	 dbSql = dbHelper.getWritableDatabase();
        	 ContentValues values = new ContentValues();
                 
        	values.put("name", sName);
            values.put("barcode", sBarcode);
            values.put("amount",nAmount);
            values.put("price", nPrice); 
            values.put("notes",  sNotes);
            values.put("income_expend", nInsertMode); 
            values.put("det_tablenameID", nChildIndex); 
            // nochoose=0 and user='' make the new row match the chooser query and the name/barcode
            // lookups.
            values.put("nochoose", 0); 
            values.put("main_table_ndx", sParentNdx);
            values.put("insertdate", lTime);
            values.put("user", "");
            // A failed insert leaves status at -1
            try{ status = dbSql.insert(DB_TABLE_MON_SUMMARY, null, values);}
            catch(Throwable e){}
            values.clear();                        
        }
         catch(Throwable e)
         {
         	Logger.showMessage("Error: " + e.toString());
         }
         finally
         {
        	 if(dbSql != null)
            	 dbSql.close();
        	 if(dbHelper != null)
        		 dbHelper.close();
         }
         // status keeps -1 when insert throws or reports failure, and either way the form stays
         // filled.
         if(status == -1)
         {
     		showOKMessage("Error Insert");
     		return false;
         }
         return true;
        }
    
    /**
     * Returns the barcode of the first matching row, or an empty string when the name has no
     * stored row.
     */
    private  String TryGetBarcodeByName(String sName)
    {
    	String sBarcode="";
    	DBMainHelper dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
		SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
		String sQue = "SELECT barcode FROM mon_summary1" +
				 				" WHERE name=? and user=''";
		
		Cursor cursor = dbSql.rawQuery(sQue, new String[]{sName});
		if((cursor != null) && (cursor.getCount() > 0))
		{
			cursor.moveToFirst();
			sBarcode = cursor.getString(0);
		}

		cursor.close();
		if(dbSql != null)
			dbSql.close();
		if(dbHelper != null)
			dbHelper.close();
		return sBarcode;
		
    }
    
    /**
     * Takes the newest row for the barcode (highest _id) and splits its price. For example, 1205
     * gives "12" and "05", 1250 gives "12" and "50", and 1200 gives "12" and the lblZeroZero text.
     * These setText calls fire the text watchers, so the total is redrawn.
     */
    private void GetNameByBarcode(String sBarcode)
    {
    	String sName = "";
		int nPrice = 0;
		
    	DBMainHelper dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
		SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
		String sQue = "SELECT name,price" +
            " FROM mon_summary1" +
				 		" WHERE barcode=? and user=''" +
            " ORDER BY _id DESC";
		Cursor cursor = dbSql.rawQuery(sQue, new String[]{sBarcode});
		boolean bFound = (cursor != null) && (cursor.getCount() > 0);
		if(bFound)
		{
			cursor.moveToFirst();
			sName = cursor.getString(0);
			nPrice = cursor.getInt(1);
		}

		cursor.close();
		if(dbSql != null)
			dbSql.close();
		if(dbHelper != null)
			dbHelper.close();
		// A barcode with no stored record keeps the name and price the user typed.
		if(!bFound)
			return;
		
		tName.setText(sName);
		tPriceBig.setText(Integer.valueOf(nPrice/100).toString());
		int priceSmall = nPrice % 100;
		if(priceSmall == 0)
			tPriceSmall.setText(getResources().getString(R.string.lblZeroZero));
		else
		{
			if(priceSmall < 10)
				tPriceSmall.setText("0" + Integer.valueOf(priceSmall).toString());
			else
				tPriceSmall.setText(Integer.valueOf(priceSmall).toString());
		}
    }
    
    /**
     * Reports a conflict only when the name's first stored row has a different barcode and the
     * entered barcode already exists on some row. For example, if "Milk" is stored with barcode
     * 111, entering 222 conflicts only when 222 is already used elsewhere. The toast wording
     * depends on whether the stored barcode was empty.
     */
    private boolean NameExistWithBarcode(String sName, String sBarcode) 
    {
    	String sOldBarcode = "";
    	boolean bRes = false;
        DBMainHelper dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
        SQLiteDatabase dbSql = dbHelper.getWritableDatabase();
        String sQue = "SELECT barcode FROM mon_summary1" +
        				" WHERE name=? and user=''";
        Cursor cursor = dbSql.rawQuery(sQue, new String[]{sName});
        if((cursor != null) && (cursor.getCount() > 0))
        {
        	cursor.moveToFirst();
        	sOldBarcode = cursor.getString(0);
        	if(sOldBarcode.compareTo(sBarcode) != 0)
        		bRes = true;
        }
        cursor.close();
        
        //If current barcode already used for another name also
        if(bRes)
        {
        	// A new, unused barcode clears the conflict, letting the save go ahead with a second
        	// barcode for that name.
        	sQue = "SELECT * FROM mon_summary1" +
			" WHERE barcode=? and user=''";
        	cursor = dbSql.rawQuery(sQue, new String[]{sBarcode});
        	if((cursor == null) || (cursor.getCount() == 0))
        		bRes = false;
        	cursor.close();
        }
       
        if(dbSql != null)
            dbSql.close();
        if(dbHelper != null)
            dbHelper.close();
        
        if(bRes)
        	if(sOldBarcode.length() != 0)
        	{
        		
        		Logger.showToast(ActivityMoney.this, 
                               getString(R.string.lblForProduct) + " " + sName + " " +
                                getString(R.string.lblBarcodeInUse) + " " + 
                                sOldBarcode, Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
        	}
        	else
        	{
        		Logger.showToast(ActivityMoney.this, 
               		 sName + " " + getString(R.string.lblIsUsed) + ". " +
                        sBarcode + " is " + getString(R.string.lblBarcodeInUse), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
        		
        	}
        return bRes;
    }

	protected void insertCurrentDateField() 
	{
		// Get the current date
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Uses the default-locale dd/MM/yyyy pattern, the same form that is passed to the picker
        // and converted on save.
        String date = sdf.format(new Date(System.currentTimeMillis()));
        tDate.setText(date);
	}
    
	@Override
	public void afterCalendarUpdate(String s)
	{
             // Changing the date does not mark the form unsaved.
             tDate.setText(s);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Any watched edit marks unsaved data, including edits made by the code itself.
		redrawSum();
		bDataForSave = true;
	}


	@Override
	public void afterTextChanged(Editable s) {
		
	}

    /**
     * The total is updated only when all three fields parse as integers; otherwise the previous
     * text stays. For example, 12, "05" and 3 give (12+0.05)*3 = 36.15. Locale.ROOT keeps a dot as
     * the decimal separator.
     */
    private void redrawSum() 
    {
		try
		{
			int vb = Integer.valueOf(tPriceBig.getText().toString().trim());
			int vl = Integer.valueOf(tPriceSmall.getText().toString().trim());
			int am = Integer.valueOf(tAmount.getText().toString().trim());
			double res = (vb + (double)vl/100) * am;
			tSum.setText(String.format(Locale.ROOT, "%s %.2f",getResources().getString(R.string.lblTotal), res));
		}
		          catch(Throwable e){}
	}
    
    private void ClearContents() 
	{
		closeKeyword();
		tName.setText("");
		// The amount resets to 1 and the small part to the zero-zero label, so a new entry only
		// needs a name and price.
		tAmount.setText("1");
		tPriceBig.setText("");
		tPriceSmall.setText(getResources().getString(R.string.lblZeroZero));
		tNotes.setText("");
		tBarcode.setText("");
		tSum.setText("");
		btnScan.setBackgroundResource(R.drawable.b_barcode);
		// Visibility is checked again because the record just saved may be the first one the
		// chooser can offer.
		if(CheckMainDBDDataInSub() == false)
        	btnChoose.setVisibility(View. INVISIBLE);
		else
			btnChoose.setVisibility(View. VISIBLE);
		// Must come after the setText calls, since their watchers have just set the flag back to
		// true.
		bDataForSave = false;
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		// Only gaining focus opens the picker; losing focus does nothing.
		if(!hasFocus)
			return;
		 CalendarImplementation();
	}
	
	@Override
	public void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
	    // Stretches the window to the full width and pins it to the top of the screen.
	    View view = getWindow().getDecorView();
	    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
	    lp.width = WindowManager.LayoutParams.FILL_PARENT;
	    lp.gravity = Gravity.TOP;
	    getWindowManager().updateViewLayout(view, lp);
	}
	
	/**
	 * Lets a caller mark the form as holding unsaved data.
	 */
	public void setOK()
	{
		bDataForSave = true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
          if(keyCode == KeyEvent.KEYCODE_BACK )
          {
  			// With unsaved data, super is skipped so the default Back handling does not run, and
  			// the prompt decides instead.
  			if(bDataForSave)
  				PromptSave();
  			else
  	        	return super.onKeyDown(keyCode, event);
        	  return false;
          }
          return super.onKeyDown(keyCode, event);
    }

	private void PromptSave() 
	{
		PromptDialog pr = new PromptDialog(this, this, 
				getString(R.string.lblSavePrompt), "");
		pr.show();		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Every touch, including one outside the window, is reported as not handled.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			return false;
		}

	    return false; 
	}

	@Override
	public void yesReaction() {
		// The activity closes only if the save succeeds; a rejected entry keeps the form open with
		// its error toast.
		saveImplementation(true);
	}

	@Override
	public void noReaction() {
		// Declining discards the entry and closes the activity without saving.
		finish();
	}
}
