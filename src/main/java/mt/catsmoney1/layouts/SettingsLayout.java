/*
 * Builds the settings screen: a list of option labels whose contents depend on the current user's
 * state, plus two image buttons that open store pages for other packages. init inflates the layout
 * and calls PrepareAdapter, which picks a string array and binds it through SettingsAdapter. Each
 * row's text view forwards its label to ClickReaction, which starts the matching activity or
 * dialog. Some options only work while CommonActivity.bInternetConn is true.
 */
package mt.catsmoney1.layouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mt.catsmoney1.ActivityAbout;
import mt.catsmoney1.ActivityHelp;
import mt.catsmoney1.ActivityLang;
import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;
import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.url.ActivityChangeUserData;
import mt.catsmoney1.url.ActivityInvite;
import mt.catsmoney1.url.ActivityLogIn;
import mt.catsmoney1.url.ActivityRecoveryPswrd;
import mt.catsmoney1.url.ActivitySetPrimary;
import mt.catsmoney1.url.ActivitySignUp;
import mt.catsmoney1.url.SendMailDialog;

public class SettingsLayout extends RelativeLayout implements View.OnClickListener {

	private ListView lvList = null;
	/**
	 * Package ids passed to InstallGooglePlay by the two image buttons in onClick.
	 */
	private static final String CATSDREAM_PACKAGE = "mt.catsdream3";
	private static final String EXIB_PACKAGE = "mt.l_pets_exhibition";
	
	/**
	 * Key of the single entry in each row map; PrepareAdapter's from array uses it to bind the
	 * label into m_txtSetItem.
	 */
	final String ATTRIBUTE_TEXT1 = "name";
	Context pContext;
	LayoutInflater mInflater;
	/**
	 * Labels currently listed, set by PrepareAdapter; the row click handler indexes it by adapter
	 * position, so it must stay in the same order as the adapter data.
	 */
	String[] sSettList;
	
	public SettingsLayout(Context context) {
	    super(context);
	    pContext = context;
	    mInflater = LayoutInflater.from(context);

	    // init is skipped in the layout editor preview, where isInEditMode is true, so the preview
	    // does not read CommonActivity state or wire listeners.
	    if(!isInEditMode()){
	    	init();
	    }
	}
	
    public SettingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
	    pContext = context;
	    mInflater = LayoutInflater.from(context);

	    if(!isInEditMode()){
	    	init();
	    }
    }

    public SettingsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	    pContext = context;
	    mInflater = LayoutInflater.from(context);

	    if(!isInEditMode()){
	    	init();
	    }
   }

    /**
     * Inflates sett with attachToRoot true, so v is this layout itself, wires the two images to
     * onClick, and fills the list. It needs mInflater and pContext set first, which each
     * constructor does before calling it.
     */
    public void init(){
    	View v = mInflater.inflate(R.layout.sett, this, true);
    	
    	v.findViewById(R.id.imageCatsExcib).setOnClickListener(this);
    	v.findViewById(R.id.imageCatsDream).setOnClickListener(this);

    	lvList = (ListView)v.findViewById(R.id.m_settListView);
    	lvList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	PrepareAdapter();
    }

    /**
     * Matches the clicked label against localized strings, ignoring case. Language, About and Help
     * are checked before the connectivity test and work offline. Every later branch runs only
     * while bInternetConn is true, so an option moved above that test would no longer be blocked
     * offline. A label that matches no string does nothing.
     */
    private void ClickReaction(String opt){
    	
    	if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_Lang)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivityLang.class);
    		pContext.startActivity(intent);
    		
    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_About)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivityAbout.class);
    		pContext.startActivity(intent);
    		
    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_Help)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivityHelp.class);
    		pContext.startActivity(intent);
    		
    	}else if (!CommonActivity.bInternetConn){
    		
			// Any online-only option clicked while offline ends here with a white-on-red toast
			// instead of opening.
			Logger.showToast(
    					pContext, 
    					getResources().getString(R.string.lblInternetConnProblem), 
    					Color.WHITE, 
    					Color.RED, 
    					100,
    					4);
    	
    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_sign_up)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivitySignUp.class);
    		pContext.startActivity(intent);
    	
    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_Log_in)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivityLogIn.class);
    		pContext.startActivity(intent);

    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_forgot)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivityRecoveryPswrd.class);
    		pContext.startActivity(intent);

    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_change_data)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivityChangeUserData.class);
    		pContext.startActivity(intent);

    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_invite)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivityInvite.class);
    		pContext.startActivity(intent);
    		
    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_changePriority)) == 0){
    		
    		Intent intent = new Intent(pContext, ActivitySetPrimary.class);
    		pContext.startActivity(intent);
    		
    	}else if (opt.compareToIgnoreCase(pContext.getResources().getString(R.string.lbl_sendMail)) == 0){
    		
    		// The cast needs the hosting context to be a CommonActivity; any other context throws
    		// ClassCastException here.
    		SendMailDialog md = new SendMailDialog((CommonActivity)pContext);
    		md.show();
    		
    	}
    	
    }
    
    /**
     * With a non-empty global user, a secondary user gets setcorrectlist and any other user gets
     * setprimarycorrectlist. With an empty user name, setlist is shown. The chosen labels are
     * wrapped one map per row and bound to settings_item.
     */
    private void PrepareAdapter(){
    	
    	if(CommonActivity.gpMainSettings.getsGlobalUser().length() != 0){
    		
    		if(CommonActivity.gpMainSettings.isbSecondaryUser()){
				sSettList = pContext.getResources().getStringArray(R.array.setcorrectlist);
    		}
    		else{
    			sSettList = pContext.getResources().getStringArray(R.array.setprimarycorrectlist);
    		}
    		
    	}
    	else{
    		sSettList = pContext.getResources().getStringArray(R.array.setlist);
    	}
		
    	// Capacity matches the label count; one single-key map is added per label, in array order.
    	ArrayList<Map<String, Object>> pSettData = new ArrayList<Map<String, Object>>(sSettList.length);
		
        for (int i=0; i<sSettList.length;i++) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put(ATTRIBUTE_TEXT1, sSettList[i]);
            pSettData.add(m);
        }
		
        String[] from = { ATTRIBUTE_TEXT1 };
        
        int[] to = { R.id.m_txtSetItem };
        SimpleAdapter sAdapter = new SettingsAdapter(pContext, pSettData, R.layout.settings_item, from, to);
		
        lvList.setAdapter(sAdapter);
    }
    
    /**
     * Exposes the ListView to callers, typed as a plain View.
     */
    public View getListView(){
    	return lvList;
    }

    /**
     * A SimpleAdapter that also colors rows and attaches the click handler to each row's text
     * view.
     */
    public class SettingsAdapter extends SimpleAdapter{

		public SettingsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            View view = super.getView(position, convertView, parent);

            TextView pTxt = (TextView)view.findViewById(R.id.m_txtSetItem);
            
            if(pTxt != null){
            	// Rows alternate colors by position: rows 0 and 2 get llNewtralColor1, rows 1 and
            	// 3 get llNewtralColor2.
            	if(position%2 == 0){
            		pTxt.setBackgroundColor(pContext.getResources().getColor(R.color.llNewtralColor1));
            	}
            	else{
            		pTxt.setBackgroundColor(pContext.getResources().getColor(R.color.llNewtralColor2));
            	}
            	
                // A new listener is set each time a view is bound, so a recycled view reports its
                // current position, not the one it first showed.
                pTxt.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						ClickReaction(sSettList[position]);
					}

				});
            }
                    	
            return view;
        }
	}

    /**
     * Opens the store page for the package through a market URI. If no activity can handle the
     * intent, startActivity throws; the error is only logged and nothing is shown to the user.
     */
    private void InstallGooglePlay(String packageIN) {

        Uri uri = Uri.parse("market://details?id=" + packageIN);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
        	pContext.startActivity(intent);
        } catch(Throwable e) {
            Logger.showMessage("Google Play is not installed; cannot install " + packageIN);
        }
        
    }
	
	/**
	 * Only the two store images are handled; clicks from any other view are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.imageCatsDream:
			InstallGooglePlay(CATSDREAM_PACKAGE);
			break;
			
        case R.id.imageCatsExcib:
        	InstallGooglePlay(EXIB_PACKAGE);
			break;
			
		}
		
	}
    
}
