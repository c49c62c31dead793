package mt.catsmoney1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taps, dialogs, the scanner app and toasts as a device has them, for the screens a user fills in. */
@Config(shadows = OnDeviceTest.DeviceToast.class)
public abstract class OnDeviceTest extends AppTest {

    /** A text toast of an app that targets SDK 22 holds its text view, which Logger.showToast styles. */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @Override
        @Implementation
        protected View getView() {
            if (super.getView() == null) {
                TextView text = new TextView(RuntimeEnvironment.getApplication());
                text.setId(android.R.id.message);
                setView(text);
            }
            return super.getView();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a category list that shows text, after the list has been laid out. */
    static View row(ExpandableListView list, String text) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.m_txtItemGroup);
            if (t == null)
                t = list.getChildAt(i).findViewById(R.id.m_txtItem);
            if (t.getText().toString().equals(text))
                return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the group or subcategory that shows text. */
    static void tap(ExpandableListView list, String text) {
        View r = row(list, text);
        list.performItemClick(r, list.getPositionForView(r), 0);
        idle();
    }

    static ExpandableListView pane(BaseActivity main, int pane, int image) {
        main.findViewById(image).performClick();
        return main.findViewById(pane).findViewById(R.id.m_listExpandable);
    }

    /** Opens the form of a subcategory from the main screen, as a user taps its group and it. */
    static ActivityMoney openForm(BaseActivity main, String group, String sub) {
        ExpandableListView list = pane(main, R.id.m_set_transaction_minus, R.id.m_chargesIm);
        tap(list, group);
        tap(list, sub);
        return started(main, ActivityMoney.class);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Answers the date picker the date field opens with a date. */
    static void pickDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id.m_txtDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses the barcode button with a scanner app installed, and that app returns code. */
    static Intent scan(Activity a, String code) {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        a.findViewById(R.id.m_btnBarCode).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        return request;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The rows a query on database db gives, each as its columns joined by "|" and ended by ";". */
    static String query(Activity a, String db, String sql) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(a.getDatabasePath(db).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder out = new StringBuilder();
        try (Cursor c = d.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++)
                    out.append(i == 0 ? "" : "|").append(c.getString(i));
                out.append(";");
            }
        }
        d.close();
        return out.toString();
    }
}
