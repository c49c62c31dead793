package mt.catsmoney1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device for the app's tests: each test starts the app from ActivitySplash as a user does
 * and builds every activity the app starts from the intent it sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceToast.class)
public abstract class AppTest {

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

    private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    /** The app keeps its settings and state in static fields, which outlive a test in this JVM. */
    @Before
    public void resetApp() throws Exception {
        CommonActivity.gShowStatus = CommonActivity.STATISTIC_STATUS;
        CommonActivity.g_nExpand = -1;
        CommonActivity.bDebug = false;
        CommonActivity.hRelationHash = null;
        controllers.clear();
        for (String f : new String[] {"sGlobalUser", "sListRelations", "sFTP_USER", "sFTP_Pswrd", "sGlobalLanguage", "bSecondaryUser"}) {
            Field field = MainSettings.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, f.equals("bSecondaryUser") ? (Object) false : f.equals("sGlobalLanguage") ? "en" : "");
        }
        // The FTP code reads and writes <data dir>/data/mt.catsmoney1/databases/<name>, the database
        // files on a device: lead that path to this test's databases.
        Path link = Paths.get(System.getenv("ANDROID_DATA"), "data", "mt.catsmoney1");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
    }

    /** Waits for cond, running on the main thread what the app's threads post to it. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until from starts an activity, checks its class and builds it from that intent. */
    protected static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(next[0].toString(), next[0].getComponent().getClassName().equals(cls.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(cls, next[0]).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to a, as when the activity it started closes: a pauses and resumes. */
    protected static void comeBack(Activity a) {
        controllers.get(a).pause().resume();
    }

    /** Starts the app, presses Start and returns the main screen it opens. */
    protected static <T extends Activity> T startApp(Class<T> main) {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        View start = splash.findViewById(R.id.m_btnstart);
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        return started(splash, main);
    }

    protected static BaseActivity startApp() {
        return startApp(BaseActivity.class);
    }

    /** A finger moving fast across v by dx pixels. */
    protected static void swipe(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160 + dx / 2, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 300, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the latest PromptDialog with Yes. */
    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnYes).performClick();
    }

    /** Answers the date picker the date field opens with a date. */
    static void pickDate(Activity a, int year, int month, int day) {
        a.findViewById(R.id.m_txtDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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
}
