/*
 * Robolectric tests of the main screen's five panes and its menu. assertPane checks that just the
 * expected pane is visible and that the title matches it. Swipes and footer images switch panes,
 * and swipes wrap around at the ends. Menu items for an unregistered user open an info dialog and
 * a menu without the send-mail entry.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTest {

    /**
     * Each of the five panes must be visible exactly when it is the one expected, and invisible
     * otherwise.
     */
    private static void assertPane(BaseParentActivity main, int pane, String title) {
        for (int id : new int[] {R.id.m_set_transaction_minus, R.id.m_set_transaction_plus, R.id.m_stat_layout,
                R.id.m_set_history, R.id.m_set_layout})
            assertEquals(id == pane ? View.VISIBLE : View.INVISIBLE, main.findViewById(id).getVisibility());
        assertEquals(title, main.getTitle().toString());
    }

    @Test
    public void footerImagesAndSwipesSwitchTheFivePanes() {
        BaseActivity main = startApp();
        assertPane(main, R.id.m_stat_layout, "Statistics");

        // a swipe to the left shows the next pane, one to the right the one before
        swipe(main.mainLayout, -200);
        assertPane(main, R.id.m_set_history, "History");
        swipe(main.mainLayout, 200);
        assertPane(main, R.id.m_stat_layout, "Statistics");

        main.findViewById(R.id.m_setIm).performClick();
        assertPane(main, R.id.m_set_layout, "Settings");
        main.findViewById(R.id.m_incomeIm).performClick();
        assertPane(main, R.id.m_set_transaction_plus, "Income");
        main.findViewById(R.id.m_allhistory).performClick();
        assertPane(main, R.id.m_set_history, "History");
        main.findViewById(R.id.m_chargesIm).performClick();
        assertPane(main, R.id.m_set_transaction_minus, "Charges");
        // before the first pane comes the last
        swipe(main.mainLayout, 200);
        assertPane(main, R.id.m_set_layout, "Settings");
    }

    @Test
    public void unregisteredUserGetsTheShortMenuAndIsToldSo() {
        BaseActivity main = startApp();

        shadowOf(main).clickMenuItem(R.id.m_showstat);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Not registered", ((TextView) info.findViewById(R.id.m_userInfo)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.m_mainmen);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The short menu has no send-mail frame but keeps the charge frame.
        assertNull(menu.findViewById(R.id.frameSendMail));
        assertNotNull(menu.findViewById(R.id.frameCharge));
    }
}
