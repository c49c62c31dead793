/*
 * Registers a new user on the server with a name, a repeated password, a security question and
 * answer, an email address and the SIM country code. At creation it starts the background question
 * load, reads the country code and fills the mail field with the first email-like device account.
 * Tapping the mail field opens a chooser only when two or more addresses exist, and tapping the
 * question opens QuestionDialog. The register button runs verifyInput and then userSignUp, which
 * sends a GET URL through URLLauncherActivity. On an OK reply afterUrlReaction stores the user
 * name, exports both local databases and resets the change counter before closing.
 */
package mt.catsmoney1.url;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;
import mt.catsmoney1.standard.Logger;

public class ActivitySignUp extends ActivityURLCommon implements View.OnClickListener, UrlRunnable {

    private static final String sURLuserReg = "cm_signup.php";
    private String sName;
    private EditText tAns;
    private TextView tQuest;
    private TextView mailField;
    private String sMail;
    /**
     * Placeholder country code that is kept when the telephony lookup throws; userSignUp
     * uppercases whatever value ends up here.
     */
    private String sCountry_code = "NN";
    /**
     * Email-like account names collected at creation; the mail-field click handler reads its size
     * to decide between a message and the chooser.
     */
    ArrayList<String> asEmails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
                                                                                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                    setContentView(R.layout.h_sign_up);
                                                                                    super.onCreate(savedInstanceState);
                                                                                    findViewById(R.id.m_btnReg).setOnClickListener(this);
                                                                                    tAns = (EditText) findViewById(R.id.m_editAnswer);
                                                                                    tQuest = (TextView) findViewById(R.id.m_textQuestion);
                                                                                    tQuest.setOnClickListener(this);
                                                                                    readQuestionsFromServer();

                                                                                    // The country code is read from the SIM, and any
                                                                                    // exception is swallowed so a device without
                                                                                    // telephony still opens the screen with the
                                                                                    // placeholder value.
                                                                                    TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                                                                                    try {
                                                                                        sCountry_code = tm.getSimCountryIso();
                                                                                    } catch (Throwable throwable) {
                                                                                    }

                                                                                    mailField = (TextView) findViewById(R.id.m_editRegMail);
                                                                                    asEmails = getSystemEMails();
                                                                                    // Only the first address is prefilled; with more
                                                                                    // than one, the user can switch by tapping the
                                                                                    // field.
                                                                                    if (asEmails.size() != 0) {
                                                                                        mailField.setText(asEmails.get(0));
                                                                                    }
                                                                                    mailField.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_btnReg:
                if (verifyInput()) {
                    pProgress.setVisibility(View.VISIBLE);
                    userSignUp();
                }
                break;
            case R.id.m_editRegMail:
                                                                                // With zero addresses, or with exactly one that is
                                                                                // already prefilled, there is nothing to choose, so
                                                                                // a message is shown instead of the chooser.
                                                                                if (asEmails.size() == 0) {
                                                                                    showOKMessage(getResources().getString(R.string.txtZeroMails));
                                                                                    break;
                                                                                }
                                                                                if (asEmails.size() == 1) {
                                                                                    showOKMessage(getResources().getString(R.string.txtOneMails));
                                                                                    break;
                                                                                }

                                                                                MailChooserDialog mch = new MailChooserDialog(this, mailField, asEmails);
                                                                                mch.onCreateCommonMailsDialog().show();
                break;
            case R.id.m_textQuestion:
                                                                                // An empty table means the questions are still
                                                                                // loading or the load failed, so a connection-error
                                                                                // message is shown.
                                                                                if (hQuests == null || hQuests.size() == 0) {
                                                                                    showOKMessage(getResources().getString(R.string.lblFromServerErrorConnect));
                                                                                    break;
                                                                                }

                                                                                QuestionDialog qd = new QuestionDialog(this, tQuest, tAns, hQuests);
                                                                                qd.onCreateQuesDialog().show();
                break;
        }
    }

    private void userSignUp() {
        EditText ch1 = (EditText) findViewById(R.id.m_txtUserName);
        EditText ch2 = (EditText) findViewById(R.id.m_txtPswrdOne);
        EditText ch3 = (EditText) findViewById(R.id.m_editAnswer);
        String ques = tQuest.getText().toString();
        // The displayed question text is mapped back to the index the server expects through the
        // text-to-index table filled by readQuestionsFromServer.
        String quesNdx = hQuests.get(ques);
        sName = ch1.getText().toString().trim();
        // Only the first password field is sent; verifyInput has already made sure both fields
        // match.
        String pswrd = ch2.getText().toString().trim();
        // The answer is lowercased so the server always receives it in one case.
        String ans = ch3.getText().toString().trim().toLowerCase();
        sMail = mailField.getText().toString();

          String sUrl = "http://app-backend.example/CatsMoney/php/" + sURLuserReg +
                                  "?us=" + Uri.encode(sName) + "&pa=" + Uri.encode(pswrd) + "&andr=" +
                                    gpMainSettings.getsAndroidID() + "&qu=" + quesNdx + "&an=" + Uri.encode(ans) +"&ma=" + Uri.encode(sMail) +
                                    "&cou=" + sCountry_code.toUpperCase();
        URLLauncherActivity cua = new URLLauncherActivity(this, sUrl);
        cua.startURLThread();
    }

    private boolean verifyInput() {
        // Checks run in field order and stop at the first failure, so focus and the toast point at
        // the topmost bad field.
        if (!VerifyMustEnglishEditNameField(R.id.m_txtUserName, getString(R.string.lblUserName)))
          return false;
        if (!VerifyMustEnglishEditNameField(R.id.m_txtPswrdOne, getString(R.string.lblUserPassword)))
          return false;
        if (!VerifyMustEnglishEditNameField(R.id.m_txtPswrdTwo, getString(R.string.lblRepeatPassword)))
          return false;
        // The answer only has to be non-empty; non-ASCII text is allowed here.
        if (!VerifyMustEditNameField(R.id.m_editAnswer, getString(R.string.lblRegAnswer))) return false;
        if (!VerifyMustMailField(mailField.getText().toString())) return false;

        EditText ch1 = (EditText) findViewById(R.id.m_txtPswrdOne);
        EditText ch2 = (EditText) findViewById(R.id.m_txtPswrdTwo);
        String pswrd1 = ch1.getText().toString().trim();
        String pswrd2 = ch2.getText().toString().trim();
        // compareTo is zero only for identical strings, so any difference, including letter case,
        // rejects the input and moves focus to the repeat field.
        if (pswrd1.compareTo(pswrd2) != 0) {
            ch2.requestFocus();
            Logger.showToast(this, getString(R.string.lblRegRepPswrdErr), Color.WHITE, Color.RED, 100, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    @Override
    public void afterUrlReaction(String out, boolean status) {
                                                                                pProgress.setVisibility(View.INVISIBLE);
                                                                                // One branch covers both a connection failure and a
                                                                                // reply without OK; the text is shown and the screen
                                                                                // stays open.
                                                                                if (!status || out.indexOf("OK") == -1) showOKMessage(out); // *** ERROR CONNECT TO SERVER OR ERROR TEXT !!!
                                                                                else {
                                                                                    gpMainSettings.setsGlobalUser(sName);
                                                                                    Logger.showToast(this, getString(R.string.txtHello) + ", " + sName, Color.WHITE, Color.BLUE, 300, Toast.LENGTH_LONG);
                                                                                    // Both local databases are exported after the
                                                                                    // account is created, and the global change counter
                                                                                    // is then reset to 0.
                                                                                    exportDBImplementation(DB_NAME);
                                                                                    exportDBImplementation(DB_STNAME);
                                                                                    ngGlobalDBChanges = 0;
                                                                                    // The shared expand value is set before finish so
                                                                                    // the next screen can read it.
                                                                                    CommonActivity.g_nExpand = -3;
                                                                                    finish();
                                                                                }
    }
}
