/*
 * Shows income and expense totals per category for a chosen year, quarter or month, and lets the
 * user drill down from categories to subcategories to single records. The year and period spinners
 * set lStartDate and lEndDate through setTimeIntervals. PrepareStartStatisticAdapter then rebuilds
 * the top-level list from the statistics database. Each sum adds the user's own database to every
 * linked user's database whose relation status is 2. Clicking a row calls ItemStatClickReaction
 * for the next level down or opens record details, and the subtitle bar steps back up. The three
 * chart icons build bitmap primitive tables and hand them to ActivityAnalize.
 */
package mt.catsmoney1.layouts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import mt.catsmoney1.ActivityStatInfo;
import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.R;
import mt.catsmoney1.RelationInfo;
import mt.catsmoney1.graphics.ActivityAnalize;
import mt.catsmoney1.graphics.BarDetailsPrimitives;
import mt.catsmoney1.graphics.BarQuPerMonPrimitives;
import mt.catsmoney1.graphics.BarYearPerQuPrimitives;
import mt.catsmoney1.graphics.BitmapPrimitives;
import mt.catsmoney1.graphics.LinearYearPrimitives;
import mt.catsmoney1.graphics.PieCommonPrimitives;
import mt.catsmoney1.standard.Logger;

public class StatLayout extends StatAnalizeParent implements View.OnClickListener {
	boolean bStart=false;

	protected ListView lvList;
	protected TextView SuBTitleName, SuBTitleValue;
	protected TextView plusResult, minusResult;
	protected Spinner spYears,spMonths;
	protected LinearLayout lSubTittle;

	/**
	 * The row whose children are shown now, and the row one level above it, so the subtitle bar
	 * can step back exactly one level.
	 */
	NameValueListViewContent pCurrentViewContent=null;
	NameValueListViewContent pPreviosViewContent=null;

	/**
	 * Spinner positions handled last; the selection listeners compare against these so a repeated
	 * or programmatic selection of the same position does not rebuild the list.
	 */
	private int nPosYear = 0, nPosMon = 0;
	/**
	 * Label of the selected year, used in chart titles, for bar chart year numbers and, when
	 * non-empty, to turn on date filtering of single records.
	 */
	private String sShowYear="";
	public NameValueListViewAdapter lvStatAdapter=null;
	LayoutInflater mInflater;
	public String sPrevParent;

	/**
	 * Period labels from resources: entry 0 is the whole year, the next four are quarters (their
	 * labels start with 1 to 4), and entries from position 5 on are months.
	 */
	public String[] s_month;

	private ImageView iLinear,iBar,iPie;

	public StatLayout(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);

		// init is skipped in the layout editor because it inflates views and queries the
		// databases.
		if (!this.isInEditMode()) init();
	}

	public StatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);

		if (!this.isInEditMode()) init();
	}

	public StatLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);
		if (!this.isInEditMode()) init();
	}

	private void fillChooseLayout(View v) {
		plusResult=(TextView)v.findViewById(R.id.m_PlusRes);
		minusResult=(TextView)v.findViewById(R.id.m_MinusRes);
		lSubTittle=(LinearLayout)v.findViewById(R.id.m_subtextlayout);
		SuBTitleName=(TextView)v.findViewById(R.id.m_activeSubTitle);
		SuBTitleValue=(TextView)v.findViewById(R.id.m_activeMoneyTitle);
		lSubTittle.setOnClickListener(this);

		lvList=(ListView)v.findViewById(R.id.m_liststat);

		lvList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// Rows with main index "-1" are single records built by FillDownStartAdapter; every other
		// row is a category or subcategory that drills down.
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(lvStatAdapter!=null) {
					NameValueListViewContent content=lvStatAdapter.getContent(position);
					// Leaf entries open the record details, others drill down
					if(content.getnMainTableNDX().compareTo("-1")==0) {
						Intent intent = new Intent(pContext, ActivityStatInfo.class);
						intent.putExtra("child_ndx", content.getnDetTableID());
						intent.putExtra("delete_enable", false);
						intent.putExtra("owner_db", content.getsOwner());
						pContext.startActivity(intent);
					}else
						ItemStatClickReaction(content);
				}
			}
		});

		spYears = (Spinner) v.findViewById(R.id.m_sp_yearMain);
		spMonths = (Spinner) v.findViewById(R.id.m_sp_monthMain);

		// Position 1 is the first concrete year; position 0 stands for all years (see
		// setTimeIntervals).
		updateYearsAdapter(1);

		ArrayAdapter<String> adapter = new ArrayAdapter<String> (pContext, R.layout.spinner_item_m,this.s_month);
		spMonths.setAdapter(adapter);
		spMonths.setSelection(0);

        spYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // PrepareStartStatisticAdapter resets nPosYear itself and re-selects the spinner,
                // so this guard stops the resulting selection event from rebuilding the list a
                // second time.
                if(nPosYear!=position) {
					PrepareStartStatisticAdapter();
					nPosYear=position;
					sShowYear = spYears.getSelectedItem().toString();
				}
            }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		spMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(nPosMon!=position) {
					PrepareStartStatisticAdapter();
					nPosMon=position;
				}
            }
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Replaces the year list with a fresh fillYearsArray result and selects sel. Callers that want
	 * to keep the user's choice must read the old position before calling this.
	 */
	private void updateYearsAdapter(int sel) {
		spYears.setAdapter(null);
		ArrayAdapter<String> adapter =  new ArrayAdapter<String> (pContext, R.layout.spinner_item,fillYearsArray());
		spYears.setAdapter(adapter);
		spYears.setSelection(sel);
	}

	/**
	 * Month labels must be loaded before fillChooseLayout, which builds the period spinner's
	 * adapter from s_month; the first statistics pass runs only after all views and listeners are
	 * bound.
	 */
	public void init() {
		s_month=pContext.getResources().getStringArray(R.array.timeLongUnitList);
		View v= mInflater.inflate(R.layout.stat, this, true);
		fillChooseLayout(v);
		iLinear=(ImageView)v.findViewById(R.id.m_imGLinear);
		iBar=(ImageView)v.findViewById(R.id.m_imGBar);
		iPie=(ImageView)v.findViewById(R.id.m_imGPie);

		iLinear.setOnClickListener(this);
		iBar.setOnClickListener(this);
		iPie.setOnClickListener(this);

		PrepareStartStatisticAdapter();

	}

	/**
	 * Derives the half-open range [lStartDate, lEndDate) from the spinners; date strings are built
	 * as day/month/year before CommonActivity.date2Millisec converts them.
	 */
	private void setTimeIntervals() {
		// All years: the range runs from January 1 of the last listed year to January 1 of the
		// year after item 1. For example, with item 1 being Y and the last item Z, it covers
		// 01/01/Z up to 01/01/(Y+1). The period spinner is hidden because it does not apply.
		if (spYears.getSelectedItemPosition() == 0) {
			spMonths.setVisibility(View.INVISIBLE);
			String sFirstDate = "01/01/" + spYears.getItemAtPosition(spYears.getCount() - 1).toString();
			String sSecondDate = "01/01/" + Integer.valueOf(Integer.valueOf(spYears.getItemAtPosition(1).toString()) + 1).toString();
			lStartDate = CommonActivity.date2Millisec(sFirstDate);
			lEndDate = CommonActivity.date2Millisec(sSecondDate);
		} else {
			spMonths.setVisibility(View.VISIBLE);
			String sYear = spYears.getSelectedItem().toString();
			String sMonth = spMonths.getSelectedItem().toString();
			String sFirstDate, sSecondDate;
			// Whole year: the end is January 1 of the next year, e.g. year Y gives 01/01/Y to
			// 01/01/(Y+1).
			if (spMonths.getSelectedItemPosition() == 0) {
				sFirstDate = "01/01/" + sYear;
				sSecondDate = String.format(Locale.ROOT, "01/01/%s", Integer.valueOf(Integer.valueOf(sYear) + 1));
			} else if (sMonth.startsWith("1")) {
				sFirstDate = "01/01/" + sYear;
				sSecondDate = "01/04/" + sYear;
			} else if (sMonth.startsWith("2")) {
				sFirstDate = "01/04/" + sYear;
				sSecondDate = "01/07/" + sYear;
			} else if (sMonth.startsWith("3")) {
				sFirstDate = "01/07/" + sYear;
				sSecondDate = "01/10/" + sYear;
			} else if (sMonth.startsWith("4")) {
				sFirstDate = "01/10/" + sYear;
				sSecondDate = String.format(Locale.ROOT, "01/01/%s", Integer.valueOf(Integer.valueOf(sYear) + 1));
			} else {
				// Single month: entries after the four quarters map to months 1..12
				int nStartMonth = spMonths.getSelectedItemPosition() - 4;
				int nEndMonth = nStartMonth + 1;
				sFirstDate = String.format(Locale.ROOT, "01/%02d/%s", nStartMonth, sYear);
				if (nEndMonth < 13)
					sSecondDate = String.format(Locale.ROOT, "01/%02d/%s", nEndMonth, sYear);
				else
					sSecondDate = String.format(Locale.ROOT, "01/01/%s", Integer.valueOf(Integer.valueOf(sYear) + 1));
			}
			lStartDate = CommonActivity.date2Millisec(sFirstDate);
			lEndDate = CommonActivity.date2Millisec(sSecondDate);
		}
	}
	
	public ListView getListView() {
		return lvList;
	}

	/**
	 * Appends one row per category of sMainTable, with the value summed over the user's own
	 * database plus every linked database with relation status 2. Rows carry detail id -1, which
	 * ItemStatClickReaction reads as top level, and an empty owner. sDetTable is not used in the
	 * body.
	 */
	private void FillStartAdapter(String sMainTable, ArrayList<NameValueListViewContent> lvContent, String sDetTable, int nShowType) {
		SQLiteDatabase dbSql = null;
		DBMainHelper dbHelper = null;
		try {
			dbHelper = new DBMainHelper(pContext, CommonActivity.DB_STNAME, null, CommonActivity.DB_STVERSION);
			dbSql = dbHelper.getWritableDatabase();

			String sQue = "SELECT ndx,name FROM " + sMainTable;
			Cursor cursor = dbSql.rawQuery(sQue, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String sNdx = cursor.getString(0);
					String sName = cursor.getString(1);
					double dsum = GetSummaryForType2(sNdx, nShowType, CommonActivity.DB_NAME);
					for (int i = 0; i < CommonActivity.hRelationHash.size(); i++) {
						RelationInfo r = CommonActivity.hRelationHash.get(i);
						if (r.getStatus() == 2) {
							dsum += GetSummaryForType2(sNdx, nShowType, CommonActivity.DB_NAME + "_" + r.getsConnectUser());
						}
					}

					// Amounts are stored in hundredths and shown rounded to whole units, e.g.
					// 12345 becomes "123".
					String sum = String.format(Locale.ROOT, "%.0f", dsum / 100.0);
					NameValueListViewContent content = new NameValueListViewContent(sName, sum, sNdx, -1, nShowType, lvContent.size(), null, null, null, "");
					lvContent.add(content);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Throwable e) {
			// Any failure is only logged; the rows added so far stay in lvContent, and the finally
			// block still closes the database and helper.
			Logger.showMessage("Error: " + e.toString());
		} finally {
			if (dbSql != null) {
				dbSql.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Rebuilds the top-level list and totals. It is called at start, on spinner changes and from
	 * the subtitle bar, so it also clears any drill-down state.
	 */
	public void PrepareStartStatisticAdapter() {

		// The old position and count are read before the year list is replaced, so the choice can
		// be restored afterwards.
		int nPrevYear	=	spYears.getSelectedItemPosition();
		int nPrevMaxYear=	spYears.getCount();
		updateYearsAdapter(1);
		// If the list shrank, the old position is kept when still valid; otherwise it falls back
		// to the first year and the whole-year period. If the list grew, the first year is
		// selected. If the size is unchanged, the old position is kept.
		if(spYears.getCount()<nPrevMaxYear)
			if(nPrevYear<spYears.getCount())
				spYears.setSelection(nPrevYear);
			else{
				spYears.setSelection(1);
				spMonths.setSelection(0);
			}
		else
			if(spYears.getCount()>nPrevMaxYear)
				spYears.setSelection(1);
			else
				spYears.setSelection(nPrevYear);


		// Snapshot the positions now in effect so the selection listeners ignore the events caused
		// by the setSelection calls above.
		nPosYear = spYears.getSelectedItemPosition();
		nPosMon = spMonths.getSelectedItemPosition();
		sShowYear = spYears.getSelectedItem().toString();

		resetSubtitle();

		// Totals are zeroed before the two fill passes, then displayed after them.
		nMinusResult=nPlusResult=0;
		setTimeIntervals();
		ArrayList<NameValueListViewContent> lvContent=new ArrayList<NameValueListViewContent>();
		// Expenses (show type 0) go into the list first and incomes (show type 1) after them, in
		// one shared list.
		FillStartAdapter(CommonActivity.DB_ST_TABLE_MAIN_EXPEND, lvContent, CommonActivity.DB_ST_TABLE_DET_EXPEND, 0);
		FillStartAdapter(CommonActivity.DB_ST_TABLE_MAIN_INCOME, lvContent, CommonActivity.DB_ST_TABLE_DET_INCOME, 1);

		lvStatAdapter=new NameValueListViewAdapter(pContext, lvContent);
		lvList.setAdapter(lvStatAdapter);

		plusResult.setText(String.format(Locale.ROOT, "%.0f",nPlusResult/100.0));
		minusResult.setText(String.format(Locale.ROOT,"%.0f",nMinusResult/100.0));
		// The linear chart is offered only for all years or a whole year, not for a quarter or a
		// month.
		if(spYears.getSelectedItemPosition()==0 || spMonths.getSelectedItemPosition()==0)
			iLinear.setVisibility(View.VISIBLE);
		else
			iLinear.setVisibility(View.INVISIBLE);
	}

	/**
	 * Drops both drill-down levels and restores the neutral subtitle, so a click on the subtitle
	 * does nothing until a row is chosen again.
	 */
	private void resetSubtitle(){
		pCurrentViewContent=null;
		pPreviosViewContent=null;
		lSubTittle.setBackgroundColor(getResources().getColor(R.color.llNewtralColor2));
		SuBTitleName.setText(getResources().getString(R.string.txtStatSubtile));
		SuBTitleValue.setText("");
	}

	/**
	 * Only one previous level is kept: stepping back twice from the record level does not reach
	 * the top list.
	 */
	private void ItemStatClickReaction(NameValueListViewContent content) {

		pPreviosViewContent=pCurrentViewContent;
		pCurrentViewContent=content;

		ArrayList<NameValueListViewContent> lvContent=new ArrayList<NameValueListViewContent>();
		// Top-level category: built-in subcategories (summed across all databases) are listed
		// first. User-defined subcategories follow, read separately from the user's own statistics
		// database (owner tag "###") and from each linked user's (owner tag = that user).
		if(content.getnDetTableID()==-1) {
			SuBTitleName.setText(pCurrentViewContent.getsName());
			SuBTitleValue.setText(pCurrentViewContent.getsValue());
			FillSubStartAdapter(content.getnShowType(), content.getnMainTableNDX(), lvContent);
			FillUserDefinedProps(content.getnShowType(), content.getnMainTableNDX(), lvContent, CommonActivity.DB_STNAME, CommonActivity.DB_NAME, "###");
			for (int i = 0; i < CommonActivity.hRelationHash.size(); i++) {
				RelationInfo r = CommonActivity.hRelationHash.get(i);
				if (r.getStatus() == 2) {
					FillUserDefinedProps(content.getnShowType(), content.getnMainTableNDX(), lvContent, CommonActivity.DB_STNAME + "_" + r.getsConnectUser(), CommonActivity.DB_NAME + "_" + r.getsConnectUser(), r.getsConnectUser());
				}
			}
		}else if(content.getnMainTableNDX().compareTo("-1")!=0){
			Logger.showMessageT("HERE " + content.getsOwner() + " ", content.getnDetTableID());
			SuBTitleName.setText(SuBTitleName.getText()+" -> "+pCurrentViewContent.getsName());
			SuBTitleValue.setText(pCurrentViewContent.getsValue());
			// Each record row keeps the owner it came from: "" for the own database, the linked
			// user's name otherwise. The click handler sends it as owner_db when opening details.
			if(content.getsOwner().compareTo("###")==0)
				FillDownStartAdapter(content.getnShowType(), content.getnDetTableID(), lvContent, "", CommonActivity.DB_NAME);
			else if(content.getsOwner().compareTo("")==0) {
				FillDownStartAdapter(content.getnShowType(), content.getnDetTableID(), lvContent, "", CommonActivity.DB_NAME);
				for (int i = 0; i < CommonActivity.hRelationHash.size(); i++) {
					RelationInfo r = CommonActivity.hRelationHash.get(i);
					if (r.getStatus() == 2) {
						FillDownStartAdapter(content.getnShowType(), content.getnDetTableID(), lvContent, r.getsConnectUser(), CommonActivity.DB_NAME + "_" + r.getsConnectUser());
					}
				}
			}else
				FillDownStartAdapter(content.getnShowType(), content.getnDetTableID(), lvContent, content.getsOwner(), CommonActivity.DB_NAME + "_" + content.getsOwner());

		}

		lvStatAdapter=new NameValueListViewAdapter(pContext,lvContent);
		lvList.setAdapter(lvStatAdapter);
	}

	/**
	 * Lists single records of subcategory nTableId from database sOwnerDB, newest first and then
	 * by name. Rows get main index "-1" so the click handler treats them as leaves.
	 */
	private void FillDownStartAdapter(int nShowType, int nTableId, ArrayList<NameValueListViewContent> lvContent, String sOwner, String sOwnerDB) {
		if(pCurrentViewContent.getnShowType()==0)
			lSubTittle.setBackgroundColor(getResources().getColor(R.color.llChargesColor4));
		else
			lSubTittle.setBackgroundColor(getResources().getColor(R.color.llIncomeColor4));

		DBMainHelper dbHelper=new DBMainHelper(pContext, sOwnerDB,null,CommonActivity.DB_VERSION);
		SQLiteDatabase dbSql=dbHelper.getWritableDatabase();
		String dateWhere="";
		// The date filter is applied only when a year label exists; the range is half-open,
		// matching setTimeIntervals.
		if(sShowYear.length()>0) {
			dateWhere = " and insertdate>=" +  ((Long) lStartDate).toString()+
					" and insertdate<" + ((Long)lEndDate).toString();
		}
		String sQue="SELECT amount,price,name,_id,barcode,insertdate FROM mon_summary1 WHERE det_tablenameID="+Integer.valueOf(nTableId).toString()+" and income_expend="+Integer.valueOf(nShowType).toString()+dateWhere+" ORDER BY insertdate DESC,name ASC";
		Cursor cursor=dbSql.rawQuery(sQue,null);
		if(cursor!=null && cursor.getCount()>0) {
			cursor.moveToFirst();
			do{
				int amount=cursor.getInt(0);
				int price=cursor.getInt(1);
				String sName=cursor.getString(2);
				int id=cursor.getInt(3);
				// Record value is amount times unit price in hundredths, e.g. amount 3 and price
				// 250 give "7.50" and "2.50x3".
				String sum=String.format(Locale.ROOT,"%.2f",(double)amount*price/100.0);
				String am_sum=String.format(Locale.ROOT,"%.2fx%d",(price/100.0),amount);
				String date=CommonActivity.millis2Date(cursor.getLong(5));
				NameValueListViewContent content=new NameValueListViewContent(sName, sum, "-1", id, nShowType, lvContent.size(),cursor.getString(4), am_sum, date, sOwner);
				lvContent.add(content);
			}while (cursor.moveToNext());
		}
		cursor.close();
		if (dbSql != null) {
			dbSql.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * sMainDet names the statistics database that holds the user-defined definitions (builtin=0),
	 * sPets the database the sums are taken from, and sTypeOfColor the owner tag stored in each
	 * row.
	 */
	private void FillUserDefinedProps(int nShowType, String nTableId, ArrayList<NameValueListViewContent> lvContent, String sMainDet, String sPets, String sTypeOfColor){
		String sMainTable;
		// Colour and table follow the clicked row's show type: 0 is expenses, anything else
		// incomes.
		if(pCurrentViewContent.getnShowType()==0) {
			lSubTittle.setBackgroundColor(getResources().getColor(R.color.llChargesColor4));
			sMainTable=CommonActivity.DB_ST_TABLE_DET_EXPEND;
		}else {
			lSubTittle.setBackgroundColor(getResources().getColor(R.color.llIncomeColor4));
			sMainTable=CommonActivity.DB_ST_TABLE_DET_INCOME;
		}
		SQLiteDatabase dbSql=null;
		DBMainHelper dbHelper=null;
		try{
			dbHelper=new DBMainHelper(pContext, sMainDet,null,CommonActivity.DB_STVERSION);
			dbSql=dbHelper.getWritableDatabase();

			String sQue="SELECT _id,name FROM "+sMainTable+" where ndx="+nTableId+" and builtin=0";
			Cursor cursor=dbSql.rawQuery(sQue,null);
			if(cursor!=null && cursor.getCount()>0) {
				cursor.moveToFirst();
				do{
					int id=cursor.getInt(0);
					String sName=cursor.getString(1);
					double dsum=GetSubSummary(nShowType, id, sPets);	

					String sum=String.format(Locale.ROOT,"%.0f",dsum/100.0);
					NameValueListViewContent content = new NameValueListViewContent(sName, sum, nTableId, id, nShowType, lvContent.size(), null, null, null, sTypeOfColor);
					lvContent.add(content);
				}while (cursor.moveToNext());
			}
			cursor.close();
		}catch (Throwable e){
			Logger.showMessage("Error: " + e.toString());
		}finally {
			if (dbSql != null) {
				dbSql.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	
	/**
	 * Built-in subcategories (builtin=1) come from the shared statistics database only, but their
	 * sums add the own database and every linked one with relation status 2, as in
	 * FillStartAdapter.
	 */
	private void FillSubStartAdapter(int nShowType, String nTableId, ArrayList<NameValueListViewContent> lvContent) {
		String sMainTable;
		if(pCurrentViewContent.getnShowType()==0) {
			lSubTittle.setBackgroundColor(getResources().getColor(R.color.llChargesColor4));
			sMainTable=CommonActivity.DB_ST_TABLE_DET_EXPEND;
		}else {
			lSubTittle.setBackgroundColor(getResources().getColor(R.color.llIncomeColor4));
			sMainTable=CommonActivity.DB_ST_TABLE_DET_INCOME;
		}
		SQLiteDatabase dbSql=null;
		DBMainHelper dbHelper=null;
		try{
			dbHelper=new DBMainHelper(pContext, CommonActivity.DB_STNAME,null,CommonActivity.DB_STVERSION);
			dbSql=dbHelper.getWritableDatabase();
			String sQue = "SELECT _id,name FROM " + sMainTable + " where ndx=" + nTableId + " and builtin=1";
			Cursor cursor=dbSql.rawQuery(sQue,null);
			if(cursor!=null && cursor.getCount()>0) {
				cursor.moveToFirst();
				do{
					int id=cursor.getInt(0);
					String sName=cursor.getString(1);
					double dsum=GetSubSummary(nShowType, id, CommonActivity.DB_NAME);	
					for (int i = 0; i < CommonActivity.hRelationHash.size(); i++) {
						RelationInfo r = CommonActivity.hRelationHash.get(i);
						if (r.getStatus() == 2) {
							dsum += GetSubSummary(nShowType, id, CommonActivity.DB_NAME + "_" + r.getsConnectUser());
						}
					}
					String sum=String.format(Locale.ROOT,"%.0f",dsum/100.0);
					NameValueListViewContent content=new NameValueListViewContent(sName, sum, nTableId, id, nShowType,lvContent.size(),null,null,null,"");
					lvContent.add(content);
				}while (cursor.moveToNext());
			}
			cursor.close();
		}catch (Throwable e){
			Logger.showMessage("Error: " + e.toString());
		}finally {
			if (dbSql != null) {
				dbSql.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * The primitive tables are passed through static fields of ActivityAnalize, not intent extras,
	 * so they must be set before startActivity. A later call overwrites them.
	 */
	public void runImagening(Hashtable<Integer, BitmapPrimitives> h,int nResizeType,int nRotateType,String sTitle,boolean bShowSuperMenu, Hashtable<Integer, BitmapPrimitives> hl){
		ActivityAnalize.hStDataHash=h;
		ActivityAnalize.hStLegendHash=hl;
		Intent intent = new Intent(pContext, ActivityAnalize.class);
		intent.putExtra("resizetype", nResizeType);
		intent.putExtra("rotatetype", nRotateType);
		intent.putExtra("g_title", sTitle);
		intent.putExtra("show_fullmenu", bShowSuperMenu);
		pContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Hashtable<Integer, BitmapPrimitives> hStDataHash=null;
		new BitmapPrimitives(pContext,lStartDate,lEndDate);
		// The title is the year label, with the period label added only when a concrete year is
		// chosen.
		String sTitle=sShowYear;
		if(nPosYear!=0)
			sTitle+="->"+s_month[nPosMon];

		switch(v.getId()) {
			case R.id.m_imGLinear:
				LinearShowSwitch(sTitle);
				break;
			case R.id.m_imGBar:
				BarShowSwitch(sTitle);
				break;
			case R.id.m_imGPie:
            // The global graph type has to be set before the pie primitives are built.
            BitmapPrimitives.g_GraphType=BitmapPrimitives.GRAPH_YEAR_PIE;
            PieCommonPrimitives pPiePrimitives=new PieCommonPrimitives(pContext, lStartDate, lEndDate);
            hStDataHash=pPiePrimitives.GetStandardYearPiePrimitives(pContext);
            if(hStDataHash==null){
					Logger.showToast(pContext, "Data not found",Color.WHITE,Color.RED,100,Toast.LENGTH_LONG);
					break;
            }
					runImagening(hStDataHash, ActivityAnalize.FULL_RESIZE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sTitle, false, null);
					break;
			// At the top-category level a subtitle click returns to the full start list; deeper
			// down it re-opens the previous row's contents.
			case R.id.m_subtextlayout:
				if(pCurrentViewContent!=null){
					if(pCurrentViewContent.getnDetTableID()==-1){
						PrepareStartStatisticAdapter();
					}else
						ItemStatClickReaction(pPreviosViewContent);
				}
				break;
			
		}

	}

	/**
	 * All years: one linear chart spans the years of the start and end of the range. A concrete
	 * year: the chart covers that year only. A null result shows a toast instead of opening the
	 * chart screen.
	 */
	private void LinearShowSwitch(String sTitle) {
		Hashtable<Integer, BitmapPrimitives> hStDataHash=new Hashtable<Integer, BitmapPrimitives>();
		LinearYearPrimitives pLinearYearPrimitives;
		BitmapPrimitives.g_GraphType=BitmapPrimitives.GRAPH_YEAR_LINEAR;
		if(nPosYear==0){
			pLinearYearPrimitives=new LinearYearPrimitives(pContext);
			hStDataHash=pLinearYearPrimitives.GetStandardAllLinearPrimitives(pContext, CommonActivity.millis2Year(lStartDate), CommonActivity.millis2Year(lEndDate));
		}else{
			pLinearYearPrimitives=new LinearYearPrimitives(pContext,lStartDate,lEndDate);
			hStDataHash=pLinearYearPrimitives.GetStandardYearLinearPrimitives(pContext, CommonActivity.millis2Year(lStartDate));
		}
		if(hStDataHash==null){
			Logger.showToast(pContext, "Data not found",Color.WHITE,Color.RED,100,Toast.LENGTH_LONG);
		}
		else
			runImagening(hStDataHash, ActivityAnalize.NO_RESIZE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sTitle, false, null);
	}

	/**
	 * Picks the bar chart from the same positions setTimeIntervals uses. A whole year is split per
	 * quarter. Positions 1 to 4 give the months of that quarter, with the position passed as the
	 * quarter number. A single month or all years give the detailed bars with a legend and the
	 * full menu.
	 */
	private void BarShowSwitch(String sTitle){
		Hashtable<Integer, BitmapPrimitives> hStLegendHash;
		Hashtable<Integer, BitmapPrimitives> hStDataHash=new Hashtable<Integer, BitmapPrimitives>();
		boolean bShowMenu;
		hStLegendHash=new Hashtable<Integer, BitmapPrimitives>();
        BarDetailsPrimitives pPrim;
        bShowMenu=false;
					
					if(nPosYear!=0){
						if(nPosMon==0){
							BarYearPerQuPrimitives pPrimitives=new BarYearPerQuPrimitives(pContext,lStartDate,lEndDate);
							hStDataHash=pPrimitives.GetStandardYearPerQuPrimitives(pContext, Integer.valueOf(sShowYear));
						}else if(nPosMon<5) {
							BarQuPerMonPrimitives pQuPrim=new BarQuPerMonPrimitives(pContext, lStartDate,lEndDate);
							hStDataHash=pQuPrim.GetStandardQuPerMonPrimitives(pContext, Integer.valueOf(sShowYear), nPosMon);
						}
						else {
							pPrim=new BarDetailsPrimitives(pContext, lStartDate,lEndDate);
							hStDataHash=pPrim.GetBarDetailsPrimitives(pContext);
							hStLegendHash=pPrim.GetLegendPrimitives(pContext);
							bShowMenu=true;
						}
					}else{
						pPrim=new BarDetailsPrimitives(pContext);
						hStDataHash=pPrim.GetBarDetailsPrimitives(pContext);
						hStLegendHash=pPrim.GetLegendPrimitives(pContext);
						bShowMenu=true;
					}
	
				// Unlike the pie and linear charts, no null check is made here; the tables go
				// straight to runImagening.
				runImagening(hStDataHash, ActivityAnalize.NO_RESIZE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,sTitle, bShowMenu, hStLegendHash);
	}

}
