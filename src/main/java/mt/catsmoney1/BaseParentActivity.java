/*
 * Shared base for the main screens: it inflates a layout, keeps the sheet views and tab buttons,
 * and shows the sheet chosen by the shared gShowStatus, kept inside the inclusive range
 * nSheetFirst..nSheetLast. RestartActivity hides every sheet and resets every icon, then shows and
 * highlights the chosen one and sets the title. onPostResume reacts to the g_nExpand flag by
 * restarting or by refilling the lists. Leaving goes Back, then PromptDialog, then yesReaction,
 * then finishImplement; for an online primary user this asks the server over a URL thread, and an
 * OK reply exports both databases on a background thread.
 */
package mt.catsmoney1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mt.catsmoney1.interfaces.Promptable;
import mt.catsmoney1.layouts.ChargesLayout;
import mt.catsmoney1.layouts.HistoryLayout;
import mt.catsmoney1.layouts.IncomeLayout;
import mt.catsmoney1.layouts.SettingsLayout;
import mt.catsmoney1.layouts.StatLayout;
import mt.catsmoney1.standard.PromptDialog;
import mt.catsmoney1.url.URLLauncherActivity;
import mt.catsmoney1.url.UrlRunnable;

public class BaseParentActivity extends CommonActivity implements View.OnClickListener, UrlRunnable, Promptable {

	/**
	 * Script name appended to the server base path in finishImplement.
	 */
	private static final String sURLUpdatePrimaryChecker="cm_is_primary_user.php";
	
	// Дочерние компоненты
	protected ImageView imCharges;
	protected ImageView imIncome;
	protected ImageView imStat;
	protected ImageView imHistory;
	protected ImageView imSet;
	protected ChargesLayout ltTransactionLayoutMinus;
	protected IncomeLayout ltTransactionLayoutPlus;
	protected StatLayout ltStatLayout;
	protected SettingsLayout ltSettLayout;
	protected HistoryLayout ltHistoryLayout;
	/**
	 * Inclusive bounds of the statuses this screen can show; changeStatus wraps inside them.
	 */
	protected int nSheetFirst;
	protected int nSheetLast;
	public RelativeLayout mainLayout;


	/**
	 * Subclasses call this from their own onCreate before any other view access; first and last
	 * set the sheet range.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutID, int first, int last) {

		super.onCreate(savedInstanceState);
		
		setContentView(layoutID);
		
		mainLayout = (RelativeLayout) findViewById(R.id.m_mainLayout);
		
		// поиск компонентов
		ltStatLayout = (StatLayout) findViewById(R.id.m_stat_layout);
		ltSettLayout = (SettingsLayout) findViewById(R.id.m_set_layout);
		ltHistoryLayout = (HistoryLayout) findViewById(R.id.m_set_history);

	    imStat = (ImageView)findViewById(R.id.m_StatIm);
	    imHistory= (ImageView)findViewById(R.id.m_allhistory);
	    imSet= (ImageView)findViewById(R.id.m_setIm);

		imStat.setOnClickListener(this);
		imSet.setOnClickListener(this);
		imHistory.setOnClickListener(this);
		
		nSheetFirst=first;
		nSheetLast=last;
		// Clamps a status outside this screen's range to the first sheet, so that RestartActivity
		// shows one of this screen's own sheets.
		if(gShowStatus<nSheetFirst || gShowStatus>nSheetLast) gShowStatus=nSheetFirst;
		
	}
	
	// обновить заголовок приложения
	public void updateApplicationTitle(String txt){
		
		this.setTitle(txt);
		
	}

	// нажатие на кнопку Back и появление диалога подтверждения выхода
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the activity is not closed directly and the exit
		// goes through the prompt instead.
		switch(keyCode) {

		case KeyEvent.KEYCODE_BACK:
			finishPrompt();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	// Диалоговое окно подтверждения выхода
	public void finishPrompt(){

		// This activity is both the context and the Promptable, so the dialog answers through
		// yesReaction or noReaction.
		PromptDialog pr = new PromptDialog(this,this,"", getString(R.string.txtShutDown));
		pr.show();

	}

	public void RestartActivity(){

		
		// The charges and income views are only set in BaseActivity; in BaseSecondaryActivity they
		// stay null, and the caught exception lets the reset continue.
		try{
			ltTransactionLayoutMinus.setVisibility(View.INVISIBLE);
		}catch(Throwable th){
			
		}
		
		try{
			ltTransactionLayoutPlus.setVisibility(View.INVISIBLE);
		}catch(Throwable th){
			
		}
		
		try{
			imCharges.setBackgroundResource(R.drawable.m_charges);
		}catch(Throwable th){
			
		}
	    try{
	    	imIncome.setBackgroundResource(R.drawable.m_income);
	    }catch(Throwable th){
			
		}
		// Every sheet is hidden and every icon reset before the branch below, so at most one sheet
		// is visible and highlighted afterwards.
		ltStatLayout.setVisibility(View.INVISIBLE);
		ltSettLayout.setVisibility(View.INVISIBLE);
		ltHistoryLayout.setVisibility(View.INVISIBLE);

		imStat.setBackgroundResource(R.drawable.m_stat);
		imHistory.setBackgroundResource(R.drawable.m_history);
		imSet.setBackgroundResource(R.drawable.m_settings);

		if(gShowStatus==CHARGES_STATUS){

			imCharges.setBackgroundResource(R.drawable.m_charges_act);
			ltTransactionLayoutMinus.setVisibility(View.VISIBLE);
			updateApplicationTitle(getString(R.string.txtCharges));

		}else if(gShowStatus==INCOME_STATUS){

			imIncome.setBackgroundResource(R.drawable.m_income_act);
			ltTransactionLayoutPlus.setVisibility(View.VISIBLE);
			updateApplicationTitle(getString(R.string.txtIncomes)); 

		}else if(gShowStatus==STATISTIC_STATUS){

			imStat.setBackgroundResource(R.drawable.m_stat_act);
			ltStatLayout.setVisibility(View.VISIBLE);
			updateApplicationTitle(getString(R.string.txtStatistics)); 

		}else if(gShowStatus==HISTORY_STATUS){

			imHistory.setBackgroundResource(R.drawable.m_history_act);
			ltHistoryLayout.setVisibility(View.VISIBLE);
			updateApplicationTitle(getString(R.string.txtHistory));

		}else if(gShowStatus==SETTING_STATUS){

			imSet.setBackgroundResource(R.drawable.m_settings_act);
			ltSettLayout.setVisibility(View.VISIBLE);
			updateApplicationTitle(getString(R.string.txtSettings));

		}

	}
	
	/**
	 * Moves gShowStatus one step and wraps at the range ends; with bounds 2..4, for example,
	 * increasing from 4 gives 5 and then 2, and decreasing from 2 gives 1 and then 4.
	 */
	protected void changeStatus(boolean flagIncrease){
		
		if(flagIncrease){
			
			gShowStatus++;
			if(gShowStatus>nSheetLast) gShowStatus=nSheetFirst;
			
		}else{
			
			gShowStatus--;
			if(gShowStatus<nSheetFirst) gShowStatus=nSheetLast; 
			
		}
		
	}
	
	
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.m_StatIm:

			gShowStatus=STATISTIC_STATUS;
			RestartActivity();

			break;

		case R.id.m_allhistory:

			gShowStatus=HISTORY_STATUS;
			RestartActivity();

			break;

		case R.id.m_setIm:

			gShowStatus=SETTING_STATUS;
			RestartActivity();

			break;

		}
	}
	
	
	/**
	 * g_nExpand is a pending-action flag read when the screen comes back to the foreground: -1
	 * means nothing to do, -3 and -4 restart, and any other value refreshes the lists.
	 */
	protected void onPostResume(){

		if(g_nExpand==-3){ // рестарт
			
			StartMainIntent();
			finish();
			g_nExpand =-1;
			
		}else if(g_nExpand==-4){ // рестарт
			
			//  Вот таким моно перезапускать
			g_nExpand =-1;
			// Relaunches the app from its launcher intent; FLAG_ACTIVITY_CLEAR_TOP clears the
			// activities above it, and the flag was reset just before.
			Intent i = getBaseContext().getPackageManager()
			        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			
		}else{

			if(g_nExpand!=-1){

				// Only the visible transaction list gets the changed value; on the history sheet
				// both lists are refilled with -1.
				if(gShowStatus==CHARGES_STATUS){ // расходы

					ltTransactionLayoutMinus.refillAfterChanging(g_nExpand);
					

				}else if(gShowStatus==INCOME_STATUS){ // поступления

					ltTransactionLayoutPlus.refillAfterChanging(g_nExpand);
					

				}else if(gShowStatus==HISTORY_STATUS){ // история
					
					ltTransactionLayoutMinus.refillAfterChanging(-1);
					ltTransactionLayoutPlus.refillAfterChanging(-1);

				}

				ltStatLayout.PrepareStartStatisticAdapter();
				ltHistoryLayout.FillHistoryAdapter();
				
				

				// Reset so the refresh runs once per change, and the counter records that the data
				// changed.
				g_nExpand =-1;
				ngGlobalDBChanges++;

			}

		}

		super.onPostResume();

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		boolean bFlag = true;
		switch(item.getItemId()){
			
		case R.id.m_showstat:
			
			UserInfoDialog ui = new UserInfoDialog(this);
			ui.show();
		
			break;
		case R.id.m_mainmen: // открыть основное меню

			MenuDialog pr = new MenuDialog(this);
			pr.show();

			break;

		default: 

			bFlag = super.onOptionsItemSelected(item);
		}

		return(bFlag);  
	}
	

	public void finishImplement(){

		
		hRelationHash=null;
		// Closes at once when there is no user name, for a secondary user, or when offline;
		// otherwise the server is asked first and its reply arrives in afterUrlReaction.
		if(gpMainSettings.getsGlobalUser().length()==0 || gpMainSettings.isbSecondaryUser() || !bInternetConn){
			
			finish();

		}else{
			
            // User name and Android ID are URL-encoded so that special characters cannot break the
            // query string.
            String sUrl = "http://money-sync.example/CatsMoney/php/"+sURLUpdatePrimaryChecker+"?us="
            			+Uri.encode(gpMainSettings.getsGlobalUser())+"&android_id="+Uri.encode(gpMainSettings.getsAndroidID());
            URLLauncherActivity cua = new URLLauncherActivity(this, sUrl);
            cua.startURLThread();
					
		}
		

	}
	
	// вывод меню в меню
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.common_activity_act, menu);
		// The first menu item carries the status icon: no user gives b_status_1, a user who is
		// offline gets b_status_2, and a user who is online gets b_status_3.
		MenuItem statusItem = menu.getItem(0);

		// значок статуса меню
		if(gpMainSettings.getsGlobalUser().length()==0)
			statusItem.setIcon(R.drawable.b_status_1);
		else
			if(!bInternetConn)
				statusItem.setIcon(R.drawable.b_status_2);
			else
				statusItem.setIcon(R.drawable.b_status_3);


		return super.onCreateOptionsMenu(menu);
	}


	// реакция на ступивший из интернета ответ
	@Override
	public void afterUrlReaction(String out, boolean status) {

		// Any reply containing OK starts the export; other replies do nothing.
		if(out.indexOf("OK")!=-1){
			// можно завершать работу
			finishThread();

		}

	}

	@Override
	public void yesReaction() {

		// finish() follows straight away; the server reply is handled later in afterUrlReaction.
		finishImplement();
		
		finish();
		
	}

	@Override
	public void noReaction() {
		
		
	}
	
	// Экспорт базы данных
	private void finishThread(){

		// Both exports run off the UI thread, in order; any Throwable is only printed, so a failed
		// first export also skips the second.
		Thread th = new Thread(new Runnable() {
			public void run() {

				try {
					
					exportDBImplementation(DB_NAME);
					exportDBImplementation(DB_STNAME);
					

				} catch (Throwable e) {

					e.printStackTrace();

				}

			}
		});

		th.start();

	}



	
}
