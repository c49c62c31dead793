package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The statistics, charts and history tests: records made as a user makes them, and the lists read as shown. */
@Config(shadows = RecordsAppTest.DeviceToast.class)
public abstract class RecordsAppTest extends AppTest {

    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    static final String TODAY = CommonActivity.millis2Date(System.currentTimeMillis());

    /** A device (target SDK 22) gives a text toast a view with android.R.id.message, which Logger styles. */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            toast.setView(message);
            return toast;
        }
    }

    /** Opens a subcategory of the charges or income pane, fills price, amount and date (null: today), saves and goes back. */
    static void record(BaseActivity main, boolean income, int group, int child, String price, String amount, String date) {
        main.findViewById(income ? R.id.m_incomeIm : R.id.m_chargesIm).performClick();
        ExpandableListView groups = main.findViewById(income ? R.id.m_set_transaction_plus : R.id.m_set_transaction_minus)
                .findViewById(R.id.m_listExpandable);
        groups.expandGroup(group);
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        ActivityMoney money = started(main, ActivityMoney.class);
        idle();
        ((EditText) money.findViewById(R.id.m_BigMoney)).setText(price.split("\\.")[0]);
        ((EditText) money.findViewById(R.id.m_LitleMoney)).setText(price.split("\\.")[1]);
        ((EditText) money.findViewById(R.id.m_editAmount)).setText(amount);
        if (date != null) {
            money.findViewById(R.id.m_txtDate).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(Integer.parseInt(date.substring(6)), Integer.parseInt(date.substring(3, 5)) - 1, Integer.parseInt(date.substring(0, 2)));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        money.findViewById(R.id.m_btnSaveRecord).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        money.findViewById(R.id.m_btnBack).performClick();
        assertTrue(money.isFinishing());
        main.onPostResume();
    }

    /** A row of mon_summary1 in db as ActivityMoney.putValueToMainDB writes it (price in hundredths). */
    static void insert(String db, int type, int category, int subcategory, String name, String barcode, int price, int amount,
            String notes, String date) {
        DBMainHelper helper = new DBMainHelper(RuntimeEnvironment.getApplication(), db, null, 1);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("barcode", barcode);
        values.put("amount", amount);
        values.put("price", price);
        values.put("notes", notes);
        values.put("income_expend", type);
        values.put("det_tablenameID", subcategory);
        values.put("nochoose", 0);
        values.put("main_table_ndx", String.valueOf(category));
        values.put("insertdate", CommonActivity.date2Millisec(date));
        values.put("user", "");
        helper.getWritableDatabase().insert("mon_summary1", null, values);
        helper.close();
    }

    static void select(View parent, int spinner, int position) {
        ((Spinner) parent.findViewById(spinner)).setSelection(position);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts each row of the list shows, "|" after each text, one row a line. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts(list.getAdapter().getView(i, null, list), sb.append(i == 0 ? "" : "\n"));
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView)
            sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
