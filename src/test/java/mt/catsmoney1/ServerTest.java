package mt.catsmoney1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mt.catsmoney1.standard.ActivityMessageOK;
import mt.catsmoney1.url.ActivityURLCommon;

/** Helpers for the jobs that run against the stand-in for the app's server (stubs/server.sh). */
@Config(shadows = ServerTest.TextToast.class)
public abstract class ServerTest extends AppTest {

    /** A text toast as a device makes it for an app that targets SDK 22: its view holds the text. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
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

    private static int count;

    /** A user name that no other test has registered on the running stand-in. */
    protected static String unique(String prefix) {
        return prefix + Long.toString(System.currentTimeMillis() % 10000000, 36) + count++;
    }

    /** This device's id, as the app sends it. */
    protected static String device() {
        return String.valueOf(Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** Asks the stand-in directly, as another device does, and returns its answer. */
    protected static String server(String script) throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                new URL("http://app-server.example/CatsMoney/php/" + script).openStream(), "UTF-8"))) {
            return r.readLine();
        }
    }

    /** Registers a user (password "pw", mail name@mail.example, question 3, answer "rome") from the given device. */
    protected static void register(String name, String device) throws Exception {
        String answer = server("cm_signup.php?us=" + name + "&pa=pw&andr=" + device + "&qu=3&an=rome&ma=" + name + "@mail.example&cou=NN");
        assertTrue(answer, answer.startsWith("OK"));
    }

    /** The inviter invites the invitee, who accepts, as their own devices do. */
    protected static void relate(String inviter, String invitee) throws Exception {
        assertTrue(server("cm_invite.php?us=" + invitee + "&ma=" + invitee + "@mail.example&me=" + inviter).startsWith("OK"));
        String id = server("cm_checkonstart.php?us=" + invitee + "&andr=x").split(" ")[3];
        assertTrue(server("cm_inviteupdate.php?rec=" + id + "&val=2").startsWith("OK"));
    }

    protected static File stubData(String path) {
        return new File(System.getProperty("stub.data"), path);
    }

    /** The last mail with this subject that the stand-in sent to this address, or null. */
    protected static String mail(String address, String subject) {
        String last = null;
        for (File f : stubData("outbox").listFiles())
            try {
                String mail = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (mail.startsWith("To: " + address + "\nSubject: " + subject + "\n")) last = mail;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        return last;
    }

    /** The stand-in's FTP copy of a user's database. */
    protected static File onServer(String db, String user) {
        return stubData("ftp/ftp/pets_money/" + db + "_" + user);
    }

    /** Puts this device's two databases on the stand-in as the given user's uploaded copies. */
    protected static void upload(String user) throws Exception {
        for (String db : new String[] {"DB_PETS_MONEY1", "DB_ST_PETS_MONEY1"})
            Files.copy(RuntimeEnvironment.getApplication().getDatabasePath(db).toPath(), onServer(db, user).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
    }

    /** Adds a spending of 2 x 2.50 on Food / Groceries, made now, to the database db. */
    protected static void record(String db, String name) {
        DBMainHelper helper = new DBMainHelper(RuntimeEnvironment.getApplication(), db, null, 1);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("amount", 2);
        values.put("price", 250);
        values.put("income_expend", 0);
        values.put("det_tablenameID", 1);
        values.put("main_table_ndx", "0");
        values.put("insertdate", System.currentTimeMillis());
        values.put("user", "");
        helper.getWritableDatabase().insert("mon_summary1", null, values);
        helper.close();
    }

    /** The names of the records in the database db. */
    protected static List<String> records(String db) {
        DBMainHelper helper = new DBMainHelper(RuntimeEnvironment.getApplication(), db, null, 1);
        List<String> names = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT name FROM mon_summary1 ORDER BY name", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        helper.close();
        return names;
    }

    /** Starts the app with this user stored, as after a sign-up or log-in, and returns the main screen. */
    protected static <T extends Activity> T startAs(String user, Class<T> main) {
        SavedPreferences.savePrefValue("username", user, RuntimeEnvironment.getApplication());
        return startApp(main);
    }

    /** Opens the settings pane and clicks the item with this label; returns the activity it starts. */
    protected static <T extends Activity> T openSetting(BaseParentActivity main, String label, Class<T> cls) {
        main.findViewById(R.id.m_setIm).performClick();
        ListView list = main.findViewById(R.id.m_settListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name")))
                list.getAdapter().getView(i, null, list).performClick();
        return started(main, cls);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the ActivityMessageOK that from opens next. */
    protected static String message(Activity from) {
        return text(started(from, ActivityMessageOK.class), R.id.m_textInfoMessage);
    }

    /** Waits for the security questions from the server, then picks one in QuestionDialog. */
    protected static void chooseQuestion(ActivityURLCommon a, String question) throws Exception {
        Field f = ActivityURLCommon.class.getDeclaredField("hQuests");
        f.setAccessible(true);
        waitFor(() -> {
            try {
                return ((Map<?, ?>) f.get(a)).size() == 5; // the stand-in's list
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        a.findViewById(R.id.m_textQuestion).performClick();
        choose(question);
    }

    /** Checks the item with this text in the latest single-choice AlertDialog and presses Ok. */
    protected static void choose(String item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = d.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (item.equals(items.getItem(i).toString())) shadowOf(d).clickOnItem(i);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
