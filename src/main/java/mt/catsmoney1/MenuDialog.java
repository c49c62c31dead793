/*
 * Popup menu shown over a BaseParentActivity, with its layout chosen by user state. A secondary
 * user gets d_menu_second without charge, income or send-mail handlers; an unregistered primary
 * user gets d_menu_noreg with charge and income; a registered user gets d_menu, which adds
 * send-mail. Mode items set CommonActivity.gShowStatus and restart the parent, while the other
 * items open help, about or mail, or ask to finish, and every handled click then dismisses the
 * menu. onAttachedToWindow pins the window near the top of the screen.
 */
package mt.catsmoney1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import mt.catsmoney1.standard.Logger;
import mt.catsmoney1.url.SendMailDialog;

public class MenuDialog extends Dialog implements View.OnClickListener {
    private BaseParentActivity pParent;

    public MenuDialog( BaseParentActivity parent) {
        super(parent);
        // requestWindowFeature has to come before setContentView, which is why it runs first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pParent = parent;
        if (CommonActivity.gpMainSettings.isbSecondaryUser())
            setContentView(R.layout.d_menu_second);
        else {
            if (CommonActivity.gpMainSettings.getsGlobalUser().length() == 0)
                setContentView(R.layout.d_menu_noreg);
            else {
                setContentView(R.layout.d_menu);
                // Each chosen layout must contain every id looked up for it, or findViewById
                // returns null and the listener call throws.
                FrameLayout fsendmail = (FrameLayout)findViewById(R.id.frameSendMail);
                fsendmail.setOnClickListener(this);
            }
            FrameLayout fcharge = (FrameLayout)findViewById(R.id.frameCharge);
            fcharge.setOnClickListener(this);
            FrameLayout fincome = (FrameLayout)findViewById(R.id.frameIncome);
            fincome.setOnClickListener(this);
        }
        // These five frames are wired in all three layouts.
        FrameLayout fstat = (FrameLayout)findViewById(R.id.frameStat);
        fstat.setOnClickListener(this);
        FrameLayout fhist = (FrameLayout)findViewById(R.id.frameHistory);
        fhist.setOnClickListener(this);
        FrameLayout fsett = (FrameLayout)findViewById(R.id.frameSett);
        fsett.setOnClickListener(this);

        FrameLayout fhelp = (FrameLayout)findViewById(R.id.frameHelp);
        fhelp.setOnClickListener(this);
        FrameLayout fabout = (FrameLayout)findViewById(R.id.frameAbout);
        fabout.setOnClickListener(this);
        FrameLayout fexit = (FrameLayout)findViewById(R.id.frameExit);
        fexit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only views registered with this listener reach here, so ids missing from the current
        // layout never arrive.
        switch(v.getId()) {
            case R.id.frameCharge:
                // The mode is set before RestartActivity so it is already in place when the parent
                // restarts.
                CommonActivity.gShowStatus = CommonActivity.CHARGES_STATUS;
                pParent.RestartActivity();
                dismiss();
                break;
            case R.id.frameIncome:
                CommonActivity.gShowStatus = CommonActivity.INCOME_STATUS;
                pParent.RestartActivity();
                dismiss();
                break;
            case R.id.frameStat:
                CommonActivity.gShowStatus = CommonActivity.STATISTIC_STATUS;
                pParent.RestartActivity();
                dismiss();
                break;
            case R.id.frameHistory:
                CommonActivity.gShowStatus = CommonActivity.HISTORY_STATUS;
                pParent.RestartActivity();
                dismiss();
                break;
            case R.id.frameSett:
                CommonActivity.gShowStatus = CommonActivity.SETTING_STATUS;
                pParent.RestartActivity();
                dismiss();
                break;
            case R.id.frameSendMail:
                // Without a connection a red toast replaces the mail dialog; the menu is dismissed
                // in both cases.
                if (!CommonActivity.bInternetConn) {
                    Logger.showToast(pParent, pParent.getResources().getString(R.string.lblInternetConnProblem),
                            Color.WHITE, Color.RED, 100, 4);
                }   else {
                    SendMailDialog md = new SendMailDialog(pParent);
                    md.show();
                }
                dismiss();
                break;
            case R.id.frameHelp:
                Intent intent = new Intent(pParent, ActivityHelp.class);
                pParent.startActivity(intent);
                dismiss();
                break;
            case R.id.frameAbout:
                // This reuses the intent variable declared in the help case, because all cases of
                // a switch share one scope.
                intent = new Intent(pParent, ActivityAbout.class);
                pParent.startActivity(intent);
                dismiss();
                break;
            case R.id.frameExit:
                pParent.finishPrompt();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams)view.getLayoutParams();
        // Shifts the window 50 px right and 60 px down, sets full width and top gravity, then
        // applies the result through the parent's window manager.
        view.setX(50);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        lp.y = 60;

        pParent.getWindowManager().updateViewLayout(view, lp);
    }

}
