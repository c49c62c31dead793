/*
 * Checks in with a server when the splash screen starts, then loads shared relation and settings
 * data from its reply. Initialization starts a URL request, and the request calls back into
 * afterUrlReaction with the reply text. That method fills CommonActivity.hRelationHash and the
 * shared settings, and sets bNeedGetFTPData for secondary devices. It then shows a PreLaunchDialog
 * when other users' relations are still pending; otherwise it runs the FTP step. When the FTP step
 * finishes, or fails, it calls startTimerThread on the splash activity.
 */
package mt.catsmoney1;

import java.util.Hashtable;

import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.url.ActivityFTP;
import mt.catsmoney1.url.URLLauncherActivity;
import mt.catsmoney1.url.UrlRunnable;

import org.apache.commons.net.ftp.FTPClient;

import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

public class StartSet implements UrlRunnable {

	private static final String sURLuserReg = "cm_checkonstart.php";
	protected String sCurrentUser;
	protected String sAndroidID;
	private ActivitySplash pActivitySplash;
	private boolean bNeedGetFTPData = false;

	public StartSet(ActivitySplash activity, String sUser, String sAndroid) {
		sCurrentUser = sUser;
		sAndroidID = sAndroid;
		pActivitySplash = activity;
		 
	}

	public void Initialization(){
		
		// User and device ID are URI-encoded so spaces or ampersands in them cannot break the
		// query string.
		String sUrl = "http://app-host.example/CatsMoney/php/" + sURLuserReg + "?us=" + Uri.encode(sCurrentUser) + "&andr=" + Uri.encode(sAndroidID);
		URLLauncherActivity cua = new URLLauncherActivity(this, sUrl);
		cua.startURLThread();
		
	}

	@Override
	public void afterUrlReaction(String out, boolean bReaction) {
		
		// A false flag means the request produced no usable reaction, so parsing and FTP are
		// skipped and the splash continues.
		if (!bReaction){
			pActivitySplash.startTimerThread();
		}else{
			
			if (out.length() > 0){
				int nNeedSet = 0;
				// Records are separated by the literal "<BR>", and fields within a record by
				// single spaces.
				String[] sFullLine = out.split("<BR>");
				if (sFullLine != null && sFullLine.length > 0){
					// The map is rebuilt on every non-empty reply, with keys 0 to n-1 in arrival
					// order; the index loops in startFTPThread and UserInfoDialog depend on that.
					CommonActivity.hRelationHash = new Hashtable<Integer, RelationInfo>();
					for (int i = 0; i< sFullLine.length; i++){
						String[] sLine = sFullLine[i].split(" ");
						if (sLine[0].startsWith("RELATION")){
							//RELATION <set|use> <user> <id> <connectUser> <lastModified>
							//     0       1        2     3       4              5
							if (sLine.length == 6){
								RelationInfo ri = new RelationInfo();
								// Defaults to status 2. Only the current user's own "set" record
								// becomes 0; for example, "RELATION set alice 7 bob 123" with
								// alice as current user gives status 0 and show index -1.
								ri.setStatus( 2 );
								ri.setsConnectUser(sLine[4]);
								ri.setsId(sLine[3]);
								ri.setnLastModified(Long.valueOf(sLine[5]));
								if (sLine[2].compareToIgnoreCase(sCurrentUser) == 0){
									//current user
									if (sLine[1].compareToIgnoreCase("set") == 0){
										ri.setStatus( 0 );
									}
									ri.setShowNdx(-1);
								}else{
									//other user
									if (sLine[1].compareToIgnoreCase("set") == 0){
										//relation still needs to be set
										ri.setShowNdx(nNeedSet);
										// Pending relations from other users get show indexes 0,
										// 1, 2 and so on, and the count decides whether the dialog
										// is shown.
										nNeedSet = nNeedSet + 1;
									}else if (sLine[1].compareToIgnoreCase("use") == 0){
										ri.setShowNdx(-1);
									}
								}
								CommonActivity.hRelationHash.put(CommonActivity.hRelationHash.size(), ri);
							}
						}else if (sLine[0].startsWith("IDENTIFICATION")){
							// "NO" marks this device as secondary; the flag makes the FTP thread
							// restore both databases before fetching relations.
							if (sLine[1].compareTo("NO") == 0){
								//Secondary device
								Logger.showToast(pActivitySplash, pActivitySplash.getResources().getString(R.string.lblSecondaryUser), Color.WHITE, Color.BLUE, 100, Toast.LENGTH_LONG);
								CommonActivity.gpMainSettings.setbSecondaryUser(true);
								bNeedGetFTPData = true;
							}
						}else if (sLine[0].startsWith("FTPUSER")){
							CommonActivity.gpMainSettings.setsFTP_USER(sLine[1]);
						}else if (sLine[0].startsWith("FTPPSWRD")){
							CommonActivity.gpMainSettings.setsFTP_Pswrd(sLine[1]);
						}
					}
				}
				// With pending relations the dialog is shown instead, and the FTP step is not
				// started from this method.
				if (nNeedSet > 0){	
					PreLaunchDialog dlg = new PreLaunchDialog(pActivitySplash, this);
					dlg.show();
				}else{
					startFTPThread();
				}
			}else{
				startFTPThread();
			}
		}
		
	}
	
	public void startFTPThread(){
		
		// The FTP work runs off the calling thread because it does blocking network I/O.
		Thread th = new Thread(new Runnable(){
			
			@Override
			public void run() {
				
				FTPClient connect = null;
				try {
					connect = ActivityFTP.EstablishConnection();
					if( connect != null ) {
						if (bNeedGetFTPData){
							ActivityFTP.FtpRestore(sCurrentUser, connect, CommonActivity.DB_NAME);
							ActivityFTP.FtpRestore(sCurrentUser, connect, CommonActivity.DB_STNAME);
						}
						RelationInfo r;
						String sRelPrefs = "";
						for (int i = 0; i< CommonActivity.hRelationHash.size(); i++){
							r = CommonActivity.hRelationHash.get(i);
							// Only status-2 relations are fetched and listed; the second database
							// is fetched only if the first fetch returned true.
							if (r.getStatus() == 2){
								if (ActivityFTP.FtpRelateGet(r, connect, CommonActivity.DB_NAME))
								{
									ActivityFTP.FtpRelateGet(r, connect, CommonActivity.DB_STNAME);
								}
								sRelPrefs = sRelPrefs + r.getsConnectUser() + " ";
							}
						}
						// Saved as a space-separated list of connected users, with the trailing
						// space trimmed.
						CommonActivity.gpMainSettings.setsListRelations(sRelPrefs.trim());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if( connect != null )
						ActivityFTP.closeFTPClient(connect);
					// In finally, so the splash timer starts even when no connection was made or
					// an exception was thrown.
					pActivitySplash.startTimerThread();
				}
				
			}});
		th.start();
	}

}
