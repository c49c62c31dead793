/*
 * Fetches the stored URL over HTTP on a background thread and reports the outcome to a UrlRunnable
 * on the UI thread. A fetch may first check FTP reachability. Each variant reads the body line by
 * line, keeps the last line in sLastOut and stops at the first line containing "Error", which also
 * clears flagStatus. Both start methods reset these two shared fields, and the callback reads them
 * afterwards. startURLThread tries up to ten times, while startURLThread1 tries once. Nothing runs
 * and no callback fires when the inherited bInternetConn is false.
 */
package mt.catsmoney1.url;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.standard.Logger;

import org.apache.commons.net.ftp.FTPClient;

public class URLLauncherActivity extends CommonActivity {
	/**
	 * When null, the worker thread still runs but no result is delivered.
	 */
	private UrlRunnable parent = null;
	private boolean flagStatus = true;
	/**
	 * An empty value means no line or error yet, and that gates both the HTTP step and the
	 * empty-body error.
	 */
	private String sLastOut ="";
	/**
	 * Public, so it can be set after construction as long as that happens before a start method is
	 * called.
	 */
	public boolean bCheckFTP = false;
	String sFtpPswrd ="";
	private String sUrl; 
	public URLLauncherActivity(String url) {
		parent = null;
		sUrl = url;
	}	
	public URLLauncherActivity(UrlRunnable parent, String url) {
		this.parent = parent;
		sUrl = url;
	}	

	public URLLauncherActivity(UrlRunnable parent, String url,boolean _bCheckFTP) {
		this.parent = parent;
		sUrl = url;
		this.bCheckFTP = _bCheckFTP;
	}	

	public void startURLThread() {
		flagStatus = true;
		sLastOut = "";
		// With no connection, no thread is started and parent is never called back.
		if (bInternetConn) {
			Thread th = new Thread(new Runnable() {
			    public void run() {
			    	if (bCheckFTP) {
				   		if (!checkFTPConnection()) {
				   			sLastOut = "Error FTP connection1";
			   				flagStatus = false;					   		
				   		}
			    	}
					// Skipped when the FTP check already stored an error text.
					if (sLastOut.length()==0) {
						BufferedReader br = null;
						URL url;
						try {
							url = new URL(sUrl);

							int retryCnt = 10;
							// An attempt exits the loop only after reading a non-null stream. A
							// thrown exception moves on to the next attempt, up to ten in total.
							for (int attempt = 0; attempt<retryCnt; attempt++) {
								try {
									
								    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								    conn.setReadTimeout(10000 /* milliseconds */);
								    conn.setConnectTimeout(15000 /* milliseconds */);
								    conn.setDoInput(true);
								    conn.connect();  
								    InputStream is = conn.getInputStream();

								    if (is != null) {

										br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
										String strInputLine;
										while ((strInputLine = br.readLine())!=null) {
											
											Logger.showMessage("PPP "+strInputLine);
											
											sLastOut = strInputLine;
											// For example, the lines "OK" and then "Error 5" leave
											// sLastOut as "Error 5" with flagStatus false, and
											// reading stops.
											if (strInputLine.indexOf("Error")!=-1) {
												br.close();
												br = null;
												flagStatus = false;
												break;								
											} else {
												Logger.showMessage("TTTT "+strInputLine);
											}
											
										}
										if (br != null)
											br.close();
										break;
								    }
								}
								catch( Throwable er) {
									// failed attempt: release its reader, then retry
									try {
										if (br != null)
											br.close();
									} catch (IOException e) {
									}
									br = null;
								}//try
							}//for retryCnt
							// Empty here means every attempt failed or the body had no lines.
							if (sLastOut.isEmpty()) {
				   				sLastOut = "Error FTP connection2";
				   				flagStatus = false;
							}
						}
						catch( Throwable e) {
				   			// Reached when the URL string cannot be parsed, for example a missing
				   			// protocol.
				   			sLastOut = "Error FTP connection3";
			   				flagStatus = false;
						}
					}
					if (parent != null) {
						// The worker thread posts the callback so that afterUrlReaction runs on
						// the activity's UI thread.
						URLLauncherActivity.this.runOnUiThread(new Runnable() {
						    public void run() {
								parent.afterUrlReaction(sLastOut, flagStatus); 
						    }
						});
					}
			    }
			});

			th.start(); 
		}
		
	}
	/**
	 * Single-attempt variant with an explicit GET. The finally block closes the reader on every
	 * path, and any exception maps to the connection3 text.
	 */
	public void startURLThread1() {
		flagStatus = true;
		sLastOut = "";
		if (bInternetConn) {
			Thread th = new Thread(new Runnable() {
			    public void run() {
			    	if (bCheckFTP) {
				   		if (!checkFTPConnection()) {
				   			sLastOut = "Error FTP connection1";
			   				flagStatus = false;					   		
				   		}
			    	}
					if (sLastOut.length()==0) {
						BufferedReader br = null;
						try {
							
							URL url = new URL(sUrl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						    conn.setReadTimeout(10000 /* milliseconds */);
						    conn.setConnectTimeout(15000 /* milliseconds */);
						    conn.setRequestMethod("GET");
						    conn.setDoInput(true);
						    conn.connect();  
						    InputStream is = conn.getInputStream();

							br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
							// readLine waits for the answer. An empty body gives the connection2 error.
							String strInputLine;
							while((strInputLine = br.readLine()) != null){
								//показываем Сообщение если надо
								Logger.showMessage(strInputLine);
								//если Ошибка то завершим Выполнение
								if (strInputLine.indexOf("Error")!=-1) {
									sLastOut = strInputLine;
									flagStatus = false;
									break;								
								} else {
									sLastOut = strInputLine;
								}
							}//while
							if (sLastOut.isEmpty()) {
				   				sLastOut = "Error FTP connection2";
				   				flagStatus = false;
							}
						}
						catch( Throwable e) {
				   			sLastOut = "Error FTP connection3";
			   				flagStatus = false;
						}
						finally {
							if (br != null) {
								try {
									br.close();
								} catch (IOException e) {
								}
							}
						}
					}
					if (parent != null) {
						URLLauncherActivity.this.runOnUiThread(new Runnable() {
						    public void run() {
								parent.afterUrlReaction(sLastOut, flagStatus); 
						    }
						});
					}
			    }
			});

			th.start(); 
		}
		
	}
	
	/**
	 * Only tests reachability: a null client from EstablishConnection yields false, and a live
	 * client is closed at once.
	 */
	private boolean checkFTPConnection() {
		boolean retVal = true;
		FTPClient ftpClient = ActivityFTP.EstablishConnection();
   		if (ftpClient == null) {
   			retVal = false;
   		} else {			
   			ActivityFTP.closeFTPClient(ftpClient);	
   		}
   		return retVal;
	}
	
}
