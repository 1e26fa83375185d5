/*
 * Checks the main screen's navigation. This covers the four-page pager kept in step with the
 * bottom navigation, the drawer and options menu, and the sync action against a local server. It
 * also covers the update install prompt and the web page. Most tests sign in first so the screen
 * has registration data. open() builds the activity and idles the looper so that fragments and
 * posted work settle before any assertion.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import com.google.android.play.core.appupdate.AppUpdateManager;
import models.Message;
import pk.alravo.mashalrashid.attendit.activities.AboutMeActivity;
import pk.alravo.mashalrashid.attendit.activities.HelpActivity;
import pk.alravo.mashalrashid.attendit.activities.SettingsActivity;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;
import pk.alravo.mashalrashid.attendit.signUp.SignInSocket;

public class MainScreenTest extends AppTest {
    private ViewPagerActivity open() {
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pops the next started intent; each call consumes one intent, so the calls must follow the
     * actions in the same order.
     */
    private static String started(ViewPagerActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void fourPagesFollowTheBottomNavigation() {
        signedIn();
        ViewPagerActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        BottomNavigationView navigation = activity.findViewById(R.id.nav_view1);
        assertEquals(4, pager.getAdapter().getCount());

        // Selecting broadcasts in the navigation moves the pager to page 2, and moving the pager
        // to page 1 checks the matching menu item, so the two stay in step both ways.
        navigation.setSelectedItemId(R.id.navigation_broadcasts);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(navigation.getMenu().getItem(1).isChecked());
        // The chats item keeps the ic_chats drawable as its icon.
        assertEquals(R.drawable.ic_chats, shadowOf(navigation.getMenu().getItem(1).getIcon()).getCreatedFromResId());

        // Pressing back from a non-zero page returns to page 0 instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // recreated on page 0, as on rotation: the app stays
        Robolectric.buildActivity(ViewPagerActivity.class).setup().recreate();
    }

    @Test
    public void drawerAndOptionsMenuOpenTheirScreens() {
        signedIn();
        ViewPagerActivity activity = open();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // The drawer's settings action starts SettingsActivity with VERIFY as stringData, and the
        // options menu item with the same id starts it too.
        drawer.performIdentifierAction(R.id.action_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(VERIFY, settings.getStringExtra("stringData"));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started(activity));
        drawer.performIdentifierAction(R.id.nav_help, 0);
        assertEquals(HelpActivity.class.getName(), started(activity));
        drawer.performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutMeActivity.class.getName(), started(activity));
        // nav_nothing only shows a toast, and nav_sync without a server shows a failure toast.
        drawer.performIdentifierAction(R.id.nav_nothing, 0);
        assertEquals("Nothing to show", ShadowToast.getTextOfLatestToast());
        drawer.performIdentifierAction(R.id.nav_sync, 0);
        assertEquals("Failed to Sync!", ShadowToast.getTextOfLatestToast());
        // Resetting the mode first proves that the sign-in action is what sets it to 1 as it
        // starts SignInSocket.
        v4.SignInFlags.mode = 0;
        drawer.performIdentifierAction(R.id.nav_sign_in, 0);
        assertEquals(SignInSocket.class.getName(), started(activity));
        assertEquals(1, v4.SignInFlags.mode);
    }

    @Test
    public void syncAsksTheServerForTheRegistration() throws Exception {
        AppServer server = server();
        try {
            tables();
            // Registering through the server fills the verify setting with VERIFY; the test then
            // overwrites it with an older name so the later sync has something to change.
            MessageHelper.sendMessage(new Message(1, "registration1", "3001234567City School"), app());
            waitFor(() -> VERIFY.equals(query("SELECT value FROM tbSettings WHERE key='verify'")));
            db().execSQL("UPDATE tbSettings SET value=? WHERE key='verify'", new Object[] {ID + "Old_Name"});

            ViewPagerActivity activity = open();
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync, 0);
            // The sync shows a request toast, and the test then waits until settings row 3 holds
            // VERIFY again.
            assertEquals("Requested Sync from Administration", ShadowToast.getTextOfLatestToast());
            waitFor(() -> VERIFY.equals(query("SELECT value FROM tbSettings WHERE _id=3")));
        } finally {
            stop(server);
        }
    }

    @Test
    public void downloadedUpdateAsksToInstall() {
        signedIn();
        // A result for request 107 with RESULT_OK, while no update is flagged, shows no dialog.
        open().onActivityResult(107, Activity.RESULT_OK, null);
        assertNull(ShadowDialog.getLatestDialog());
        // With an update flagged, opening the screen shows the install prompt and confirming
        // dismisses it; the flag is static, so finally clears it for the tests that follow.
        AppUpdateManager.setUpdateAvailable(true);
        try {
            open();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("An update was downloaded.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        } finally {
            AppUpdateManager.setUpdateAvailable(false);
        }
    }

    @Test
    public void webPageLoadsTheStoredAddress() {
        signedIn();
        ViewPagerActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        // Page 3's fragment view is a WebView that loads the stored address with JavaScript and
        // DOM storage enabled.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) activity.webviewFragment.getView();
        assertEquals("https://cityschool.example", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
    }
}
