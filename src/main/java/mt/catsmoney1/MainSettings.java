/*
 * Holds application settings, some persisted through SavedPreferences and some kept only in
 * memory. The language, user name, relation list and secondary-user flag are read back from
 * preferences on every get, and setters write preferences before updating a static cache shared by
 * all instances. Directories and the device id are per instance and never persisted. pParent is
 * the context for preference access and for the content resolver.
 */
package mt.catsmoney1;

import android.provider.Settings;

public class MainSettings {
    private static String sGlobalLanguage = "en";   //current language of application
    private static String sGlobalUser = "";         //current user name (registered)
    private static String sListRelations = ""; //list of relations (user names)
    private static boolean bSecondaryUser = false;     //if was invitation and connection
    /**
     * The FTP credentials live only in memory and are gone when the process ends.
     */
    private static String sFTP_USER = "";
    private static String sFTP_Pswrd = "";

    private String sGlobalRootDir;      //root directory
    private String sGlobalDataDir;      //the way to application data
    private String sAndroidID = "0";      //ID of device
    private CommonActivity pParent;

    public MainSettings(CommonActivity parent) {
        pParent = parent;
    }

    //access functions
    public String getsGlobalLanguage() {
        String lang = SavedPreferences.loadPrefValue(SavedPreferences.LANG_TEXT, pParent);
        // A non-empty stored value replaces the cache; an empty one leaves the previous cache,
        // initially "en", in place.
        if (!lang.equals("")) sGlobalLanguage = lang;
        return sGlobalLanguage;
    }

    public void setsGlobalLanguage(String lang) {
        SavedPreferences.savePrefValue(SavedPreferences.LANG_TEXT, lang, pParent);
        sGlobalLanguage = lang;
    }

    public String getsGlobalRootDir() {
        return sGlobalRootDir;
    }

    public void setsGlobalRootDir(String dir) {
        sGlobalRootDir = dir;
    }

    public String getsGlobalDataDir() {
        return sGlobalDataDir;
    }

    public void setsGlobalDataDir(String dir) {
        sGlobalDataDir = dir;
    }

    public String getsAndroidID() {
        return sAndroidID;
    }

    public void setsAndroidID() {
        try {
            // On any failure the previous value, initially "0", is kept.
            sAndroidID = Settings.Secure.getString(pParent.getContentResolver(), Settings.Secure.ANDROID_ID);
        }   catch (Throwable ignored) {

        }
    }

    public String getsFTP_USER() {
        return sFTP_USER;
    }

    public void setsFTP_USER(String user) {
        sFTP_USER = user;
    }

    public String getsFTP_Pswrd() {
        return sFTP_Pswrd;
    }

    public void setsFTP_Pswrd(String pswrd) {
        sFTP_Pswrd = pswrd;
    }

    public String getsListRelations() {
        String rels = SavedPreferences.loadPrefValue(SavedPreferences.LIST_RELATIONS, pParent);
        // An empty stored list keeps the cached value, which
        // CommonActivity.fillRelationsFromPreferenses then splits on spaces.
        if (!rels.equals("")) sListRelations = rels;
        return sListRelations;
    }

    public void setsListRelations(String listRel) {
        SavedPreferences.savePrefValue(SavedPreferences.LIST_RELATIONS, listRel, pParent);
        sListRelations = listRel;
    }

    public boolean isbSecondaryUser() {
        // Stored text equal to "true" in any letter case gives true, and anything else, including
        // an empty value, gives false; the setter stores Boolean text, so a save and a load
        // round-trip.
        if (SavedPreferences.loadPrefValue(SavedPreferences.FLAG_SECOND_USER, pParent).compareToIgnoreCase("TRUE") == 0) bSecondaryUser = true;
        else bSecondaryUser = false;
        return bSecondaryUser;
    }

    public void setbSecondaryUser(boolean b) {
        SavedPreferences.savePrefValue(SavedPreferences.FLAG_SECOND_USER, Boolean.valueOf(b).toString(), pParent);
        bSecondaryUser = b;
    }

    public String getsGlobalUser() {
        // An empty result means the user is unregistered, which MenuDialog and
        // exportDBImplementation test with length() == 0.
        String user = SavedPreferences.loadPrefValue(SavedPreferences.REF_USERNAME, pParent);
        if (!user.equals("")) sGlobalUser = user;
        return sGlobalUser;
    }

    public void setsGlobalUser(String user) {
        SavedPreferences.savePrefValue(SavedPreferences.REF_USERNAME, user, pParent);
        sGlobalUser = user;
    }

}
