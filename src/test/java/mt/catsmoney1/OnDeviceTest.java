package mt.catsmoney1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

/** Taps, dialogs, the scanner app and toasts as a device has them, for the screens a user fills in. */
public abstract class OnDeviceTest extends AppTest {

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
