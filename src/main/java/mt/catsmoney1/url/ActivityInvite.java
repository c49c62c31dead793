/*
 * Screen where the current user invites another user by name and e-mail. The button runs the field
 * checks and then LocalVerify, which rejects the user's own name regardless of case. It then shows
 * the progress indicator and sends a GET request with the invitee's name and e-mail and the
 * current user's name. afterUrlReaction hides the progress, shows the server's text and closes the
 * screen only on success.
 */
package mt.catsmoney1.url;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import mt.catsmoney1.R;

public class ActivityInvite extends ActivityURLCommon implements View.OnClickListener, UrlRunnable
{		
	private final static String sURLnvite    = "cm_invite.php"; 
	
	private EditText mailText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{					
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.h_invite);
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.m_btnReg).setOnClickListener(this);
		mailText = (EditText) findViewById(R.id.m_editUserMail);  	
	}
	
	@Override
	public void onClick(View v) 
	{				
		switch (v.getId()) 
		{ 
			case R.id.m_btnReg:	
	       {						
	   				// The && short-circuits, so LocalVerify and its message run only after the
	   				// field checks pass.
	   				if(verifyInput() && LocalVerify())
	   				{
	   					pProgress.setVisibility(View.VISIBLE);
	   					userInvite();  
	    			}			    									
	    	  break;	    	  
	        } 			
		}
	
	}
	
	// a user cannot invite himself
	private boolean LocalVerify()
	{
		boolean bRes = true ;
		
	    EditText ch1 = (EditText)findViewById(R.id.m_editUserName);
	    String sNewUser = ch1.getText().toString().trim();
		
	    // compareToIgnoreCase treats "ABC" and "abc" as the same name, and the input is trimmed
	    // before comparing.
	    if(sNewUser.compareToIgnoreCase(gpMainSettings.getsGlobalUser()) == 0)
	    {
			bRes = false;	
			showOKMessage(getResources().getString(R.string.txtInviteError));
	    }						
	    					   			
	    return bRes;
	}
	
	
	private void userInvite()
	{		
	    EditText ch1 = (EditText)findViewById(R.id.m_editUserName);
		
	    String sNewUser = ch1.getText().toString().trim();
	    
	    // Each value is percent-encoded so that spaces or '&' in the input cannot break the query
	    // string.
	    String sUrl = "http://app-server.example/CatsMoney/php/"         
				+ sURLnvite 
				+ "?us="    + Uri.encode(sNewUser)
				+ "&ma="    + Uri.encode(mailText.getText().toString().trim())
				+ "&me="    + Uri.encode(gpMainSettings.getsGlobalUser());
		
		URLLauncherActivity cua = new URLLauncherActivity(this, sUrl );
		cua.startURLThread();
	}
		
	private boolean verifyInput()
	{
		// The e-mail is checked only after the name passes. Its check uses the text without
		// trimming, while the request sends it trimmed.
		return ( (VerifyMustEnglishEditNameField(R.id.m_editUserName, getString(R.string.lblUserName))) 
    		     && (VerifyMustMailField(mailText.getText().toString())));
	}
	
	public void afterUrlReaction(String out, boolean status)
	{				
       	pProgress.setVisibility(View.INVISIBLE);
        // The server's text is shown in both cases. Only a successful status closes the screen, so
        // after a failure the user can edit the fields and retry.
        showOKMessage(out);    
        if (status)
        	finish();
	}		
}
