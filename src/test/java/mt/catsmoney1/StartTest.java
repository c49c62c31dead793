/*
 * Checks of the app's start. The first launch creates the log folder on external storage and the
 * main database with its English category tables; the splash countdown sends a stored secondary
 * user to the secondary screen; and a debug start, whose button appears once a certain account is
 * on the device, deletes both databases. Results of background work are awaited with waitFor
 * before they are checked.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void startMakesFoldersDatabasesAndEnglishTablesThenOpensMainScreen() {
        BaseActivity main = startApp();

        assertTrue(new File(Environment.getExternalStorageDirectory(), "money1/log").isDirectory());
        assertTrue(main.getDatabasePath("DB_PETS_MONEY1").exists());
        // Element 1 of the returned pair holds the name of the row at index 1 of each table, e.g.
        // "Food" in main_expend1.
        assertEquals("Food", CommonActivity.getNameAndNdxByIndex(main, 1, "main_expend1")[1]);
        assertEquals("Groceries", CommonActivity.getNameAndNdxByIndex(main, 1, "det_expend1")[1]);
        assertEquals("Salary", CommonActivity.getNameAndNdxByIndex(main, 1, "main_income1")[1]);
        assertEquals("Wages", CommonActivity.getNameAndNdxByIndex(main, 1, "det_income1")[1]);
    }

    @Test
    public void countdownOpensTheSecondaryScreenForAStoredSecondaryUser() {
        // This activity is built without setup only to get a Context, so the preferences are in
        // place before the real splash at the next build reads them.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).get();
        SavedPreferences.savePrefValue("username", "nobody", splash);
        SavedPreferences.savePrefValue("secondary_user", "true", splash);
        // Even with the spending pane recorded as last shown, the secondary screen opens on the
        // statistics pane.
        CommonActivity.gShowStatus = CommonActivity.CHARGES_STATUS; // the pane last shown as primary
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Button start = splash.findViewById(R.id.m_btnstart);
        waitFor(() -> start.getText().toString().equals("Start(3)"));

        BaseSecondaryActivity main = started(splash, BaseSecondaryActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.m_stat_layout).getVisibility());
    }

    @Test
    public void debugStartClearsBothDatabases() {
        // The account is added before the splash is set up, and the debug button is awaited
        // because it turns visible only later.
        shadowOf(AccountManager.get(Robolectric.buildActivity(ActivitySplash.class).get()))
                .addAccount(new Account("debug@app.example", "com.google"));
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        View debug = splash.findViewById(R.id.m_btnDebugStart);
        waitFor(() -> debug.getVisibility() == View.VISIBLE);
        // The statistics database exists before the click, so its absence afterwards shows the
        // debug start deleted it.
        assertTrue(splash.getDatabasePath("DB_ST_PETS_MONEY1").exists());

        debug.performClick();
        waitFor(splash::isFinishing);
        assertFalse(splash.getDatabasePath("DB_ST_PETS_MONEY1").exists());
        assertFalse(splash.getDatabasePath("DB_PETS_MONEY1").exists());
    }
}
