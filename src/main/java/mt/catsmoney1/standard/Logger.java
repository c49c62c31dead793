/*
 * Static helpers for debug logging under one tag, for styled toasts and for a timestamped log file
 * whose path comes from CommonActivity.sGloballog. appendLog is the entry point for the file and
 * does nothing while that path is null. appendLogPlus deletes the file once it passes 1 MB so a
 * new one starts, creates it if it is missing, and appends one line. Errors while creating or
 * writing the file go to the debug log and are not thrown.
 */
package mt.catsmoney1.standard;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mt.catsmoney1.CommonActivity;

public class Logger 
{  
      static final String LOG_TAG = "CatsMoney";
      
      public static  void showMessage(String line) 
      {
    	  Log.d(LOG_TAG,line); 
      }
      
      public static  void showMessageT(String line, int val) 
      {
    	  // The value is appended in decimal after a space, so ("count", 3) logs "count 3".
    	  Log.d(LOG_TAG,String.format(Locale.ROOT,"%s %d",line,val)); 
      }
	  
      /**
       * delay is passed as the Toast duration, so it takes Toast.LENGTH_SHORT or
       * Toast.LENGTH_LONG. fromtop is the vertical offset from the top edge.
       */
      public static void showToast(Context context, String text, int textcolor, int backcolor, int fromtop, int delay) 
      {        
          Toast toast = Toast.makeText(context, text, delay);        
          toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, fromtop);         
          // Styles the platform message TextView inside the default view that makeText builds.
          TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
          v.setTextSize(24);        
          v.setTextColor(textcolor);
          v.setBackgroundColor(backcolor);
          toast.show();
      }      
      
      public static void appendLog(String text)
      {
    	  if(CommonActivity.sGloballog != null)
    	    appendLogPlus(CommonActivity.sGloballog,text);
      }
    
      private static void appendLogPlus(String sGloballog, String text )
      {           
               // Each line is a dd.MM.yyyy HH:mm:ss timestamp, two spaces, then the text.
               SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
               String date          = sdf.format(new Date(System.currentTimeMillis()));
               String outstr        = date + "  " + text;
               
               File logFile         = new File(sGloballog);
               
               // start a new log once it grows beyond 1 MB
       		if (logFile.exists() && (logFile.length() > 1024*1024))
       			logFile.delete();
       			
               // A failure to create the file is only logged. The append below still runs, and
               // FileWriter in append mode creates the file itself if it can.
               if(!logFile.exists())
               {
                    try 
                   {
                         logFile.createNewFile();
                   }
                   catch (IOException e)
                   {
                   	showMessage("Error IOException: Logger" + e.toString());
                   }
                   catch (Throwable t)
                   {
                   	showMessage("Error Throwable: Logger" + t.toString());
                   }                 
               }
              
               try
               {
                   // The true flag opens the file in append mode so earlier lines are kept. Each
                   // call opens, flushes and closes the file, so no writer stays open between
                   // calls.
                   BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                   buf.append(outstr);
                   buf.newLine();
                   buf.flush();
                   buf.close();  
               }
               catch (IOException e)
               {
                   showMessage("Error IOException: Logger" + e.toString());
               }
               catch (Throwable t)
               {
                   showMessage("Error Throwable:  Logger" + t.toString());
               }
      }

}
