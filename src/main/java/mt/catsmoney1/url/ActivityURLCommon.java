/*
 * Provides the base activity for the account screens: a shared progress bar, background loading of
 * security questions, field validators, lookup of email-like device accounts, and a full-width
 * window pinned to the top. Subclasses must set their layout before calling onCreate here, because
 * the progress bar is looked up in it. readQuestionsFromServer fills hQuests from a worker thread
 * while the UI thread reads it, and callers treat an empty table as not ready. The validators show
 * a red toast and return false on the first problem they find.
 */
package mt.catsmoney1.url;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Pattern;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;
import mt.catsmoney1.standard.Logger;

public class ActivityURLCommon extends CommonActivity {

    private static final String sURLgetQuestions = "ca_getQuestions.php";
    protected ProgressBar pProgress;
    /**
     * Maps question text to its server index; it stays null until readQuestionsFromServer runs,
     * which is why callers check for null as well as for an empty table.
     */
    protected Hashtable<String, String> hQuests = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must already be set and contain m_prog, otherwise findViewById returns null
        // and setVisibility throws.
        pProgress = (ProgressBar) findViewById(R.id.m_prog);
        pProgress.setVisibility(View.INVISIBLE);
    }

    protected void readQuestionsFromServer() {
        // The table is replaced synchronously before the thread starts, so callers see an empty
        // table immediately and never the contents of an earlier load.
        hQuests = new Hashtable<>();
        Thread th = new Thread(new Runnable() {
                                     @Override
                                     public void run() {
                                                            URL url;
                                                            try {
                                                                String sUrl = "http://app-backend.example/CatsMoney/php/" +
                                                                                        sURLgetQuestions + "?l="+ gpMainSettings.getsGlobalLanguage();
                                                                url = new URL(sUrl);
                                                            } catch (Throwable throwable) {
                                                                // If the URL cannot be built, the thread ends and
                                                                // the table stays empty, which callers report as a
                                                                // connection error.
                                                                return;
                                                            }

                                                           // up to 10 attempts, stops after the first successful read
                                                           for (int attempt = 0; attempt < 10; attempt++) {
                                                               try {
                                                                 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                                 // Each attempt can wait up to 15 s to connect and 10
                                                                 // s for reads before it throws and the next attempt
                                                                 // starts.
                                                                 conn.setReadTimeout(10000 /* milliseconds */);
                                                                 conn.setConnectTimeout(15000 /* milliseconds */);
                                                                 conn.setDoInput(true);
                                                                 conn.connect();
                                                                 InputStream stream = conn.getInputStream();
                                                                 // A null stream moves on to the next attempt without
                                                                 // reading.
                                                                 if (stream == null) continue;

                                                                 BufferedReader br = new BufferedReader(new InputStreamReader(stream) );
                                                                 String strInputLine;
                                                                 while ((strInputLine = br.readLine()) != null) {

                                                                      // A line containing Error stops reading. The reader
                                                                      // is nulled so it is not closed a second time, and
                                                                      // the break after the loop then ends all retries, so
                                                                      // an error reply is not retried.
                                                                      if (strInputLine.indexOf("Error") != -1) {
                                                                          br.close();
                                                                          br = null;
                                                                          break;
                                                                      }

                                                                      // Each line must split on # into exactly two parts,
                                                                      // index then text; "3#Pet name" stores key "Pet
                                                                      // name" with value "3", and any line with a
                                                                      // different number of parts is skipped.
                                                                      String[] sNdx = strInputLine.split("#");
                                                                      if (sNdx != null && sNdx.length == 2) {
                                                                          Logger.showMessage("DDD " + sNdx[1] + sNdx[0]);
                                                                          hQuests.put(sNdx[1], sNdx[0]);
                                                                      }
                                                                 }
                                                                 if (br != null) br.close();
                                                                 // Any completed read, even one that stored nothing,
                                                                 // ends the retry loop; only exceptions lead to
                                                                 // another attempt.
                                                                 break;
                                                               } catch (Throwable throwable) {
                                                               }
                                                           }
                                     }
                    });
        // The thread is started and not joined, so this method returns before any question is
        // loaded.
        th.start();
    }

    protected boolean VerifyMustMailField(String emailtext) {
        // An empty address is rejected before isEmailValid is called.
        if (emailtext.equalsIgnoreCase("") ||  !isEmailValid(emailtext)) {
             Logger.showToast(this, getString(R.string.lblEmailNotValid), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
             return false;
        }
        return true;
    }

    protected boolean VerifyMustEnglishEditNameField(int id, String label) {
        EditText ch = (EditText) findViewById(id);
        String text = ch.getText().toString().trim();
        // Emptiness is tested on the trimmed text before the ASCII check, so a blank field reports
        // a missing value rather than bad characters.
        if (text.equalsIgnoreCase("")) {
            ch.requestFocus();
            Logger.showToast(this, getString(R.string.lblEnterMissingValue) + " " + label, Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
            return false;
        }
        if (!isPureAscii(text)) {
            ch.requestFocus();
            Logger.showToast(this, getString(R.string.lblRegAsciiMust) + " " + label, Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * Same emptiness check without the ASCII rule, for fields such as answers that may hold any
     * characters.
     */
    protected boolean VerifyMustEditNameField(int id, String label) {
        EditText ch = (EditText) findViewById(id);
        String text = ch.getText().toString().trim();
        if (text.equalsIgnoreCase("")) {
            ch.requestFocus();
            Logger.showToast(this, getString(R.string.lblEnterMissingValue) + " " + label, Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    protected ArrayList<String> getSystemEMails() {
        ArrayList<String> sMails = new ArrayList<String>();
        try {
              Pattern emailPattern = Patterns.EMAIL_ADDRESS;
              // Only account names that match the platform email pattern are kept. Any failure
              // returns whatever was collected so far, so the result is never null but may be
              // empty.
              Account[] accounts = AccountManager.get(this).getAccounts();
              for (Account account : accounts) {
                 if (emailPattern.matcher(account.name).matches()) {
                     sMails.add(account.name);
                 }
              }
        } catch (Throwable t) {
        }
        return sMails;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        WindowManager wm = getWindowManager();
        View view = getWindow().getDecorView();
        // The decor view has layout parameters once it is attached, so they are changed here and
        // applied through updateViewLayout to make the window full width and place it at the top.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams)view.getLayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        wm.updateViewLayout(view, lp);
    }
}
