/*
 * Builds a borderless info dialog from shared CommonActivity state. It shows the registered user
 * with notes for secondary-device and connection status, and a comma-separated list of the
 * status-2 relations. When no user is set, it shows only a not-registered label. When attached,
 * the window is stretched to full width and placed near the top.
 */
package mt.catsmoney1;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class UserInfoDialog extends Dialog {

	private BaseParentActivity pParent;

	public UserInfoDialog(BaseParentActivity parent) {
		super(parent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  

		pParent = parent;
		
		setContentView(R.layout.d_userinfo);
		
        TextView tvUser = (TextView) findViewById(R.id.m_userInfo);
        TextView tvRelations = (TextView) findViewById(R.id.m_relationInfo);
        // An empty global user name is treated as not registered.
        if (CommonActivity.gpMainSettings.getsGlobalUser().length() != 0){
	        String text = "User: " + CommonActivity.gpMainSettings.getsGlobalUser() + ".";
	        if (CommonActivity.gpMainSettings.isbSecondaryUser()){
	        	text = text + " " + pParent.getString(R.string.txtInfoSecondary);
	        }
	        if (!CommonActivity.bInternetConn){
	        	text = text + " " + pParent.getString(R.string.txtInfoConnectionProblem);
	        }
	        tvUser.setText(text);
	        
	        RelationInfo r;
			text = "";
			// Walks keys 0 to size-1, the order in which StartSet inserted the entries.
			for (int i = 0; i< CommonActivity.hRelationHash.size(); i++){
				r = CommonActivity.hRelationHash.get(i);
				if (r.getStatus() == 2){
					text = text + r.getsConnectUser() + ",";
				}
			}
			if (text.length() > 0){
				// Drops the trailing comma; for example, "bob,carol," becomes "bob,carol".
				text = text.substring(0, text.length() - 1);
			}
			
			tvRelations.setText(pParent.getString(R.string.txtInfoRelations) + " " + text);
	    }else{
	        tvUser.setText(pParent.getResources().getString(R.string.txtNotReg));
	        tvRelations.setText("");
	    }

	}

	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();

	    View view = this.getWindow().getDecorView();
	    // The decor view's window params are adjusted here, after attachment, and then pushed back
	    // through the parent's WindowManager.
	    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.gravity = Gravity.TOP;
	    // The y offset is in pixels from the top edge because gravity is TOP.
	    lp.y = 60; // offset from the top
	    pParent.getWindowManager().updateViewLayout(view, lp);
	}
	
}
