/*
 * Shows the splash screen, prepares the app's shared settings, language table and debug flag, and
 * then hands off to the main screen. onCreate fills the shared CommonActivity state in a fixed
 * order: settings, log path, priority table, debug flag and language table. It then builds the
 * views in initIntent. With a stored user and a network connection, startup goes to StartSet;
 * otherwise relations are read from preferences and a background countdown starts. That thread
 * creates directories and databases on its first tick, shows a counting start button, and then
 * acts on whatever status onClick or a setup error left in gStart_Status.
 */
package mt.catsmoney1;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Hashtable;
import java.util.regex.Pattern;

import mt.catsmoney1.standard.Logger;

//Start activity
public class ActivitySplash extends CommonActivity implements View.OnClickListener {

    private Button bStart;
    private Button bDebug;
    private TextView tLoading;
    private ProgressBar pProgress;
    public Context pContext;
    /**
     * Countdown bounds and tick length: the loop runs from splashMinimum up to splashMaximum,
     * sleeping splashdelay milliseconds per tick, so with no click and no error it waits about
     * five seconds.
     */
    private final int splashMinimum=0;
    private final int splashMaximum=5;
    private final int splashdelay=1000;

    /**
     * Written by onClick on the UI thread and by StartConfiguration, and read by the timer thread
     * to choose how the splash ends.
     */
    private START_STATUS gStart_Status;
    /**
     * Maps account email strings to user strings, filled by PriorityReader; setDebugInformation
     * needs it to be filled first.
     */
    public Hashtable<String, String> hPriorities = null;
    private enum START_STATUS {WAIT_STATUS, CLICK_STATUS, ERROR_STATUS,DELL_DB_STATUS,STOP_SERVICE}
    /**
     * Every splash starts in WAIT_STATUS, so the countdown runs until a click, an error or the
     * last tick.
     */
    public  ActivitySplash() {
        gStart_Status = START_STATUS.WAIT_STATUS;
        hPriorities=null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        this.getActionBar().hide();
        gpMainSettings = new MainSettings(this);  //initial
        gpMainSettings.setsAndroidID();
        bInternetConn=true;
        // The network check runs only when a user is stored; with no stored user, bInternetConn
        // stays true.
        if(gpMainSettings.getsGlobalUser().length()>0)
            if (!isNetworkConnected())
                bInternetConn=false;

        ngGlobalDBChanges = 0;

        File sdDir = Environment.getExternalStorageDirectory();
        File sdData = Environment.getDataDirectory();
        hRelationHash=new Hashtable<>();
        //Save to global value

        gpMainSettings.setsGlobalDataDir(sdData.getAbsolutePath());
        gpMainSettings.setsGlobalRootDir(sdDir.getAbsolutePath());
        // The log file sits inside root/app_dir/logdir, which is the same directory pair that
        // CreateProjectDirectories makes on the first timer tick.
        sGloballog = gpMainSettings.getsGlobalRootDir() + "/" + getResources().getString(R.string.app_dir) + "/" + getResources().getString(R.string.logdir) + "/" + getResources().getString(R.string.mainlog);
//fill info table
        PriorityReader();
//set debug flag
        setDebugInformation();
//set language init
        fillLanguageHash();
        // This lookup must come after fillLanguageHash, because hLangHash is built there.
        currLang = hLangHash.get(gpMainSettings.getsGlobalLanguage());//current language
        // Everything above fills shared fields before super.onCreate runs.
        super.onCreate(savedInstanceState);

        pContext = this;

        initIntent();

    }//onCreate


    private void initIntent() {
        languageInitialization();

        setContentView(R.layout.splash);

        bStart = (Button) findViewById(R.id.m_btnstart);
        bStart.setVisibility(View.INVISIBLE);
        bStart.setOnClickListener(this);


        bDebug = (Button) findViewById(R.id.m_btnDebugStart);
        bDebug.setVisibility(View.INVISIBLE);
        bDebug.setOnClickListener(this);

        tLoading = (TextView) findViewById(R.id.m_loading);

        pProgress = (ProgressBar) findViewById(R.id.m_startprogress);

        // StartSet is used only with both a stored user and a live connection; in every other case
        // the countdown starts here directly.
        if((gpMainSettings.getsGlobalUser().length()>0)&&(bInternetConn)) {
            StartSet ss=new StartSet(this,gpMainSettings.getsGlobalUser(),gpMainSettings.getsAndroidID());
            ss.Initialization();
        }
        else
        {
            fillRelationsFromPreferenses();
            startTimerThread();
        }

    }

    /**
     * Runs on a background thread. On tick 0 it only does StartConfiguration, and from tick 1 it
     * shows the start button. Between ticks it checks gStart_Status, so a click or error ends the
     * loop within one splashdelay.
     */
    public void startTimerThread(){
        Thread timerThread=new Thread(new Runnable(){

            int counter=splashMinimum;

            @Override
            public void run() {

                while(counter<splashMaximum){

                    // Setup runs once, on the first tick, off the UI thread. A Throwable escaping
                    // from it is only printed, which leaves the status at WAIT_STATUS.
                    if(counter==0)
                    {
                        try {
                            StartConfiguration();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    if(gStart_Status!= START_STATUS.WAIT_STATUS)
                    {
                        break;
                    }

                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Tick 0 is skipped so the loading text and progress bar stay up while
                            // setup runs.
                            if(counter>0) {
                                String sButtonText = getResources().getString(R.string.btnStart);



                                // Shows the ticks left, e.g. at counter 1 the label becomes the
                                // btnStart text plus "(4)", and at counter 4 it ends in "(1)".
                                sButtonText += "(" + Integer.valueOf(splashMaximum - counter).toString() + ")";
                                bStart.setText(sButtonText);
                                bStart.setVisibility(View.VISIBLE);
                                // The debug button is shown only when setDebugInformation or
                                // another code path has set the shared debug flag.
                                if (CommonActivity.bDebug)
                                    bDebug.setVisibility(View.VISIBLE);
                                tLoading.setVisibility(View.INVISIBLE);
                                pProgress.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    try {
                        Thread.sleep(splashdelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    counter++;
                }//while
                // After the loop: the debug button wipes the databases and closes; an error only
                // closes; a click or a timeout (still WAIT_STATUS) opens the main screen.
                if(gStart_Status==START_STATUS.DELL_DB_STATUS){
                    ClearAllDBs();
                    finish();
                }
                else  if(gStart_Status!=START_STATUS.ERROR_STATUS)
                {
                    StartMainIntent();
                    finish();
                }
                else{
                    finish();
                }


            }
        });
        timerThread.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_btnstart:
                gStart_Status = START_STATUS.CLICK_STATUS;
                break;
            case R.id.m_btnDebugStart:
                gStart_Status = START_STATUS.DELL_DB_STATUS;
                break;
            default:
                break;

        }
    }

    /**
     * Steps run in order: project directories, main database, standard database, XML info, log.
     * Each getWritableDatabase call forces its database to be created or upgraded. A failure in
     * either database returns at once with ERROR_STATUS. A failed SetXMLInfo sets ERROR_STATUS but
     * still writes the log line.
     */
    private void StartConfiguration() throws Throwable
    {

        //Directories create
        if (CreateProjectDirectories(getResources().getString(R.string.app_dir), getResources().getString(R.string.logdir)) == false) {
            showOKMessage(getResources().getString(R.string.ErrorCreaterDir));
            gStart_Status = START_STATUS.ERROR_STATUS;
        } else {
            //Create DB

            try {
                DBMainHelper mDBHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
                mDBHelper.getWritableDatabase();
                mDBHelper.close();
            } catch (Throwable ex) {
                showOKMessage(getResources().getString(R.string.FatalErrorDB));
                gStart_Status = START_STATUS.ERROR_STATUS;
                return;
            }
            try {
                StandardDBHelper mStDBHelper = new StandardDBHelper(this, DB_STNAME, null, DB_STVERSION);
                mStDBHelper.getWritableDatabase();
                mStDBHelper.close();
            } catch (Throwable ex) {
                showOKMessage(getResources().getString(R.string.FatalErrorDBSt));
                gStart_Status = START_STATUS.ERROR_STATUS;
                return;
            }
            if (!SetXMLInfo()) gStart_Status = START_STATUS.ERROR_STATUS;


            Logger.showMessage("\nStart log session");
            Logger.appendLog("\nStart log session");
        }
    }

    /**
     * Creates root/projdir and then root/projdir/logdir, one level each with mkdir. It returns
     * true only when both exist afterwards. The log directory is tried only if the project
     * directory succeeded.
     */
    private boolean CreateProjectDirectories(String projdir, String logdir) {
        boolean bRes = false;
        File file = new File(gpMainSettings.getsGlobalRootDir() + "/" + projdir);
        if (file.exists())
        //If directory is exists - do nothing.
        {
            bRes = true;
        } else {
            if (file.mkdir())
            //if directory is created succesfull - get true and write in main directory
            {
                bRes = true;
            }
        }

        //If directory is creating successfull create debug log directory.
        if (bRes) {
            bRes = false;
            file = new File(gpMainSettings.getsGlobalRootDir() + "/" + projdir + "/" + logdir);
            if (file.exists())
            //If directory is exists - do nothing.
            {
                bRes = true;
            } else if (file.mkdir())
            //if directory is created succesfull - get true and write in main directory
            {
                bRes = true;
            }

        }
        return bRes;

    }



    /**
     * Turns each entry into its resource id, with 0 for an entry that is not a resource. It
     * recycles the array before returning, so the caller must not touch it afterwards.
     */
    private int[] typedArrayToIntArray(TypedArray arr) {
        int[] res = new int[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            res[i] = arr.getResourceId(i, 0);
        }
        arr.recycle();  //free recourses
        return res;
    }

    /**
     * Builds one Langs per entry of langcode, keyed by that code. The other arrays are read at the
     * same index k, so each must have at least as many entries as langcode. A repeated code keeps
     * the last entry.
     */
    private void fillLanguageHash()
    {
        Resources res = getResources();

        TypedArray codes = res.obtainTypedArray(R.array.langcode);
        TypedArray langnames = res.obtainTypedArray(R.array.langname);

        TypedArray icons = res.obtainTypedArray(R.array.icons);
        int[] nIcons = typedArrayToIntArray(icons); //получили весь массив целиком

        TypedArray types_expend = res.obtainTypedArray(R.array.type_expend);
        int[] nTypeExpend = typedArrayToIntArray(types_expend); //получили весь массив целиком

        TypedArray det_expend = res.obtainTypedArray(R.array.det_expend);
        int[] nDetExpend = typedArrayToIntArray(det_expend); //получили весь массив целиком

        TypedArray types_income = res.obtainTypedArray(R.array.type_income);
        int[] nTypeIncome = typedArrayToIntArray(types_income); //получили весь массив целиком

        TypedArray det_income = res.obtainTypedArray(R.array.det_income);
        int[] nDetIncome = typedArrayToIntArray(det_income); //получили весь массив целиком

        hLangHash = new Hashtable<String, Langs>();
        for (int k = 0; k < codes.length(); k++) {
            Langs pLang=new Langs();
            pLang.setsLangCode(codes.getString(k));
            pLang.setsLangName(langnames.getString(k));
            pLang.setIconId(nIcons[k]);
            pLang.setType_expendId(nTypeExpend[k]);
            pLang.setDet_expendId(nDetExpend[k]);
            pLang.setType_income(nTypeIncome[k]);
            pLang.setDet_income(nDetIncome[k]);
            hLangHash.put(codes.getString(k), pLang);
       }
        codes.recycle();  //free recourses
        langnames.recycle();
    }


    /**
     * Pairs each emails entry with the users entry at the same index, so the two arrays must line
     * up by position.
     */
    private void PriorityReader()
    {
        Resources res = getResources();

        TypedArray emailes = res.obtainTypedArray(R.array.emails);
        TypedArray users = res.obtainTypedArray(R.array.users);

        hPriorities=  new Hashtable<String, String>();

        for (int k = 0; k < emailes.length(); k++) {
            hPriorities.put(emailes.getString(k), users.getString(k));
        }


        emailes.recycle();  //free recourses
        users.recycle();

    }

    /**
     * Turns debug on if any device account name is an email found in hPriorities, or if the build
     * brand is "generic" with product "sdk". Either test alone is enough.
     */
    private void setDebugInformation()
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches())
                if (null != hPriorities.get(account.name)) CommonActivity.bDebug=true;

        }
        if(!CommonActivity.bDebug)
        {
            String brand =   Build.BRAND;
            String product = Build.PRODUCT;
            if(brand.compareTo("generic") == 0  && product.compareTo("sdk") == 0  )
              CommonActivity.bDebug=true;
        }

    }


    /**
     * Resets the stored settings to language "en", no user, not a secondary user and an empty
     * relation list, and then deletes both databases.
     */
    private void ClearAllDBs(){

        gpMainSettings.setbSecondaryUser(false);
        gpMainSettings.setsGlobalLanguage("en");
        gpMainSettings.setsGlobalUser("");
        gpMainSettings.setsListRelations("");

        Logger.showMessage("DELETED....");
        deleteDatabase(DB_STNAME);
        deleteDatabase(DB_NAME);
    }


    /**
     * Returns true if any network reported by the connectivity service is in the CONNECTED state,
     * and false when the list is empty.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager check = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = check.getAllNetworkInfo();
        boolean bInternetConnect=false;
        for (int i = 0; i<info.length; i++)
            if (info[i].getState() == NetworkInfo.State.CONNECTED)
            {
                bInternetConnect=true;
            }

return bInternetConnect;
    }

}
