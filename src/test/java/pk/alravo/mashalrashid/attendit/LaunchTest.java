/*
 * Tests what MainActivity does on launch. With empty tables it asks for notification permission,
 * opens the sign-in screen, sets the sign-in flag, and starts and binds the socket service. With a
 * signed-in user it opens the pager screen and saves the messaging token in tbSettings.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask_Lollipop;
import pk.alravo.mashalrashid.attendit.signUp.SignInSocket;

public class LaunchTest extends AppTest {
    @Test
    public void emptyDatabaseOpensSignInAndBindsTheSocketService() {
        // With notifications disabled, the activity is expected to request POST_NOTIFICATIONS.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The flag is reset first so the later check proves this launch set it to 1.
        v4.SignInFlags.mode = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The first activity started is skipped, because the sign-in screen is the second.
        shadowOf(main).getNextStartedActivity();
        assertEquals(SignInSocket.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, v4.SignInFlags.mode);
        assertEquals(WebSocketTask_Lollipop.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
    }

    @Test
    public void verifiedUserOpensMainScreenAndTheTokenIsStored() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(ViewPagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The value saved in tbSettings must equal the token that FirebaseMessaging currently
        // reports.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                query("SELECT value FROM tbSettings WHERE key='token'"));
    }
}
