/*
 * Copies the user's database files between the app's databases directory and an FTP server on a
 * background thread. The intent's flagTOserver picks the direction. Uploading stores the file
 * named by clientname under the server path plus ftpname. Downloading fetches both the DB_NAME and
 * DB_STNAME tables for the current user into temp files and copies each over its local file. The
 * outcome goes through the static sOutMessage. If it equals the failure text, the screen closes
 * with a message. Otherwise an HTTP request records the update time, and afterUrlReaction closes
 * the screen.
 */
package mt.catsmoney1.url;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;
import mt.catsmoney1.RelationInfo;
import mt.catsmoney1.standard.Logger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class ActivityFTP extends CommonActivity implements UrlRunnable
{	
	private static final String sURLUpdateDBPutter  = "cm_updateDB_date.php";	 
    /**
     * Static, and written by the worker thread and both upload helpers, then read on the UI
     * thread. It is reset to empty at the start of each run and holds the latest result.
     */
    private static String sOutMessage = ""; 
    
    /**
     * Defaults to uploading when the intent lacks the extra.
     */
    private boolean bActionFlag = true;    //false - from server, true - to server 
    
    private String sClientName;
    private String sClientTempName;
    private String sServerName;    
    private Context pContext;
    private TextView tInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
 		super.onCreate(savedInstanceState);
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.fr_ftp);
 		
 		tInfo = (TextView) findViewById(R.id.m_txtFtpMessage);
 		 		
 		sClientTempName         =   getIntent().getStringExtra("clienttempname");
        sClientName             =   getIntent().getStringExtra("clientname");  
        sServerName             =   getIntent().getStringExtra("ftpname");  
        bActionFlag             =   getIntent().getBooleanExtra("flagTOserver", true);
    
        if( bActionFlag == true)
    	   tInfo.setText(getResources().getString(R.string.lblToServer));
        else
        	   tInfo.setText(getResources().getString(R.string.lblFromServer));
        
 		pContext = this;
 		startFTPThread();
	}		    
	    
	/**
	 * Returns a client that is connected, has a login sent, and is set to binary stream transfer
	 * in passive mode. If any of these steps throws, it returns null, so callers must check for
	 * null.
	 */
	public static FTPClient EstablishConnection()
	{		
	    FTPClient connect;		
		try
		{
			connect = new FTPClient();																	
			connect.connect("app-server.example");		    
			connect.login(gpMainSettings.getsFTP_USER(), gpMainSettings.getsFTP_Pswrd());  
			connect.setFileType(FTP.BINARY_FILE_TYPE);
			connect.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
			connect.setConnectTimeout(FTP_TIMEOUT); 
			connect.enterLocalPassiveMode();
		}
		catch (Throwable e)
		{
			connect = null;			
		}
        return connect;
	}	
	
	public static void closeFTPClient(FTPClient connect)
	{
		try 
		{
			// Sends QUIT and then drops the socket. IOExceptions from either call are ignored.
			connect.quit();
			connect.disconnect();
		} 
		catch (IOException e) 
		{ }
	}
	
	/**
	 * Downloads one table for a user and replaces the local copy with it. For example, table "x"
	 * and name "u1" read GL_FTP_PATH + "x_u1" into the temp file ".../databases/x_u1", which is
	 * then moved onto ".../databases/x". It returns true only when the server confirms the
	 * transfer and the move reports no error. Everything else returns false.
	 */
	public static boolean FtpRestore(String sName, FTPClient client, String table)
	{			
		String sServerName 	    = table + "_" + sName;		
		String sClientName 		= gpMainSettings.getsGlobalDataDir() + "/data/" + "mt.catsmoney1" + "/databases/" + table;
		String sClientTempName 	= gpMainSettings.getsGlobalDataDir() + "/data/" + "mt.catsmoney1" + "/databases/" + table + "_" + sName;		
		
		try
		{																													
			InputStream inputStream = client.retrieveFileStream( GL_FTP_PATH + sServerName);			
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(sClientTempName));					
			
			byte[] bytesArray = new byte[4096];
			int bytesRead = -1;

			// Copies in 4 KB chunks until the stream reports its end.
			while ((bytesRead = inputStream.read(bytesArray)) > 0) 
			{
				outputStream.write(bytesArray, 0, bytesRead);
		    }			
		
		    outputStream.flush(); 
		    outputStream.close();
			
			inputStream.close();
						
			// After the data stream is closed, completePendingCommand reads the server's final
			// reply for the transfer. This keeps later commands on the same client in step with
			// the server.
			boolean success = client.completePendingCommand();						
		    		   					
			if(success)
			{
				 // moveFile returns an empty string on success, or the exception's text on
				 // failure.
				 if(moveFile(sClientTempName, sClientName).equals("") == false)
				 {
					 return false;
				 }
				 return true;
			}
			else
				 Logger.showMessage("ERR1 " + sName);
				
		}
		catch (Throwable e)
		{
			Logger.showMessage("ERR2 " + sName);				
		}	
		return false;
	}
		
	private void startFTPThread()
	{
	    // All network work runs on this thread. Results reach the screen only through
	    // runOnUiThread below.
	    Thread th = new Thread(new Runnable() 
	    {		
		public void run() 
		{		                           
			sOutMessage = "";
			try
		    { 	   													
		       if( bActionFlag == false)
		       {
		            FTPClient client = EstablishConnection();
		
			        if(client != null)
		            {
				                         	
		                     // "|" tries both tables even when the first fails.
		                     if (!FtpRestore(gpMainSettings.getsGlobalUser(), client, DB_NAME)
		                    		 | !FtpRestore(gpMainSettings.getsGlobalUser(), client, DB_STNAME))
		                    	 sOutMessage = getResources().getString(R.string.lblFromServerUps);
					                         
		                     closeFTPClient(client);					                         	
		            }
			        else
			        	sOutMessage = getResources().getString(R.string.lblFromServerUps);
		       }
		       else 
		             FTPCopyImplementationNonSt(sClientName, GL_FTP_PATH + sServerName, getResources().getString(R.string.lblToServerSuccess), getResources().getString(R.string.lblFromServerUps));			                     		       
		    }	
			catch (Throwable e)
			{			
			}
			 	      
			   // Any result other than the exact failure text counts as success. That includes the
			   // empty string left after a successful download.
			   runOnUiThread(new Runnable() 
			   {   				        		    			     
			       public void run()
		           {
		        	    if(sOutMessage.compareTo(getResources().getString(R.string.lblFromServerUps)) == 0)
		        	    {
			            	    finish();
				         	    showOKMessage(sOutMessage);
		        	    }
			            else
			            {		       		
		                    String sUrl = "http://app-server.example/CatsMoney/php/"         
		            				+ sURLUpdateDBPutter 
		                    		+ "?us=" + Uri.encode(gpMainSettings.getsGlobalUser()) 
		            				+ "&time=" + Long.valueOf(System.currentTimeMillis()).toString();
		                
		                    // pContext is this activity, which implements UrlRunnable, so the
		                    // request's result comes back through afterUrlReaction.
		                    URLLauncherActivity cua = new URLLauncherActivity((UrlRunnable)pContext,sUrl);
		                    cua.startURLThread();
			            }
		        	    
		           }		                 
			   });								                 		   		            	 			      			    
		    }
	    });
	    th.start();		    		    		    		 				
    }
	
	/**
	 * Uploads a local file to a server path over its own new connection and sets sOutMessage to
	 * sOK or sFail. Any exception, including a missing local file, gives sFail. This version also
	 * logs the outcome of each store.
	 */
	public void FTPCopyImplementationNonSt( String clientname, String servername, String sOK, String sFail)
	{			
        try
		{   	
		     FTPClient client = new FTPClient();	
		     client.connect("app-server.example");		    
		     client.login(gpMainSettings.getsFTP_USER(), gpMainSettings.getsFTP_Pswrd());  		     
		     client.setFileType(FTP.BINARY_FILE_TYPE);		     
		     client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
		     client.setConnectTimeout(FTP_TIMEOUT); 
		     client.enterLocalPassiveMode();
				
		      FileInputStream fis = new FileInputStream(clientname);
		      // storeFile returns false when the server refuses the upload. That becomes sFail
		      // without an exception being thrown.
		      boolean bStored = client.storeFile(servername, fis);
		      fis.close();
		    							         
		      client.logout();
		      client.disconnect();
	          Logger.showMessage((bStored ? "OK " : "ERR NS ") + clientname + " " + servername );            
	          sOutMessage = bStored ? sOK : sFail;
		}
		catch (Throwable e)
		{		    	
			Logger.showMessage("ERR NS " + clientname + " " + servername + " " + e.toString());				
        	sOutMessage = sFail;		        	
		}		
	}
	
	
	/**
	 * Static counterpart of FTPCopyImplementationNonSt with the same result rules. It logs only
	 * exceptions, not the outcome of the store.
	 */
	public static void FTPCopyImplementation( String clientname, String servername, String sOK, String sFail)
	{			
        try
		{   	
		     FTPClient client = new FTPClient();	
		     client.connect("app-server.example");		    
		     client.login(gpMainSettings.getsFTP_USER(), gpMainSettings.getsFTP_Pswrd());  		     
		     client.setFileType(FTP.BINARY_FILE_TYPE);		     
		     client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
		     client.setConnectTimeout(FTP_TIMEOUT); 
		     client.enterLocalPassiveMode();
				
		      FileInputStream fis = new FileInputStream(clientname);
		      boolean bStored = client.storeFile(servername, fis);
		      fis.close();
		    							         
		      client.logout();
		      client.disconnect();
	          sOutMessage = bStored ? sOK : sFail;
		}
		catch (Throwable e)
		{		    	
			Logger.showMessage("ERRR " + clientname + " " + servername + " " + e.toString());				
        	sOutMessage = sFail;		        	
		}		
	}
	
    /**
     * Copies inputPath to outputPath in 1 KB chunks, replacing any existing output, and then
     * deletes the input. It returns an empty string on success or the exception text on failure.
     * If the copy fails, the input file is left in place.
     */
    private static String  moveFile(String inputPath, String outputPath)
    { 
	       try 
	       {     	     	
	          InputStream in = new FileInputStream(inputPath);
	          OutputStream out = new FileOutputStream(outputPath);	      	      
	    	  
		      byte[] buffer = new byte[1024];
		      int read;
		      
		      while ((read = in.read(buffer)) != -1)
		    	  out.write(buffer, 0, read);
		      
		      in.close();			      
			  out.flush();
		      out.close();
		      
		      // The result of the delete is ignored, so a temp file that remains does not count as
		      // a failure.
		      new File(inputPath).delete();
			      
		} 
		catch (Throwable e) 
		{		    	  	
		    return e.toString();	 			       
		}
	    return "";	    
    }
    
	/**
	 * Downloads the file of a related user straight to a local file with the same name, with no
	 * temp file and no move. It returns the server's completion status. On an exception it sets
	 * the relation's status to 0 and returns false.
	 */
	public static boolean FtpRelateGet(RelationInfo r, FTPClient client, String table)
	{						
		Logger.showMessage(String.format("FTP " + r.getsConnectUser()));   
		
		String sServerName         	= table                   + "_"  + r.getsConnectUser();		
		String sClientName     		= gpMainSettings.getsGlobalDataDir() + "/data/" + "mt.catsmoney1" + "/databases/" + table + "_" + r.getsConnectUser();		
		
		try
		{																													
			InputStream inputStream = client.retrieveFileStream( GL_FTP_PATH + sServerName);			
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(sClientName));					
			
			byte[] bytesArray = new byte[4096];
			int bytesRead = -1;

			while ((bytesRead = inputStream.read(bytesArray)) > 0) 
								outputStream.write(bytesArray, 0, bytesRead);
		    
			
		    outputStream.flush(); 
		    outputStream.close();
			
			inputStream.close();
								   					
            return client.completePendingCommand();
		}
		catch (Throwable e)
		{
			r.setStatus(0);
			Logger.showMessage("ERR2 " + e.toString());				
		}	
		return false;
	}

	/**
	 * The screen closes whatever the status of the update-time request.
	 */
	@Override
	public void afterUrlReaction(String out, boolean status) 
	{	
		finish();
	}
}
