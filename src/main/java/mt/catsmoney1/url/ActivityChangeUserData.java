/*
 * Screen for changing the logged-in user's password and e-mail. onCreate shows the fixed user name
 * and preselects the first e-mail address found on the device. Tapping the e-mail field offers a
 * chooser when several addresses exist. The button validates the fields, shows the progress
 * indicator and sends a GET request with the old and new passwords and the lowercased e-mail.
 * afterUrlReaction hides the progress, shows the server's text and closes the screen only on
 * success.
 */
package mt.catsmoney1.url;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mt.catsmoney1.R;
import mt.catsmoney1.standard.Logger;

public class ActivityChangeUserData extends ActivityURLCommon implements View.OnClickListener, UrlRunnable
{		
	private final static String sURLchangeUserData     = "cm_changeUserData.php"; 
	/**
	 * Device e-mail addresses, read once in onCreate. onClick relies on this list being set.
	 */
	ArrayList<String> asEmails;
	TextView mailField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{					
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.h_change_userdata);
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.m_btnReg).setOnClickListener(this);
		((TextView)findViewById(R.id.m_txtUserNameFix)).setText(gpMainSettings.getsGlobalUser());
		mailField = (TextView)findViewById(R.id.m_editRegMail);
		mailField.setOnClickListener(this);

		asEmails = getSystemEMails();
		if(asEmails.size() != 0)
			mailField.setText(asEmails.get(0));			
	}
	
	@Override
	public void onClick(View v) 
	{				
		switch (v.getId()) 
		{ 
			case R.id.m_editRegMail: 
			{
				// With zero or one address there is nothing to choose, so a message is shown
				// instead of the chooser dialog.
				if(asEmails.size() == 0)
				{
					showOKMessage(getResources().getString(R.string.txtZeroMails));
					break;
				}

				if(asEmails.size() == 1)
				{
					showOKMessage(getResources().getString(R.string.txtOneMails));
					break;
				}
					
				// The chooser gets the mail field so the picked address can be shown there.
				MailChooserDialog mch = new MailChooserDialog(this, mailField, asEmails);
				mch.onCreateCommonMailsDialog().show();							
				
				break;
			}

			case R.id.m_btnReg:	
	       {		
				if(verifyInput())
				{
	   				pProgress.setVisibility(View.VISIBLE);   			
					changeUserData();
				}
				break;
	       }			
		}
	}
		
	private void changeUserData()
	{		
		TextView t1 = (TextView)findViewById(R.id.m_txtUserNameFix);
		EditText ch2 = (EditText)findViewById(R.id.m_txtPswrdOld);
		EditText ch3 = (EditText)findViewById(R.id.m_txtPswrdOne);
		
		String name          = (String) t1.getText();		
		String pswrdold     =  ch2.getText().toString().trim();	
		String pswrdnew     =  ch3.getText().toString().trim();
			
		// Every value is percent-encoded with Uri.encode, so characters such as '&', '=' or spaces
		// in a password cannot break the query string.
		String sUrl = "http://app-server.example/CatsMoney/php/"         
				+ sURLchangeUserData 
				+ "?us=" + Uri.encode(name)
				+ "&pao=" + Uri.encode(pswrdold)
				+ "&pan=" + Uri.encode(pswrdnew)
				+ "&ma=" + Uri.encode(mailField.getText().toString().trim().toLowerCase());
		
		URLLauncherActivity cua = new URLLauncherActivity(this, sUrl );
		cua.startURLThread();

	}
		
	private boolean verifyInput()
	{
		boolean bRes = true ;
		
		// Checks run in order and stop at the first failure: new password, repeated password, old
		// password, then e-mail format. The two new passwords are compared only when all of these
		// pass.
		if(VerifyMustEnglishEditNameField(R.id.m_txtPswrdOne, getString(R.string.lblUserPassword)) == false)
		{
			bRes = false;
		}
		else if(VerifyMustEnglishEditNameField(R.id.m_txtPswrdTwo, getString(R.string.lblRepeatPassword)) == false)
		     {
				bRes = false;
		      }
			 else if(VerifyMustEnglishEditNameField(R.id.m_txtPswrdOld, getString(R.string.lblUserOldPassword)) == false)
			      {
					bRes = false;
			      } 				
				   else if(VerifyMustMailField(mailField.getText().toString().trim()) == false)
				        {
					  		bRes = false;			      	
				        }     					    
					       else
					       {		
	    					    EditText ch1 = (EditText)findViewById(R.id.m_txtPswrdOne);
	    					    EditText ch2 = (EditText)findViewById(R.id.m_txtPswrdTwo);
					
							    String pswrd1 = ch1.getText().toString().trim();
							    String pswrd2 = ch2.getText().toString().trim();
					
							   // The comparison is exact and case-sensitive after trimming. On a
							   // mismatch, focus moves to the repeat field and a red toast appears
							   // 100 px below the top.
							   if(pswrd1.compareTo(pswrd2) != 0)
						   	    {
							        ch2.requestFocus();
								Logger.showToast(this, getString(R.string.lblRegRepPswrdErr), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
								bRes = false;
					        	  }						
					       }												
    	return bRes;
	}
	
	public void afterUrlReaction(String out, boolean status)
	{				
       	pProgress.setVisibility(View.INVISIBLE);
       	// Both outcomes show the server's text, but only a successful status also closes the
       	// screen.
       	if( status == false)
      			showOKMessage(out);
       	else
       	{
      		showOKMessage(out);
    		finish();    
       	}
	}		
}
