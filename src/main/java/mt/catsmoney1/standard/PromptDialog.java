/*
 * A titleless yes/no dialog that shows two message lines and forwards the pressed button to a
 * Promptable before closing. The constructor sets the layout, fills the texts and makes the dialog
 * itself the listener for both buttons. onAttachedToWindow then stretches the window to full width
 * and centres it vertically.
 */
package mt.catsmoney1.standard;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;
import mt.catsmoney1.interfaces.Promptable;

public class PromptDialog extends Dialog implements android.view.View.OnClickListener    
{
	private CommonActivity pParent;
	private Promptable pPromptInterface;	

	public PromptDialog(CommonActivity parent, Promptable inte, String text1, String text2) 
	{
		super(parent);
		// This must come before setContentView, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		pParent = parent;	
		pPromptInterface    = inte;		
				
		setContentView(R.layout.fr_prompt);
		
		TextView t1 = (TextView)findViewById(R.id.m_textPromptMessage1);
		TextView t2 = (TextView)findViewById(R.id.m_textPromptMessage2);
		
		t1.setText(text1); 
		t2.setText(text2); 
		
		Button bYes = (Button)findViewById(R.id.m_btnYes);
		bYes.setOnClickListener(this);
        Button bNo = (Button)findViewById(R.id.m_btnNo);
        bNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{							
		// Each button runs its Promptable reaction first and only then dismisses, so the reaction
		// runs while the dialog is still open. Other view ids are ignored.
		switch (v.getId())
		{	
			case R.id.m_btnYes:
				    pPromptInterface.yesReaction();
				    PromptDialog.this.dismiss();						
			        break;									
			case R.id.m_btnNo:     
				    pPromptInterface.noReaction();
				    PromptDialog.this.dismiss();						
				    break;
			default:
				break;
			}		
	}
	

    @Override
	public void onAttachedToWindow() 
	{
	   super.onAttachedToWindow();
	   // Once the dialog is attached, the decor view carries the window's
	   // WindowManager.LayoutParams. They are changed here and applied through the parent's
	   // WindowManager.
	   View view = getWindow().getDecorView();
	   WindowManager.LayoutParams lp = (WindowManager.LayoutParams)view.getLayoutParams();
	   
	   lp.width = WindowManager.LayoutParams.FILL_PARENT;                                       
	   lp.gravity = Gravity.CENTER_VERTICAL;
	   pParent.getWindowManager().updateViewLayout(view, lp);
	}	
}
