/*
 * Opens a date picker preset to a dd/MM/yyyy string, or to today when that string is empty, and
 * passes the chosen date back to the CalendarRunnable in the same dd/MM/yyyy form. The constructor
 * only stores the parent activity, the callback and the starting text. DatePickerImplement then
 * builds and shows the dialog, and the callback fires from the dialog's date listener.
 */
package mt.catsmoney1.standard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.sql.Date;
import java.util.Calendar;
import java.util.Locale;

import mt.catsmoney1.CalendarRunnable;

public class CalendarImplement 
{
	/**
	 * Starting date text. It must be non-null. When it is non-empty it needs at least ten
	 * characters, with day, month and year read at fixed offsets 0, 3 and 6.
	 */
	private String sCurrdate;
	private Activity pParent;
	private CalendarRunnable pCalendarRunnable;
	
	public CalendarImplement(Activity parent, CalendarRunnable calendarRunnable, String current)
	{
		sCurrdate                      = current;
		pParent                        = parent;
		pCalendarRunnable              = calendarRunnable;
	}
	
    public void DatePickerImplement() 
    {  	
    	int dayOfMonth;
    	int month;
    	int year;
    	
    	Calendar c = Calendar.getInstance();

    	if(sCurrdate.length() == 0)
    		c.setTime(new Date(System.currentTimeMillis()));
    	else
    	{
    		// date string format: dd/MM/yyyy
    		int d 	= Integer.valueOf(sCurrdate.substring(0, 2));
    		// Calendar months are zero-based, so a text month of "03" becomes 2.
    		int m  = (Integer.valueOf(sCurrdate.substring(3, 5)) - 1); 
    		int y 	= Integer.valueOf(sCurrdate.substring(6, 10));  	
    	
    		c.set(Calendar.DAY_OF_MONTH, d);
    		c.set(Calendar.MONTH, m);
    		c.set(Calendar.YEAR, y);
    	}
    	   	
    	// Reading the fields back gives the lenient Calendar's normalized values. For example, day
    	// 31 set into a 30-day month comes back as day 1 of the next month.
    	dayOfMonth               = c.get(Calendar.DAY_OF_MONTH);
    	month                    = c.get(Calendar.MONTH);
    	year                     = c.get(Calendar.YEAR);  	   	
             
        DatePickerDialog dpd = new DatePickerDialog(pParent, new DatePickerDialog.OnDateSetListener() 
        {               		
              @Override                                                                                            
              public void onDateSet(DatePicker view, int year,                                                     
                  int monthOfYear, int dayOfMonth)                                                                 
              {
            	  // The date is reported only while the picker view is shown. Otherwise the
            	  // callback is skipped.
            	  if(view.isShown())
            	  {            		          		
            		  // Locale.ROOT keeps ASCII digits. monthOfYear is zero-based, so day 5 with
            		  // monthOfYear 0 becomes "05" and "01".
            		  String    sDay    = String.format(Locale.ROOT,"%02d",  dayOfMonth);
            		  String    sMon    = String.format(Locale.ROOT,"%02d",  monthOfYear + 1);
            		  String    sYear   = String.format(Locale.ROOT,"%04d",  year);
            		
            		  pCalendarRunnable.afterCalendarUpdate(sDay + "/" + sMon + "/" + sYear);  		            		
            	  }
            	  
              }                   
          }, 
              
              year, month, dayOfMonth);
        
        dpd.show();                                                                                                   
    }
}
