/*
 * Shows the keys of a hashtable as a single-choice list and, when Ok is pressed after a choice,
 * puts the chosen key into a text view and readies an answer field for input. The constructor
 * copies the keys into sData. onCreateQuesDialog builds the list dialog. Its item listener records
 * the tapped index in nChooseId, and the Ok handler reads that index.
 */
package mt.catsmoney1.url;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Hashtable;

import mt.catsmoney1.R;

public class QuestionDialog extends Dialog {
private Context pContext;
private TextView tvParent;
private EditText etAnswer;
private String sData[];
/**
 * Index into sData of the last tapped row. The value -1 means nothing has been chosen, and in that
 * case Ok leaves both views unchanged.
 */
private int nChooseId=-1;
Hashtable<String, String> hData;


   public QuestionDialog(Context context, TextView viewChanger, EditText answerView, Hashtable<String, String> h) {
      super(context);
      pContext = context;
      tvParent = viewChanger;
      etAnswer = answerView;
      Enumeration<String> e = h.keys();
      int ndx=0;
      // The array is sized to the key count so that each key fills one slot. The slots follow
      // Hashtable enumeration order, which is not insertion order. Only the keys are kept.
      sData=new String[h.size()];
      while(e.hasMoreElements()) {
         sData[ndx++] = e.nextElement();
      }
   }
   /**
    * Builds a new AlertDialog on each call, with no row preselected (-1). The caller must show the
    * returned dialog itself.
    */
   public Dialog onCreateQuesDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
      builder.setTitle(pContext.getResources().getString(R.string.lblRegQuestion))
            .setSingleChoiceItems(sData, -1, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            nChooseId=which; // Selected Item
         }
      })
                    // Add action buttons
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                          // The index is checked so that sData is never read at -1.
                          if (nChooseId != -1) {
                             tvParent.setText(sData[nChooseId]);
                             // Once a question is chosen, the answer field is enabled, whitened,
                             // given a hint and emptied. Any earlier answer is discarded.
                             etAnswer.setEnabled(true);
                             etAnswer.setBackgroundColor(Color.WHITE);
                             etAnswer.setHint(pContext.getResources().getString(R.string.lblRegAnswerHere));
                             etAnswer.setText("");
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
