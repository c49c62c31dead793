/*
 * Robolectric test that the splash screen shows an error message when it cannot create the app
 * folders, and that it then finishes without starting the main screen.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import mt.catsmoney1.standard.ActivityMessageOK;

public class MessagesTest extends OnDeviceTest {

    @Test
    public void aStartThatCannotMakeItsFoldersSaysSoOnTheMessageScreenAndStops() throws Exception {
        // a file where the app's folder should be
        new File(Environment.getExternalStorageDirectory(), "money1").createNewFile();
        // A plain file named money1 blocks a folder of that name, so the splash screen's folder
        // step fails.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();

        ActivityMessageOK message = started(splash, ActivityMessageOK.class);
        assertEquals("Cannot create the app folders", ((TextView) message.findViewById(R.id.m_textInfoMessage)).getText().toString());
        message.findViewById(R.id.m_btnYes).performClick();
        assertTrue(message.isFinishing());
        // The splash finishes after the message is confirmed; waitFor polls until then.
        waitFor(splash::isFinishing);
        // Nothing was started after the message, so the app stops there.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
