package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExitTest extends ServerTest {

    private static boolean sameOnServer(BaseActivity main, String db, String user) {
        try {
            return onServer(db, user).exists() && Arrays.equals(Files.readAllBytes(onServer(db, user).toPath()),
                    Files.readAllBytes(main.getDatabasePath(db).toPath()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void exitOnTheRegisteredPrimaryDeviceUploadsBothDatabases() throws Exception {
        String name = unique("ex");
        register(name, device());
        BaseActivity main = startAs(name, BaseActivity.class);
        record("DB_PETS_MONEY1", "tea");
        shadowOf(main).clickMenuItem(R.id.m_mainmen);
        ShadowDialog.getLatestDialog().findViewById(R.id.frameExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnYes).performClick();
        assertTrue(main.isFinishing());
        waitFor(() -> sameOnServer(main, "DB_PETS_MONEY1", name) && sameOnServer(main, "DB_ST_PETS_MONEY1", name));
    }

    @Test
    public void backAsksFirstAndNoKeepsTheApp() {
        BaseActivity main = startApp();
        for (int button : new int[] {R.id.m_btnNo, R.id.m_btnYes}) {
            assertFalse(main.isFinishing());
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse(main.isFinishing());
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals("Close the app?", ((TextView) prompt.findViewById(R.id.m_textPromptMessage2)).getText().toString());
            prompt.findViewById(button).performClick();
        }
        assertTrue(main.isFinishing());
    }
}
