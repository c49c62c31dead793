/*
 * Robolectric checks of what the settings list, the main menu dialog and the status icon offer and
 * open on the main screens. assertItems pairs each label with the screen it must start, the dialog
 * it must show, or null for a refusal, and checks them in list order. menu and info open the
 * option-menu dialogs through the activity's shadow and return ShadowDialog's latest dialog, so
 * each check has to follow directly the click that produced it. The last test turns the network
 * off by replacing every NetworkInfo of the shadow ConnectivityManager before it starts the
 * secondary screen.
 */
package mt.catsmoney1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import mt.catsmoney1.url.ActivityChangeUserData;
import mt.catsmoney1.url.ActivityInvite;
import mt.catsmoney1.url.ActivityLogIn;
import mt.catsmoney1.url.ActivityRecoveryPswrd;
import mt.catsmoney1.url.ActivitySetPrimary;
import mt.catsmoney1.url.ActivitySignUp;
import mt.catsmoney1.url.SendMailDialog;

public class SettingsMenuTest extends OnDeviceTest {

    /**
     * Taps each item of the settings list; each must start the activity or show the dialog given
     * for it, or with null be refused for want of a network.
     */
    private static void assertItems(BaseParentActivity main, Object... labelsAndScreens) {
        // The list is read only after the settings icon has been clicked, so the pane it lives in
        // is the one shown.
        main.findViewById(R.id.m_setIm).performClick();
        ListView list = main.findViewById(R.id.m_settListView);
        // The arguments alternate label and target, so half their count is the number of items;
        // twelve arguments mean six rows.
        assertEquals(labelsAndScreens.length / 2, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position, so one row's
            // clicks cannot change another's view.
            TextView item = (TextView) list.getAdapter().getView(i, null, list);
            assertEquals(labelsAndScreens[2 * i], item.getText().toString());
            // Clearing earlier toasts means a refusal toast seen below can only come from this
            // item's click.
            org.robolectric.shadows.ShadowToast.reset();
            item.performClick();
            Class<?> screen = (Class<?>) labelsAndScreens[2 * i + 1];
            // The shadow hands out each started intent once, so this is the intent from this
            // item's click, or null if the click started nothing.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (screen == null)
                assertEquals("No internet connection", toast());
            else if (Dialog.class.isAssignableFrom(screen))
                assertTrue(screen.isInstance(ShadowDialog.getLatestDialog()));
            else
                assertEquals(screen.getName(), next.getComponent().getClassName());
            // A refused item or a dialog item must not start an activity as well.
            if (screen == null || Dialog.class.isAssignableFrom(screen))
                assertNull(next);
        }
    }

    @Test
    public void settingsItemsOpenTheirScreensAndTheImagesTheStorePages() {
        // With no user stored, the list offers only the six items for someone who is not logged
        // in.
        BaseActivity main = startApp();
        assertItems(main, "Sign up", ActivitySignUp.class, "Log in", ActivityLogIn.class,
                "Forgot password", ActivityRecoveryPswrd.class, "Language", ActivityLang.class,
                "Help", ActivityHelp.class, "About", ActivityAbout.class);

        // Each image opens the store page of its own app through a market URI.
        main.findViewById(R.id.imageCatsDream).performClick();
        assertEquals("market://details?id=mt.catsdream3", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.imageCatsExcib).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mt.l_pets_exhibition", store.getDataString());
    }

    /** The text of the user info the status icon opens. */
    private static String info(BaseParentActivity main) {
        // The status icon is the menu item m_showstat; the dialog it shows holds the user's info
        // in m_userInfo.
        shadowOf(main).clickMenuItem(R.id.m_showstat);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.m_userInfo)).getText().toString();
    }

    @Test
    public void eachKindOfUserGetsItsOwnListMenuAndInfoAndServerItemsNeedTheNetwork() {
        // This first start only gives a Context for saving preferences; the activities built after
        // the save read the stored user.
        BaseActivity first = startApp();
        // once a user is stored, the main screen the app opens offers that user's list and menu
        SavedPreferences.savePrefValue("username", "ann", first);
        // Built after "ann" is stored and with no secondary flag, this screen shows the primary
        // user's seven items.
        BaseActivity primary = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertItems(primary, "Change user data", ActivityChangeUserData.class, "Invite a user", ActivityInvite.class,
                "Send report by mail", SendMailDialog.class, "Log in", ActivityLogIn.class,
                "Language", ActivityLang.class, "Help", ActivityHelp.class, "About", ActivityAbout.class);
        assertEquals("User: ann.", info(primary));
        // The Send mail frame of the main menu shows the same SendMailDialog as the list item.
        menu(primary).findViewById(R.id.frameSendMail).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SendMailDialog);

        // With the secondary flag set as well, the secondary screen gets its own six items, led by
        // "Make this device primary".
        SavedPreferences.savePrefValue("secondary_user", "true", first);
        BaseSecondaryActivity secondary = Robolectric.buildActivity(BaseSecondaryActivity.class).setup().get();
        assertItems(secondary, "Make this device primary", ActivitySetPrimary.class,
                "Change user data", ActivityChangeUserData.class, "Log in", ActivityLogIn.class,
                "Language", ActivityLang.class, "Help", ActivityHelp.class, "About", ActivityAbout.class);
        assertEquals("User: ann. Secondary device.", info(secondary));
        Dialog menu = menu(secondary);
        // The secondary menu has no spending frame, while its History frame still switches the
        // pane and the title.
        assertNull(menu.findViewById(R.id.frameCharge));
        menu.findViewById(R.id.frameHistory).performClick();
        assertEquals("History", secondary.getTitle().toString());

        // a start without a network: the server screens are refused, the others open
        ConnectivityManager net = (ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type is set to DISCONNECTED, so the next start sees no connection of any
        // kind.
        for (NetworkInfo info : net.getAllNetworkInfo())
            shadowOf(net).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        // The three items that need the server are refused with a toast; Language, Help and About
        // still open.
        assertItems(startApp(BaseSecondaryActivity.class), "Make this device primary", null, "Change user data", null,
                "Log in", null, "Language", ActivityLang.class, "Help", ActivityHelp.class, "About", ActivityAbout.class);
    }

    /**
     * The main menu is the menu item m_mainmen; the dialog returned is whichever was shown last,
     * which is this menu.
     */
    private static Dialog menu(BaseParentActivity main) {
        shadowOf(main).clickMenuItem(R.id.m_mainmen);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuItemsSwitchPanesOpenHelpAndAboutAndExitAsksFirst() {
        BaseActivity main = startApp();
        // Each pair is a menu frame and the pane it must make visible, e.g. frameCharge shows
        // m_set_transaction_minus.
        int[][] panes = {{R.id.frameCharge, R.id.m_set_transaction_minus}, {R.id.frameIncome, R.id.m_set_transaction_plus},
                {R.id.frameHistory, R.id.m_set_history}, {R.id.frameSett, R.id.m_set_layout}, {R.id.frameStat, R.id.m_stat_layout}};
        for (int[] p : panes) {
            Dialog menu = menu(main);
            menu.findViewById(p[0]).performClick();
            // Picking a frame closes the menu, so the loop opens it again for each pair.
            assertFalse(menu.isShowing());
            assertEquals(android.view.View.VISIBLE, main.findViewById(p[1]).getVisibility());
        }

        // Help opens on the English tab; both tabs' WebViews load their text from the helpEng and
        // helpRus string resources.
        menu(main).findViewById(R.id.frameHelp).performClick();
        ActivityHelp help = started(main, ActivityHelp.class);
        TabHost tabs = help.findViewById(android.R.id.tabhost);
        assertEquals("En", tabs.getCurrentTabTag());
        assertNotNull(shadowOf(tabs).getSpecByTag("Ru"));
        assertEquals(help.getString(R.string.helpEng), shadowOf((WebView) help.findViewById(R.id.tvTabEng)).getLastLoadData().data);
        assertEquals(help.getString(R.string.helpRus), shadowOf((WebView) help.findViewById(R.id.tvTabRu)).getLastLoadData().data);
        menu(main).findViewById(R.id.frameAbout).performClick();
        ActivityAbout about = started(main, ActivityAbout.class);
        assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains("Money: spending and income"));

        // Exit asks first: No closes the prompt and keeps the activity, and only Yes from a new
        // prompt finishes it.
        menu(main).findViewById(R.id.frameExit).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Close the app?", ((TextView) prompt.findViewById(R.id.m_textPromptMessage2)).getText().toString());
        prompt.findViewById(R.id.m_btnNo).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(main.isFinishing());
        menu(main).findViewById(R.id.frameExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.m_btnYes).performClick();
        assertTrue(main.isFinishing());
    }
}
