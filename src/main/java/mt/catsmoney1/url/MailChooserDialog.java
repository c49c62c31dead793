/*
 * Builds a separate AlertDialog that lists the given mail addresses as single-choice rows. Tapping
 * a row only records its index, and Ok copies that address into the text view passed to the
 * constructor. Cancel, or Ok with no row tapped, leaves the text view as it was.
 */
package mt.catsmoney1.url;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.ArrayList;

import mt.catsmoney1.R;

/**
 * Single-choice dialog listing the device's mail addresses. Pressing Ok puts the chosen one into
 * tvParent.
 */
public class MailChooserDialog extends Dialog {
private Context pContext;
private TextView tvParent;
private String sData[];
/**
 * -1 means no row has been tapped yet; it is not reset, so a choice carries over between dialogs
 * built by one instance.
 */
private int nChooseId=-1;

   public MailChooserDialog(Context context, TextView viewChanger, ArrayList<String> mails) {
      super(context);
      pContext = context;
      tvParent = viewChanger;
      // The list is copied to an array once, so later changes to mails do not reach the dialog.
      sData = mails.toArray(new String[mails.size()]);
   }
   public Dialog onCreateCommonMailsDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
      builder.setTitle(pContext.getResources().getString(R.string.lblRegMail))
            .setSingleChoiceItems(sData, -1, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            nChooseId=which; // Selected Item
         }
      })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                          if (nChooseId != -1) {
                             tvParent.setText(sData[nChooseId]);
                          }
                       }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                       }
                    });
      return builder.create();
   }
}
