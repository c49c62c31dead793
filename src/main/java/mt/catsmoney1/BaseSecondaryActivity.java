/*
 * Variant of the main screen for a secondary user: it inflates R.layout.main_secondary and limits
 * the sheets to STATISTIC_STATUS..SETTING_STATUS, so the charges and income views are never looked
 * up and stay null.
 */
package mt.catsmoney1;

import android.os.Bundle;

import mt.catsmoney1.interfaces.Touchable;
import mt.catsmoney1.standard.TouchImplementator;

public class BaseSecondaryActivity extends BaseParentActivity implements Touchable {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
       
		// создана специально для вторичного пользователя
        super.onCreate(savedInstanceState, R.layout.main_secondary, STATISTIC_STATUS, SETTING_STATUS);
        
		// Only the statistics, history and settings views are wired for swipes; touchLeft and
		// touchRight below cycle through them.
		new TouchImplementator(this,this, mainLayout);
		new TouchImplementator(this,this, ltStatLayout);
		new TouchImplementator(this,this, ltStatLayout.getListView());
		new TouchImplementator(this,this, ltHistoryLayout.getListView());
		new TouchImplementator(this,this, ltSettLayout);
		new TouchImplementator(this,this, ltSettLayout.getListView());
		
		
		RestartActivity();
		
	}
	
	
	public void touchRight(){
		
		changeStatus(false);
		RestartActivity();
		
	}
	
	public void touchLeft(){
		
		changeStatus(true);
		RestartActivity();
		
	}


	@Override
	public void touchReaction() {
		
	}
}
