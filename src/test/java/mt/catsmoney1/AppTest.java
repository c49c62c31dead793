package mt.catsmoney1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the device for the app's tests: each test starts the app from ActivitySplash as a user does
 * and builds every activity the app starts from the intent it sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The app keeps its settings and state in static fields, which outlive a test in this JVM. */
    @Before
    public void resetApp() throws Exception {
        CommonActivity.gShowStatus = CommonActivity.STATISTIC_STATUS;
        CommonActivity.g_nExpand = -1;
        CommonActivity.bDebug = false;
        CommonActivity.hRelationHash = null;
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
        return Robolectric.buildActivity(cls, next[0]).setup().get();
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
}
