/*
 * Stores and loads single string settings. Each setting lives in its own private
 * shared-preferences file named after the key, under that same key. The constants are the key
 * names.
 */
package mt.catsmoney1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SavedPreferences extends Activity {
	final public static String REF_USERNAME         ="username";
	final public static String FLAG_SECOND_USER     ="secondary_user";
	final public static String LANG_TEXT            ="saved_lang";
	final public static String LIST_RELATIONS       ="list_relations";
	
	   public static String loadPrefValue ( String sPrefName,Context context ) {
		   SharedPreferences pref = context.getSharedPreferences(sPrefName, MODE_PRIVATE);
		   // Returns an empty string when the key was never saved.
		   return pref.getString(sPrefName, "");
	   }   
	   public static void savePrefValue ( String sPrefName,String sReleaseText,Context context ) {
		   SharedPreferences pref = context.getSharedPreferences(sPrefName, MODE_PRIVATE);
		   SharedPreferences.Editor ed = pref.edit();
		   ed.putString(sPrefName, sReleaseText);
		   // commit writes synchronously, so the value is on disk when this returns.
		   ed.commit();  	   
	   }
}
