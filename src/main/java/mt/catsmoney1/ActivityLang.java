/*
 * Lists the languages held in the inherited hLangHash as rows with an icon and a name, and pins
 * this window full width to the top, 60 pixels down. PrepareAdapter fills sLangCode in the same
 * order as the adapter rows, so a tapped position maps directly to its language code. Tapping a
 * different language stores it in gpMainSettings, refreshes currLang, reruns
 * languageInitialization, calls SetXMLInfo and sets g_nExpand; every tap then closes the activity.
 */
package mt.catsmoney1;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import mt.catsmoney1.standard.Logger;

public class ActivityLang extends CommonActivity {
	private ListView	listView;
	/**
	 * Language code for each list row, indexed by row position; sized in onCreate and filled by
	 * PrepareAdapter.
	 */
	String			sLangCode[];

	final String ATTRIBUTE_IMAGE = "image";
    final String ATTRIBUTE_TEXT = "text";

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, since the feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lang);
		
		sLangCode = new String[hLangHash.size()];
		listView = (ListView)findViewById(R.id.m_settLangView);
		
		@SuppressWarnings("rawtypes")
		OnItemClickListener itemLstn = new OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            	if(gpMainSettings == null)
            		Logger.showMessage("NULL");
            	Logger.showMessage("LANG " + gpMainSettings.getsGlobalLanguage());
            	// The comparison ignores case, so choosing the current language changes nothing
            	// and only closes the list.
            	if(gpMainSettings.getsGlobalLanguage().compareToIgnoreCase(sLangCode[pos]) != 0){
            		gpMainSettings.setsGlobalLanguage(sLangCode[pos]);
                	currLang = hLangHash.get(gpMainSettings.getsGlobalLanguage());
                	languageInitialization();
                	
                	SetXMLInfo();

                	// Reached only when the language actually changed.
                	g_nExpand = -3;
            	}
            	// Runs whether or not the language changed.
            	finish();
            }
        };
        
        listView.setOnItemClickListener(itemLstn);

        PrepareAdapter();
		
	}

	/**
	 * Walks hLangHash in its enumeration order; ndx keeps each sLangCode entry at the same index
	 * as its row in pLangData.
	 */
	private void PrepareAdapter(){
        ArrayList<Map<String, Object>> pLangData = new ArrayList<Map<String, Object>>(hLangHash.size());
		Map<String, Object> m;
    	String s; Langs l; int ndx = 0;
		Enumeration<String> e = hLangHash.keys();
		while (e.hasMoreElements()){
    		m = new HashMap<String, Object>();
    		s = e.nextElement();
        	l = hLangHash.get(s);
        	sLangCode[ndx] = l.getsLangCode();
        	m.put(ATTRIBUTE_IMAGE, l.getIconId());
        	m.put(ATTRIBUTE_TEXT, l.getsLangName());
        	pLangData.add(m);
        	ndx++;
		}
    	
        String[] from = { ATTRIBUTE_IMAGE, ATTRIBUTE_TEXT };
        int[] to = { R.id.m_langImage, R.id.m_langText };

        // from and to pair by position: the icon id is bound to m_langImage and the name to
        // m_langText in each lang_item row.
        SimpleAdapter sAdapter = new SimpleAdapter(this, pLangData, R.layout.lang_item, from, to);

        listView.setAdapter(sAdapter);    	
	}

	@Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        // With TOP gravity, y offsets the window 60 pixels down from the top edge.
        lp.y = 60;
        // Applies the changed parameters; done here because the decor view must already be
        // attached to the window manager.
        getWindowManager().updateViewLayout(view, lp);
    }

}
