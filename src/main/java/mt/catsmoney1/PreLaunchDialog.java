package mt.catsmoney1;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import mt.catsmoney1.url.URLLauncherActivity;
import mt.catsmoney1.url.UrlRunnable;

/**
 * Dialog listing relations awaiting an Accept or Decline choice. Submit, the back key and a touch
 * outside all end by calling startFTPThread on the parent, so the parent continues however the
 * dialog is left.
 */
public class PreLaunchDialog extends Dialog implements OnClickListener,UrlRunnable { 
	
	// URL to update information about invitation
	final private static String sURLInviteUpdate="cm_inviteupdate.php";
	
	private ListView lvList;
	private StartSet pParent;
	
	public InvitationAdapter lvAdapter=null;

	public PreLaunchDialog(Activity activity,StartSet pa) {	 
		 super(activity);
		 
		 // remove title
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 pParent=pa;
		 
		 setContentView(R.layout.invit_list);
		 ((Button)findViewById(R.id.m_buttonSubmit)).setOnClickListener(this);
		 
		 // init list view
		 lvList=(ListView)findViewById(R.id.m_listivitation);
		 
		 FillInviteAdapter();
	}
	
	private void FillInviteAdapter() {
		ArrayList<InvitationContent> lvContent=null;
		 
		lvContent=new ArrayList<InvitationContent>();
		 
		// prepare content for shared users, add them to arraylist
		for(int i=0;i<CommonActivity.hRelationHash.size();++i) {
			RelationInfo r=CommonActivity.hRelationHash.get(i);
		
			// only for relations, which accepted Accept|Decline Action
			if(r.getShowNdx()!=-1) {				
				InvitationContent item=new InvitationContent(r);
				lvContent.add(item);	
			} 
		}
		
		// init adapter and set it to list
		lvAdapter=new InvitationAdapter(getContext(),lvContent);
		lvList.setAdapter(lvAdapter);
	}
	
	// handle touch action (close dialog in case of mouse clicked outside dialog window)
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Status is reset to 0 before startFTPThread, so choices made in the list are dropped.
		// Returning false reports the event as not consumed.
		if(event.getAction()==MotionEvent.ACTION_OUTSIDE)  {
			resetChanges();
			pParent.startFTPThread();
			dismiss();
		}
		return false;
	}
	
	// set all flags to do nothing
	private void resetChanges () {
		for(int i=0;i<CommonActivity.hRelationHash.size();++i) {
			RelationInfo r=CommonActivity.hRelationHash.get(i);
	
			// only for relations, which accepted Accept|Decline Action
			if(r.getShowNdx()!=-1) 
				r.setStatus(0);
		}		
	}
	
	// handle hardware back key (close dialog)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult=false;
		
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			resetChanges ();
			pParent.startFTPThread ();
			dismiss();
			bResult=true;
		} else
			bResult=super.onKeyDown(keyCode, event);
		
		return bResult;
	}


	// handle user activity and store changes
	@Override
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.m_buttonSubmit:	
				for(int i=0;i<CommonActivity.hRelationHash.size();++i) {
					RelationInfo r=CommonActivity.hRelationHash.get(i);
			
					// Only relations with a non-zero status are sent, one request each on its own
					// URL thread. Results are ignored and the dialog closes without waiting for
					// them.
					if(r.getShowNdx()!=-1 && r.getStatus()!=0) {
						// prepare URL to update info
						StringBuilder url_select=new StringBuilder("http://app.example/php/");
						url_select.append(sURLInviteUpdate);
						url_select.append("?rec=");
						// rec carries the relation id and val the numeric status.
						url_select.append(r.getsId());
						url_select.append("&val=");
						url_select.append(((Integer)r.getStatus()).toString());
	
						URLLauncherActivity cua=new URLLauncherActivity(this,url_select.toString());
						cua.startURLThread();
					}
				}
				
				pParent.startFTPThread();
				dismiss();
				
				break;		
		}
	}

	// unused result method for any URL reaction
	@Override
	public void afterUrlReaction(String strResult, boolean bBooleanStatus) {
	}
}
