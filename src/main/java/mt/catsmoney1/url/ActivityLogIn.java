/*
 * Logs an existing user in to the server account and, on success, stores the user name and starts
 * ActivityFTP with flagTOserver set to false. The TextWatcher callbacks keep the login button
 * enabled only while both fields hold text. A button tap validates the fields and counts rows in
 * the local mon_summary1 table. If any rows exist, a PromptDialog asks first: yesReaction sends
 * the request and noReaction closes the screen. The request is a GET URL run by
 * URLLauncherActivity, and afterUrlReaction reads the reply text by searching it for OK and
 * Primary.
 */
package mt.catsmoney1.url;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.DBMainHelper;
import mt.catsmoney1.R;
import mt.catsmoney1.interfaces.Promptable;
import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.standard.PromptDialog;

public class ActivityLogIn extends ActivityURLCommon implements View.OnClickListener,
                                                                 TextWatcher, UrlRunnable, Promptable {

    private static final String USER_PRIMARY = "0";
    /**
     * Default account type sent as toprim; userRegistration replaces it with the index of the
     * checked radio button, so it stays "1" only when no button is checked.
     */
    private static final String USER_SECONDARY = "1";
    private static final String sURLGetter = "cm_getuser.php";
    Button bLogin;
    private String sUserName;
    /**
     * Set on every userRegistration call and sent as the toprim parameter; it holds "0", "1" or
     * another child index as text.
     */
    String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
                                                                                  // requestWindowFeature must run before
                                                                                  // setContentView, and setContentView must run before
                                                                                  // super.onCreate, because ActivityURLCommon.onCreate
                                                                                  // looks up the progress bar in this layout.
                                                                                  requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                  setContentView(R.layout.h_login);
                                                                                  super.onCreate(savedInstanceState);
                                                                                  bLogin = (Button) findViewById(R.id.m_btnLogin);
                                                                                  // Both fields share one watcher, so editing either
                                                                                  // one re-checks the button state.
                                                                                  bLogin.setOnClickListener(this);
                                                                                  ((EditText) findViewById(R.id.m_User)).addTextChangedListener(this);
                                                                                  ((EditText) findViewById(R.id.m_Pswrd)).addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_btnLogin:
                if (verifyInput()) {
                    // Zero is also returned when the query fails, so a database error leads
                    // straight to login without the overwrite prompt.
                    long lCount = getDataCounter();
                    if (lCount > 0) {
                        // The prompt only asks; the request itself is sent from yesReaction, and
                        // declining closes the screen through noReaction.
                        PromptDialog pr = new PromptDialog(this, this, getString(R.string.lblLoginPrompt), "");
                        pr.show();
                    }
                    else userRegistration();
                }
                break;
        }
    }

    private boolean verifyInput() {
        // Name is checked first and the check short-circuits, so only the first failing field gets
        // focus and a toast.
        if (!VerifyMustEnglishEditNameField(R.id.m_User, getString(R.string.lblUserName))) return false;
        return VerifyMustEnglishEditNameField(R.id.m_Pswrd, getString(R.string.lblUserPassword));
    }

    private void userRegistration() {

                                                                                    // Disabled until afterUrlReaction re-enables it on
                                                                                    // failure, so a second tap cannot start a parallel
                                                                                    // request.
                                                                                    bLogin.setEnabled(false);
                                                                                    userType = USER_SECONDARY;
                                                                                    pProgress.setVisibility(View.VISIBLE);
                                                                                    EditText ch1 = (EditText) findViewById(R.id.m_User);
                                                                                    EditText ch2 = (EditText) findViewById(R.id.m_Pswrd);
                                                                                    sUserName = ch1.getText().toString().trim();
                                                                                    // The encoded password is kept in a variable because
                                                                                    // the log masking below must search for exactly the
                                                                                    // text that was put into the URL.
                                                                                    String pswrd = Uri.encode(ch2.getText().toString().trim());

                                                                                    RadioGroup gr = (RadioGroup) findViewById(R.id.m_groupchoose);
                                                                                    int count = gr.getChildCount();
                                                                                    // Radio button order matters: the index of the
                                                                                    // checked child becomes the type, for example the
                                                                                    // first button gives "0" and the second gives "1".
                                                                                    // Every child is cast to RadioButton, so the group
                                                                                    // must contain only radio buttons.
                                                                                    for (int c=0; c<count; c++) {
                                                                                        RadioButton o = (RadioButton) gr.getChildAt(c);
                                                                                        if (o.isChecked()) {
                                                                                            userType = Integer.valueOf(c).toString();
                                                                                            break;
                                                                                        }
                                                                                    }

                                                                                    String sUrl = "http://app-backend.example/CatsMoney/php/" +
                                                                                                            sURLGetter + "?us=" + Uri.encode(sUserName) +
                                                                                                            "&pa=" + pswrd + "&android_id=" + gpMainSettings.getsAndroidID() +
                                                                                                            "&toprim=" + userType;
                                                                                    // The password always sits between "&pa=" and the
                                                                                    // following "&android_id", so this replace hides it
                                                                                    // in the log; for a password abc the logged text
                                                                                    // reads "&pa=***&android_id=...".
                                                                                    Logger.showMessage("URL " + sUrl.replace("&pa=" + pswrd + "&", "&pa=***&"));
                                                                                    URLLauncherActivity cua = new URLLauncherActivity(this, sUrl,true);
                                                                                    cua.startURLThread();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String textname = ((EditText) findViewById(R.id.m_User)).getText().toString().trim();
        String textpswrd = ((EditText) findViewById(R.id.m_Pswrd)).getText().toString().trim();
        Button b = (Button) findViewById(R.id.m_btnLogin);
        // Trimmed values are tested, so a field containing only spaces keeps the button disabled.
        b.setEnabled(textname.length() > 0 && textpswrd.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void afterUrlReaction(String out, boolean status) {
        
                                                                                    // The progress bar shown in userRegistration is
                                                                                    // hidden on every reply, whether or not it
                                                                                    // succeeded.
                                                                                    pProgress.setVisibility(View.INVISIBLE);
                                                                                    if (!status) { // ERROR CONNECT TO SERVER !!!
                                                                                        showOKMessage(out);
                                                                                        bLogin.setEnabled(true);
                                                                                    }
                                                                                    else {
                                                                                        // Success is recognised only by the substring OK
                                                                                        // anywhere in the reply; any other text is shown to
                                                                                        // the user as the error and the button is re-enabled
                                                                                        // for another try.
                                                                                        if ( out.indexOf("OK") == -1 ) { // *** ERROR TEXT: ///
                                                                                            showOKMessage(out);
                                                                                            bLogin.setEnabled(true);
                                                                                        }
                                                                                        else {
                                                                                            gpMainSettings.setsGlobalUser(sUserName);
                                                                                            // The account kind comes from the reply too: text
                                                                                            // containing Primary marks a primary user, and any
                                                                                            // other OK reply marks a secondary one.
                                                                                            if (out.indexOf("Primary") != -1) {
                                                                                                gpMainSettings.setbSecondaryUser(false);
                                                                                                Logger.showToast(this, getString(R.string.txtHello) + ", " + sUserName + "\r\n" + getString(R.string.txtPrimaryUser), Color.WHITE,
                                                                                                                        Color.BLUE, 300, Toast.LENGTH_LONG);
                                                                                            }
                                                                                            else {
                                                                                               gpMainSettings.setbSecondaryUser(true);
                                                                                               Logger.showToast(this, getString(R.string.txtHello) + ", " + sUserName + "\r\n"  + getString(R.string.txtSecondaryUser), Color.WHITE,
                                                                                                                       Color.BLUE, 300, Toast.LENGTH_LONG);
                                                                                            }
                                                                                            // ActivityFTP is started before finish, so it opens
                                                                                            // in place of this screen.
                                                                                            importImplementation();
                                                                                            // The shared expand value is set before finish so
                                                                                            // the next screen can read it.
                                                                                            CommonActivity.g_nExpand = -4;
                                                                                            finish();
                                                                                        }
                                                                                    }
    }

    /**
     * Counts rows in mon_summary1 with a fresh helper. Any failure is logged and leaves the result
     * at 0, and the database and helper are closed in finally on both paths.
     */
    private long getDataCounter() {

        SQLiteDatabase dbSql = null;
        DBMainHelper dbHelper = null;
        long res = 0;

        try {
            dbHelper = new DBMainHelper(this, DB_NAME, null, DB_VERSION);
            dbSql = dbHelper.getWritableDatabase();

            String sQue = "SELECT COUNT(*) FROM mon_summary1";
            Cursor cursor = dbSql.rawQuery(sQue, null);
            // An empty cursor leaves res at 0 instead of reading a missing row.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                res = cursor.getLong(0);
            }
            cursor.close();
        } catch (Throwable throwable) {
            Logger.showMessage("Error: " + throwable.toString());
        } finally {
            if (dbSql != null) {
                dbSql.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        return res;
    }

    @Override
    public void yesReaction() {
        userRegistration();
    }

    protected void importImplementation() {
        Intent ftpFROMintent = new Intent(this, ActivityFTP.class);
        // false is passed as flagTOserver, which selects the non-upload direction that ActivityFTP
        // reads from this extra.
        ftpFROMintent.putExtra("flagTOserver", false);
        startActivity(ftpFROMintent);
    }

    @Override
    public void noReaction() {
        finish();
    }
}
