/*
 * Shows an expandable list of groups from one SQLite table, each holding the rows of a second
 * table whose ndx column matches the group's ndx, plus a hidden form for adding a child.
 * initParent must run first: it stores the table-name source, inflates the views and builds the
 * list. PrepareAdapter reopens the database on every refresh and rebuilds the groups and one flat
 * child list. Callers that want a group reopened set nLocalExpand before the rebuild and reset it
 * to -1 after. Tapping a child starts ActivityMoney, and Save inserts a child under the parent
 * picked by AddItemImplementation.
 */
package mt.catsmoney1.layouts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mt.catsmoney1.ActivityMoney;
import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;
import mt.catsmoney1.StandardDBHelper;
import mt.catsmoney1.standard.ActivityMessageOK;
import mt.catsmoney1.standard.Logger;

public class TransactionLayout extends RelativeLayout implements View.OnClickListener
{
	private ExpandableListView lvExpList;
	
	private LinearLayout lAddLayout;
	private Button bSave, bCancel;
	private TextView tParentText;
	private EditText tNewItem;
		
	/**
	 * PrepareAdapterPlus reads these by position: index 0 is the group's ndx and index 1 its
	 * display name.
	 */
	private final String[] outMainDBFields = 
	{
    	"ndx", 
    	"name"
    };	
    
    /**
     * UpdateChildItem depends on this order: 0 is the child's name, 1 the builtin flag and 2 the
     * contains count.
     */
    private final String[] outDetDBFields = 
	{
    	"name", 
    	"builtin",
    	"contains",
    };
    
    /**
     * Modes for ChangeVisibility; MODE_ADD_COST matches no branch there, so it leaves both panels
     * hidden.
     */
    int MODE_LIST = 0; 
    int MODE_ADD_ITEM = 1;
    int MODE_ADD_COST = 2;
    	
	Context pContext; 
	
	private LayoutInflater mInflater;
	
	private AddCommonInfo pCommonInfo;
	
	private ExpandListViewAdapter lvExpandAdapter = null;
	
	/**
	 * Set by AddItemImplementation, written as the new row's ndx by putValueToDB, and cleared by
	 * resetFields after a successful save.
	 */
	private String sParentAddNdx = "";
	/**
	 * Group position to expand after the next rebuild; -1 means expand none.
	 */
	private int nLocalExpand = -1;
	
	public TransactionLayout(Context context)
	{
        super(context);
        
        pContext = context;
        mInflater = LayoutInflater.from(context);
    }
  
    public TransactionLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        pContext = context;
        mInflater = LayoutInflater.from(context);
    }
    
    public TransactionLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        pContext = context;
        mInflater = LayoutInflater.from(context);
    }
    
    public void ChangeVisibility(int mode)
    {
    	// Both panels are hidden first so that exactly the chosen one is visible afterwards.
    	lvExpList.setVisibility(View.INVISIBLE);
    	lAddLayout.setVisibility(View.INVISIBLE);
    	
    	if (mode == MODE_LIST)
    	{
    		lvExpList.setVisibility(View.VISIBLE);
    	}
    	else
    	if (mode == MODE_ADD_ITEM)
    	{
    		lAddLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    protected void initParent(AddCommonInfo CommonInfo)
    {
    	pCommonInfo = CommonInfo;
    	
    	// The views must exist before PrepareAdapter, which hands the adapter to lvExpList.
    	initPlus();
    	
    	PrepareAdapter();
    }
	
	public void refillAfterChanging(int pos)
	{
		nLocalExpand = pos;
		
		PrepareAdapter();
		
		nLocalExpand = -1;
	}
    
    /**
     * Opens a fresh helper and database on each call. The cursor, database and helper are closed
     * in the finally block even when building fails. An error is only logged, and the list then
     * keeps whatever adapter it had.
     */
    public void PrepareAdapter()
    {
    	ChangeVisibility(MODE_LIST); 
    	
    	StandardDBHelper dbHelper = null;
		SQLiteDatabase dbPrefs = null;
    	Cursor cursor = null;
    	
    	try
    	{
    		dbHelper = new StandardDBHelper(pContext, CommonActivity.DB_STNAME, null, CommonActivity.DB_STVERSION);
      	    
      	    dbPrefs = dbHelper.getWritableDatabase();
      	    
      	    // No selection or order is given, so groups appear in whatever order the table returns
      	    // them.
      	    cursor = dbPrefs.query(pCommonInfo.getsAssotTable(), null, null, null, null, null, null);
      	    
    		PrepareAdapterPlus(cursor, dbPrefs);
    	}
    	catch (Throwable ex)
		{
    		Logger.showMessage("Error: " + ex.toString());
		}
    	finally
    	{
    		if(cursor != null)
    			cursor.close();
    		if (dbPrefs != null)
    			dbPrefs.close();
    		if (dbHelper != null)
    			dbHelper.close();
    	}
    }
    
    void PrepareAdapterPlus(Cursor cursor, SQLiteDatabase dbPrefs)
    {
    	ArrayList<ListViewContent> lvContent = new ArrayList<ListViewContent>();
    	// информация для ExpandlableList
   	    ArrayList<GroupExpandContent> lvExpandContent = new ArrayList<GroupExpandContent>();

   		int idColIndex = cursor.getColumnIndex("_id");
   	
   		int[] nColIndex = new int[outMainDBFields.length];
   		for( int i = 0; i < outMainDBFields.length; i++ )
   			nColIndex[i] = cursor.getColumnIndex(outMainDBFields[i]);

   		// An empty group table still reaches setAdapter below, so the list is cleared rather than
   		// left stale.
   		if(cursor.getCount() != 0)
   		{
   			if(cursor.moveToFirst())
   			{
   				do
   				{
   					String mainNdx = cursor.getString(nColIndex[0]);
   					String mainValue = cursor.getString(nColIndex[1]);
   					
   					// базовый элемент
   					GroupExpandContent currExpand = new GroupExpandContent(mainValue, cursor.getInt(idColIndex));
   					lvExpandContent.add(currExpand);
   					
   					// дочерние элементы
   					String sWhere = "ndx=" + mainNdx;
   					UpdateChildItem(currExpand, lvContent, dbPrefs, sWhere);
   				}
            	while (cursor.moveToNext());
            }
   		}
   		
    	// The adapter gets the groups and the single flat child list that each group indexes into.
    	lvExpandAdapter = new ExpandListViewAdapter(this, lvExpandContent, lvContent, pCommonInfo.getXmlParent(), pCommonInfo.getXmlChild()); 
        lvExpList.setAdapter(lvExpandAdapter);
    	
    	if( nLocalExpand != -1 )
    		lvExpList.expandGroup(nLocalExpand);
    	
    	// After setAdapter only the re-expanded group is open, so no children sit above it and its
    	// group position equals its flat position.
    	lvExpList.setSelectionFromTop(nLocalExpand, 0);
    }
    
    /**
     * Appends this group's children, sorted by name, to the shared flat list. The group records
     * where its run starts and how many children it has.
     */
    void UpdateChildItem(GroupExpandContent parentContent, ArrayList<ListViewContent> childContent, SQLiteDatabase dbPrefs, String sWhere)
    {
    	Cursor cursor = dbPrefs.query(pCommonInfo.getsSecondaryTable(), null, sWhere, null, null, null, "name ASC");
    	
		// The start is taken before appending, so it equals the number of children in earlier
		// groups. For example, groups with 3 and 2 children get starts 0 and 3.
		parentContent.setnStartChildNdx(childContent.size());
    	
		int idColIndex = cursor.getColumnIndex("_id");
   	
   		int[] nColIndex = new int[outDetDBFields.length];
   		for( int i = 0; i < outDetDBFields.length; i++ )
   			nColIndex[i] = cursor.getColumnIndex(outDetDBFields[i]);

   		int bBuilt, bContains;
   		if(cursor.getCount() != 0)
   		{
   			if(cursor.moveToFirst())
   			{
   				do 
   				{
   					String childVal = cursor.getString(nColIndex[0]);
   					bBuilt = cursor.getInt(nColIndex[1]);
   					bContains = cursor.getInt(nColIndex[2]);
   						   				
   					// Only rows with builtin not equal to 1 and contains of 0 or less get the
   					// delete icon; the others get -1 in place of a drawable id.
   					childContent.add(
	    					new ListViewContent(childVal, 
			    							(bContains > 0 || bBuilt == 1) ? -1 : R.drawable.b_delete, 
			    							cursor.getInt(idColIndex)));
	    			
   					parentContent.setnCountChilds(parentContent.getnCountChilds() + 1);
   				}
   				while (cursor.moveToNext());
   			}
   		}

    	if(cursor != null)
			cursor.close();
    }
    
	public void initPlus()
    {
    	// With a root and attachToRoot true, inflate returns the root, so v is this layout and the
    	// lookups search the merged children.
    	View v = mInflater.inflate(R.layout.transaction, this, true);
        
    	
    	lvExpList = (ExpandableListView) v.findViewById(R.id.m_listExpandable);
    	// Single choice means the setItemChecked call in onGroupExpand leaves only one row
    	// checked.
    	lvExpList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        lvExpList.setGroupIndicator(null);
        
        lAddLayout = (LinearLayout) v.findViewById(R.id.m_addLayout);
        
        bSave = (Button) v.findViewById(R.id.m_bSave);
        bCancel = (Button) v.findViewById(R.id.m_bCancel);
        
        bSave.setOnClickListener(this);
        bCancel.setOnClickListener(this);
        
        tParentText = (TextView) v.findViewById(R.id.m_parentText);
        tNewItem = (EditText) v.findViewById(R.id.m_editNewItem);
        
        lvExpList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		    @Override
		    public boolean onChildClick(ExpandableListView l, View v, int nGropNdx, int nChildNdx, long id) {
		    	
		    	if( lvExpandAdapter != null )
        		{
        			GroupExpandContent gp = lvExpandAdapter.getGroupContent(nGropNdx);
        			
                	// Converts the position within the group into a flat-list index. For example,
                	// a group starting at 3 with child 1 gives index 4.
                	ListViewContent p = lvExpandAdapter.getChildContent(nGropNdx, gp.getnStartChildNdx() + nChildNdx);
                	
        			ItemClickReaction(p.getnPositionDBNdx(), nGropNdx);
        		}
		    	
		        // Returning false leaves the click unconsumed, so the list's own handling still
		        // runs.
		        return false; 
		    } 
		});
        
        lvExpList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() { 
			@Override
			public void onGroupExpand(int groupPosition)
			{
				// Scrolls the expanded group to the top and marks it as the single checked item. Both
				// take the group's flat position, which counts the children of open groups above it.
				int nFlat = lvExpList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
				lvExpList.setSelectionFromTop(nFlat, 0);
				lvExpList.setItemChecked(nFlat, true);
			}
		});
        
        nLocalExpand = -1;
    }
	
    //CATCH BY LISTVIEW item data
    protected void ItemClickReaction(int dbindex, int nGropNdx)
   	{
    	   // The lookup gets the group position plus one. This matches AddItemImplementation,
    	   // whose pos is one more than the group it expands.
    	   String[] val = CommonActivity.getNameAndNdxByIndex(pContext, nGropNdx + 1, pCommonInfo.getsAssotTable());
    	   String[] childVal = CommonActivity.getNameAndNdxByIndexForDetails(pContext, dbindex, pCommonInfo.getsSecondaryTable());

           Intent intent = new Intent(pContext, ActivityMoney.class);
           intent.putExtra("child_ndx", dbindex); 
           // parent_ndx comes from the child-row lookup, while parent_name comes from the group
           // lookup.
           intent.putExtra("parent_ndx", childVal[0]);
           intent.putExtra("parent_name", val[1]);
           intent.putExtra("child_name", childVal[1]);
           intent.putExtra("expand_group", nGropNdx);
           intent.putExtra("secondary", pCommonInfo.getsSecondaryTable());
           pContext.startActivity(intent);
       }
   	
   	public boolean isExpanded(int groupPosition)
   	{
   		return lvExpList.isGroupExpanded(groupPosition);
   	}
   	
   	/**
   	 * pos is one more than the group position. The form shows the group's name and remembers its
   	 * ndx, and nLocalExpand becomes pos - 1 so the group reopens after a save.
   	 */
   	public void AddItemImplementation(int pos)
   	{
   		ChangeVisibility(MODE_ADD_ITEM);
   		
   	    String[] val = CommonActivity.getNameAndNdxByIndex(pContext, pos, pCommonInfo.getsAssotTable());

   	    tParentText.setText(val[1]);
   	    
   	    sParentAddNdx = val[0];
   	    nLocalExpand = pos - 1;
   	}
   	
	public void DeleteItemImplementation(String name, int pos)
	{
		StandardDBHelper dbHelper = null;
		SQLiteDatabase dbSql = null;
		
		try
		{
			dbHelper = new StandardDBHelper(pContext, CommonActivity.DB_STNAME, null, CommonActivity.DB_STVERSION);
			dbSql = dbHelper.getWritableDatabase();
	
			// Removes every row with this name in the secondary table, whatever group it belongs
			// to.
			dbSql.delete(pCommonInfo.getsSecondaryTable(), "name=?", new String[] { name });
		} 
		catch (Throwable ex)
		{
			Logger.showMessage("Error: " + ex.toString());
		}
		finally
		{
			if (dbSql != null)
				dbSql.close();
			if (dbHelper != null)
				dbHelper.close();
		}
		
		// The affected group is reopened during the rebuild, then the marker is cleared.
		nLocalExpand = pos - 1;
		PrepareAdapter();
		nLocalExpand = -1;
	}
   	
	//пишем записанный текст в БД
   	private boolean putValueToDB(String val)
   	{  
   		boolean rez = false;
   		if(val.length() == 0)
   		{
   			LocalshowOKMessage(pContext.getResources().getString(R.string.lblEmptyError));
   		}
	    else
    	{
	    	SQLiteDatabase dbSql = null;
	   		StandardDBHelper dbHelper = null;
	   		
	   		long status = -1;

	   		try 
		    {
	   			dbHelper = new StandardDBHelper(pContext, CommonActivity.DB_STNAME, null, CommonActivity.DB_STVERSION);

	   			dbSql = dbHelper.getWritableDatabase();
	   			
	   			ContentValues pContValues = new ContentValues();
	   			// builtin and contains are stored as 0, so a new child always gets the delete icon
	   			// on the next rebuild.
	   			pContValues.put("ndx", sParentAddNdx);
	   			pContValues.put("name", val);
	   			pContValues.put("builtin", Integer.valueOf(0));
	   			pContValues.put("contains", Integer.valueOf(0));
	   			pContValues.put("user", "");

	   			try
	   			{
	   				// insert returns -1 on failure; an exception here is swallowed and leaves
	   				// status at -1 too.
	   				status = dbSql.insert(pCommonInfo.getsSecondaryTable(), null, pContValues);
	   			}
	   			catch (Throwable ex)
	   			{
	   				// a failed insert leaves status at -1
	   			}
	   			finally
	   			{
	   				pContValues.clear();
	   			}
		    }
	   		catch (Throwable ex)
			{
	   			Logger.showMessage("Error: " + ex.toString()); 
			}
	   		finally
		    {
	   			if (dbSql != null)
	   				dbSql.close();
	   			if (dbHelper != null)
	   				dbHelper.close();
		    }
	   		
	   		// Every failure reports a duplicate value, including a database that never opened,
	   		// which is also logged above.
	   		if( status == -1 )
	   		{
	   			LocalshowOKMessage(pContext.getResources().getString(R.string.lblDuplicateValue));
	   		}
	   		else
	   		{
	   			rez = true;
	   		}
    	}
	    
   		return rez;
   	}
   	
   	//DISPLAY OK_MESSAGE
	public void LocalshowOKMessage(String mess)
	{
		Intent okintent = new Intent(pContext, ActivityMessageOK.class);
		okintent.putExtra("OK_Message", mess);
		pContext.startActivity(okintent);
	}
   	   	
   	//--------------- carrying out of clickbutton ----------------------
   	@Override
	public void onClick(View v)
   	{
	 	// The keyboard is hidden before either button acts.
	 	closeKeyword();
		
		switch(v.getId())
		{
		case R.id.m_bCancel: 
			// Cancel returns to the list but keeps the typed text and parent for a later add.
			lvExpList.setVisibility(View.VISIBLE);
			lAddLayout.setVisibility(View.INVISIBLE);
		break;
		
		case R.id.m_bSave:
			String st = tNewItem.getText().toString().trim();
			// On failure the form stays open with its text, so the user can edit and retry.
			if(putValueToDB(st))
			{
				resetFields();
				
				// nLocalExpand still holds pos - 1 from AddItemImplementation, so the parent group
				// reopens with the new child before the marker is reset.
				PrepareAdapter();
				nLocalExpand = -1;
			}
		break;		
		}
   	}
   	
	private void resetFields()
	{
   	   tParentText.setText(""); // поле 1
   	   sParentAddNdx = "";
   	   
   	   tNewItem.setText(""); // поле 2
	}
   	  
   	private void closeKeyword() 
   	{
   	    InputMethodManager inputManager = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
   	    
   	    // The cast requires pContext to be an Activity; any other context throws
   	    // ClassCastException here.
   	    View view = ((Activity)pContext).getCurrentFocus();
   	    
   	    // With nothing focused there is no window token, so the keyboard is left as it is.
   	    if (view != null)
   	    {
   	    	inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
   	    }
   	}
   	
   	public View getListView()
   	{
   		return lvExpList;
   	}
   	
}
