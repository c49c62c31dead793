package mt.catsmoney1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import mt.catsmoney1.standard.ActivityMessageOK;
import mt.catsmoney1.url.ActivityURLCommon;

/** Helpers for the jobs that run against the stand-in for the app's server (stubs/server.sh). */
public abstract class ServerTest extends AppTest {

    private static int count;

    /** A user name that no other test has registered on the running stand-in. */
    static String unique(String prefix) {
        return prefix + Long.toString(System.currentTimeMillis() % 10000000, 36) + count++;
    }

    static String device() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Asks the stand-in directly, as another device does, and returns its answer. */
    static String server(String script) throws Exception {
        try (Scanner s = new Scanner(new URL("http://app-server.example/CatsMoney/php/" + script).openStream(), "UTF-8")) {
            return s.nextLine();
        }
    }

    /** The stand-in's answer whether this device is the user's primary one. */
    static String isPrimary(String user) throws Exception {
        return server("cm_is_primary_user.php?us=" + user + "&android_id=" + device());
    }

    /** Registers a user with password "pw", mail name@mail.example, question 3 and answer "rome". */
    static void register(String name, String device) throws Exception {
        assertTrue(server("cm_signup.php?us=" + name + "&pa=pw&andr=" + device + "&qu=3&an=rome&ma=" + name + "@mail.example").startsWith("OK"));
    }

    /** The inviter invites the invitee, who accepts. */
    static void relate(String inviter, String invitee) throws Exception {
        assertTrue(server("cm_invite.php?us=" + invitee + "&ma=" + invitee + "@mail.example&me=" + inviter).startsWith("OK"));
        assertTrue(server("cm_inviteupdate.php?val=2&rec=" + server("cm_checkonstart.php?us=" + invitee).split(" ")[3]).startsWith("OK"));
    }

    static File stubData(String path) {
        return new File(System.getProperty("stub.data"), path);
    }

    /** The last mail with this subject that the stand-in sent to this address, or null. */
    static String mail(String address, String subject) {
        String last = null;
        for (File f : stubData("outbox").listFiles())
            try {
                String mail = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (mail.startsWith("To: " + address + "\nSubject: " + subject + "\n")) last = mail;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        return last;
    }

    /** The stand-in's FTP copy of a user's database. */
    static File onServer(String db, String user) {
        return stubData("ftp/ftp/pets_money/" + db + "_" + user);
    }

    /** Puts this device's two databases on the stand-in as the user's uploaded copies. */
    static void upload(String user) throws Exception {
        for (String db : new String[] {"DB_PETS_MONEY1", "DB_ST_PETS_MONEY1"})
            Files.copy(RuntimeEnvironment.getApplication().getDatabasePath(db).toPath(), onServer(db, user).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
    }

    /** Adds a spending of 2 x 2.50 on Food / Groceries, made now, to the database db. */
    static void record(String db, String name) {
        insert(db, 0, 0, 1, name, "", 250, 2, "", CommonActivity.millis2Date(System.currentTimeMillis()));
    }

    static List<String> records(String db) {
        DBMainHelper helper = new DBMainHelper(RuntimeEnvironment.getApplication(), db, null, 1);
        List<String> names = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT name FROM mon_summary1 ORDER BY name", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        helper.close();
        return names;
    }

    /** Starts the app with this user stored, as after a sign-up or log-in. */
    static <T extends Activity> T startAs(String user, Class<T> main) {
        SavedPreferences.savePrefValue("username", user, RuntimeEnvironment.getApplication());
        return startApp(main);
    }

    /** Clicks the item with this label in the settings pane; returns the activity it starts. */
    static <T extends Activity> T openSetting(BaseParentActivity main, String label, Class<T> cls) {
        main.findViewById(R.id.m_setIm).performClick();
        ListView list = main.findViewById(R.id.m_settListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name")))
                list.getAdapter().getView(i, null, list).performClick();
        return started(main, cls);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The text of the ActivityMessageOK that from opens next. */
    static String message(Activity from) {
        return text(started(from, ActivityMessageOK.class), R.id.m_textInfoMessage);
    }

    /** Waits for the stand-in's five security questions, then picks one in QuestionDialog. */
    static void chooseQuestion(ActivityURLCommon a, String question) throws Exception {
        Field f = ActivityURLCommon.class.getDeclaredField("hQuests");
        f.setAccessible(true);
        Map<?, ?> questions = (Map<?, ?>) f.get(a); // filled by a thread
        waitFor(() -> questions.size() == 5);
        click(a, R.id.m_textQuestion);
        choose(question);
    }

    /** Checks the item with this text in the latest single-choice AlertDialog and presses Ok. */
    static void choose(String item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = d.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (item.equals(items.getItem(i).toString())) shadowOf(d).clickOnItem(i);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
