/*
 * Shows a help screen in a portrait window with no title bar, holding two tabs whose WebViews
 * render HTML help text from string resources, English first and Russian second. onCreate builds
 * it in a fixed order: the window feature is requested before the layout is set, the TabHost is
 * set up before any tab is added, and each tab's content id is also the WebView that receives its
 * HTML. A click delivered to onClick closes the screen.
 */
package mt.catsmoney1;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

public class ActivityHelp extends Activity 
			   implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.help);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle(R.string.app_captionname);
        
        TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // Required because the TabHost comes from findViewById rather than a TabActivity; without
        // it addTab fails.
        tabHost.setup();

        TabHost.TabSpec spec = tabHost.newTabSpec("En");
        spec.setIndicator(getString(R.string.lblOnEnglish), 
        		getResources().getDrawable(R.drawable.tab_icon_selector));
        spec.setContent(R.id.tvTabEng);
        tabHost.addTab(spec);
        
        WebView  wv = (WebView)findViewById(R.id.tvTabEng);
        // With a null encoding the data is read as plain text rather than base64, and the charset
        // in the MIME type lets non-ASCII help text display.
        wv.loadData(getString(R.string.helpEng), "text/html; charset=UTF-8", null);

        spec = tabHost.newTabSpec("Ru");
        spec.setIndicator(getString(R.string.lblOnRussian), 
        		getResources().getDrawable(R.drawable.tab_icon_selector));
        spec.setContent(R.id.tvTabRu);
        tabHost.addTab(spec);
        wv = (WebView)findViewById(R.id.tvTabRu);
        wv.loadData(getString(R.string.helpRus), "text/html; charset=UTF-8", null);

        tabHost.setCurrentTabByTag("En");
        
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
	    });

	}

	/**
	 * Any click routed here simply closes the help activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

}
