/*
 * Upgrades the logged-in user to primary on the server after the password is re-entered and a
 * confirmation is accepted. The button validates the password field and opens a PromptDialog;
 * yesReaction sends the request and noReaction closes the screen. The request uses the stored
 * global user name and Android ID, so no name field is read here. An OK reply clears the
 * secondary-user flag in gpMainSettings, greets the user and closes the screen.
 */
package mt.catsmoney1.url;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.R;
import mt.catsmoney1.interfaces.Promptable;
import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.standard.PromptDialog;

public class ActivitySetPrimary extends ActivityURLCommon implements View.OnClickListener, UrlRunnable, Promptable {

                                                                                    /**
                                                                                     * Server script name appended to the shared base URL
                                                                                     * in ChangePriority.
                                                                                     */
                                                                                    private static final String sURLSetPrimary = "cm_setprimary.php";
    private String sUserName;
    String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
                                                                                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                                    setContentView(R.layout.h_setprimary);
                                                                                    super.onCreate(savedInstanceState);
                                                                                    findViewById(R.id.m_btnPrimary).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_btnPrimary:
                if (verifyInput()) {
                    PromptDialog pr = new PromptDialog(this, this, getString(R.string.lblPrimaryPrompt), "");
                    pr.show();
                }
                break;
        }
    }

    private boolean verifyInput() {
        // Only the password is validated, because the user name comes from the stored settings.
        return VerifyMustEnglishEditNameField(R.id.m_Pswrd, getString(R.string.lblUserPassword));
    }

    private void ChangePriority() {
                                                                                    pProgress.setVisibility(View.VISIBLE);
                                                                                    EditText ch2 = (EditText) findViewById(R.id.m_Pswrd);
                                                                                    String pswrd = Uri.encode(ch2.getText().toString().trim());

                                                                                    // The password is followed by "&android_id", which
                                                                                    // lets the masking on the next line find "&pa=...&"
                                                                                    // and hide it in the log.
                                                                                    String sUrl = "http://app-backend.example/CatsMoney/php/" +
                                                                                            sURLSetPrimary + "?us=" + Uri.encode(gpMainSettings.getsGlobalUser()) +
                                                                                            "&pa=" + pswrd + "&android_id=" + gpMainSettings.getsAndroidID();
                                                                                    Logger.showMessage("URL " + sUrl.replace("&pa=" + pswrd + "&", "&pa=***&"));
                                                                                    URLLauncherActivity cua = new URLLauncherActivity(this, sUrl);
                                                                                    cua.startURLThread();
    }

    @Override
    public void afterUrlReaction(String out, boolean status) {
        
                                                                                    pProgress.setVisibility(View.INVISIBLE);
                                                                                    // Connection failure and a reply without OK both
                                                                                    // only show the text, leaving the screen open for
                                                                                    // another try.
                                                                                    if (!status) showOKMessage(out); // ERROR CONNECT TO SERVER !!!
                                                                                    else {
                                                                                        if ( out.indexOf("OK") == -1 ) { // *** ERROR TEXT: ///
                                                                                            showOKMessage(out);
                                                                                        }
                                                                                        else {
                                                                                            // Only an OK reply changes the stored account kind;
                                                                                            // the name itself is left as it was.
                                                                                            gpMainSettings.setbSecondaryUser(false);
                                                                                            Logger.showToast(this, getString(R.string.txtHello) + ", " + gpMainSettings.getsGlobalUser() + "\r\n" + getString(R.string.txtPrimaryUser), Color.WHITE,
                                                                                                                    Color.BLUE, 300, Toast.LENGTH_LONG);
                                                                                            // The shared expand value is set before finish so
                                                                                            // the next screen can read it.
                                                                                            CommonActivity.g_nExpand = -3;
                                                                                            finish();
                                                                                        }
                                                                                    }
    }

    @Override
    public void yesReaction() {
        // The request is sent only after the user confirms the prompt.
        ChangePriority();
    }

    @Override
    public void noReaction() {
        finish();
    }
}
