/*
 * Requests a new password from the server for a user who supplies a name, an email address and the
 * answer to a security question. The question list is loaded in the background by
 * readQuestionsFromServer as soon as the screen is created, and tapping the question text opens
 * QuestionDialog to choose one. The send button validates the three fields, then builds a GET URL
 * from them and runs it through URLLauncherActivity. The reply text is always shown, and the
 * screen closes only when the status is true.
 */
package mt.catsmoney1.url;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import mt.catsmoney1.R;

public class ActivityRecoveryPswrd extends ActivityURLCommon implements View.OnClickListener, UrlRunnable {

    private static final String sURLrecoveryPswrd = "cm_recovery_pswrd.php";
    private String sUserName;
    private EditText mailText;
    private TextView tQuest;
    private EditText tAns;
    private String sMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
                                                                                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                    setContentView(R.layout.h_recoverypswrd);
                                                                                    super.onCreate(savedInstanceState);

                                                                                    // Loading starts before the listeners are attached,
                                                                                    // which gives the background thread a head start
                                                                                    // before the user can tap the question.
                                                                                    readQuestionsFromServer();
                                                                                    findViewById(R.id.m_btnReg).setOnClickListener(this);
                                                                                    tAns = (EditText) findViewById(R.id.m_editAnswer);
                                                                                    tQuest = (TextView) findViewById(R.id.m_textQuestion);
                                                                                    tQuest.setOnClickListener(this);
                                                                                    mailText = (EditText) findViewById(R.id.m_editRegMail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_btnReg:
                if (verifyInput()) {
                    pProgress.setVisibility(View.VISIBLE);
                    generateNewPassword();
                }
                break;
            case R.id.m_textQuestion:
                                                                              // The table is empty both while the background load
                                                                              // is still running and after it fails, so either
                                                                              // case shows the connection-error message instead of
                                                                              // an empty dialog.
                                                                              if (hQuests == null || hQuests.size() == 0) {
                                                                                    showOKMessage(getResources().getString(R.string.lblFromServerErrorConnect));
                                                                                    break;
                                                                              }

                                                                              // The dialog receives the question view, the answer
                                                                              // field and the text-to-index table.
                                                                              QuestionDialog qd = new QuestionDialog(this, tQuest, tAns, hQuests);
                                                                              qd.onCreateQuesDialog().show();
                break;
        }
    }

    private void generateNewPassword() {
                                                                                    EditText ch1 = (EditText) findViewById(R.id.m_txtUserName);
                                                                                    EditText ch3 = (EditText) findViewById(R.id.m_editAnswer);
                                                                                    String ques = tQuest.getText().toString();
                                                                                    // hQuests maps displayed question text to the index
                                                                                    // the server expects, so the chosen text is turned
                                                                                    // back into its index here; for a loaded line "3#Pet
                                                                                    // name" the text "Pet name" gives "3".
                                                                                    String quesNdx = hQuests.get(ques);
                                                                                    sUserName = ch1.getText().toString().trim();
                                                                                    // The answer and the mail are lowercased before
                                                                                    // sending, so letter case typed by the user does not
                                                                                    // change what the server receives.
                                                                                    String ans = ch3.getText().toString().trim().toLowerCase();
                                                                                    sMail = mailText.getText().toString().trim().toLowerCase();

                                                                                    String sUrl = "http://app-backend.example/CatsMoney/php/" + sURLrecoveryPswrd +
                                                                                                        "?us=" + Uri.encode(sUserName) + "&ma=" + Uri.encode(sMail) + "&qu=" + quesNdx + "&an=" + Uri.encode(ans);
                                                                                    URLLauncherActivity cua = new URLLauncherActivity(this, sUrl);
                                                                                    cua.startURLThread();
    }

    private boolean verifyInput() {

        if (!VerifyMustEnglishEditNameField(R.id.m_txtUserName, getString(R.string.lblUserName))) return false;
        // The answer is only checked for emptiness, not for ASCII, unlike the user name.
        if (!VerifyMustEditNameField(R.id.m_editAnswer, getString(R.string.lblRegAnswer))) return false;
        // The mail is read straight from the field, untrimmed, for this check, while
        // generateNewPassword trims it before sending.
        return VerifyMustMailField(mailText.getText().toString());
    }

    @Override
    public void afterUrlReaction(String out, boolean status) {
                                                                                    pProgress.setVisibility(View.INVISIBLE);
                                                                                    // When the connection fails the message is shown and
                                                                                    // the screen stays open so the user can retry.
                                                                                    if (!status) showOKMessage(out); // *** ERROR CONNECT TO SERVER !!!
                                                                                    else {
                                                                                        // On a successful connection the server text is
                                                                                        // shown whatever it says, and the screen then
                                                                                        // closes.
                                                                                        showOKMessage(out);
                                                                                        finish();
                                                                                    }
    }
}
