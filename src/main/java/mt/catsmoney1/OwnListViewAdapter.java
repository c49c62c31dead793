package mt.catsmoney1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter over the list passed in, kept by reference rather than copied, so later changes to that
 * list show up in the rows.
 */
public class OwnListViewAdapter extends BaseAdapter{
	
	// parent context
	Context parent_ctx;
	
	// content
	ArrayList<OwnListViewContent> pObjects;
	
	// inflater
	LayoutInflater lInflater; 
	
	OwnListViewAdapter (Context context,ArrayList<OwnListViewContent> cont) {
		// set fields defined above
		parent_ctx=context;
		pObjects=cont;
		lInflater=(LayoutInflater)parent_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// returns the amount of list rows
	@Override
	public int getCount() {
		return pObjects.size();
	}

	// returns the content for row with defined position
	@Override
	public Object getItem(int position) {
		return pObjects.get(position);
	}

	// return position of row
	@Override
	public long getItemId(int position) {
		// The row id is just the position. For the database index of a row use getItemDBIndex.
		return position;
	}
	
	// fill row with data
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		OwnListViewContent f=getContent(position);
		
		// Only a null convertView is inflated. A recycled row keeps its old background, so the
		// background is set again on every call.
		if(view==null)
			view=lInflater.inflate(R.layout.statistic_item, parent, false);
		
		LinearLayout statLayout=(LinearLayout) view.findViewById(R.id.m_layout_stat);
		// Show type 0 gets listview_border; every other value gets income_border.
		if(f.getnShowType()==0)
			statLayout.setBackgroundResource(R.drawable.listview_border);
		else
			statLayout.setBackgroundResource(R.drawable.income_border);
		((TextView) view.findViewById(R.id.txtItemName)).setText(f.getsTextmessage1());
		((TextView) view.findViewById(R.id.txtItemValue)).setText(f.getsTextmessage2());
		
		return view;
	}
	
	// return position of row in DB table
	public int getItemDBIndex ( int nPosition ) {
		OwnListViewContent o=getContent(nPosition);
		
		return o.getnPositionDBNdx();
	}

	// get content for item with defined position
	OwnListViewContent getContent ( int position ) {
		OwnListViewContent o=(OwnListViewContent)getItem(position);
		return o;
	}
}
