/*
 * Main screen for a primary user, with the charges, income, statistics, history and settings
 * sheets. It passes the full CHARGES_STATUS..SETTING_STATUS range to the parent's onCreate and
 * adds the charges and income buttons and lists. Button clicks or swipes change the shared
 * gShowStatus, and RestartActivity then redraws which sheet is visible.
 */
package mt.catsmoney1;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mt.catsmoney1.interfaces.Touchable;
import mt.catsmoney1.layouts.ChargesLayout;
import mt.catsmoney1.layouts.IncomeLayout;
import mt.catsmoney1.standard.TouchImplementator;

public class BaseActivity extends BaseParentActivity implements View.OnClickListener, Touchable {
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
        // Must run first: it inflates R.layout.main and finds the shared views that the lines
        // below cast and wire.
        super.onCreate(savedInstanceState, R.layout.main, CHARGES_STATUS, SETTING_STATUS);
        
					
		// поиск компонентов
		imCharges= (ImageView)findViewById(R.id.m_chargesIm);
	    imIncome = (ImageView)findViewById(R.id.m_incomeIm);
	    
	    imCharges.setOnClickListener(this);
	    imIncome.setOnClickListener(this);
	    
		ltTransactionLayoutMinus= (ChargesLayout)findViewById(R.id.m_set_transaction_minus);
		ltTransactionLayoutPlus= (IncomeLayout)findViewById(R.id.m_set_transaction_plus);
		
		// Each sheet and list view gets a TouchImplementator with this activity as the Touchable,
		// which leads to touchLeft and touchRight.
		new TouchImplementator(this,this, mainLayout);
		new TouchImplementator(this,this, ltStatLayout);
		new TouchImplementator(this,this, ltStatLayout.getListView());
		new TouchImplementator(this,this, ltHistoryLayout.getListView());
		new TouchImplementator(this,this, ltTransactionLayoutMinus);
		new TouchImplementator(this,this, ltTransactionLayoutPlus);
		new TouchImplementator(this,this, ltTransactionLayoutMinus.getListView());
		new TouchImplementator(this,this, ltTransactionLayoutPlus.getListView());
		new TouchImplementator(this,this, ltSettLayout);
		new TouchImplementator(this,this, ltSettLayout.getListView());
		
		// Runs only after every view above is found, because it sets the visibility of all of
		// them.
		RestartActivity();
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		// The parent handles the statistics, history and settings buttons; this switch adds the
		// two transaction buttons.
		super.onClick(v);
		
		switch(v.getId()){
			
			case R.id.m_chargesIm:
				
				gShowStatus=CHARGES_STATUS;
				RestartActivity();
				
				break;
				
			case R.id.m_incomeIm:
				
				gShowStatus=INCOME_STATUS;	
				RestartActivity();
				
				break;
		}		
	}
	
	/**
	 * Steps back one sheet, wrapping from the first sheet to the last.
	 */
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
