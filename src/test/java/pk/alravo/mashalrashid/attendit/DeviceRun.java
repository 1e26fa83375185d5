package pk.alravo.mashalrashid.attendit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import appserver.AppServer;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask;

/**
 * Starts the app as a device would, with the stand-in server running: the manifest's launcher
 * activity opens, the services it binds are created, and each screen it opens follows. It prints
 * the screen that is up. The README's start command runs it; the test run leaves it out.
 */
public class DeviceRun extends AppTest {
    @Test
    public void start() throws Exception {
        try (AppServer server = new AppServer(0)) {
            System.setProperty("attendit.server", server.url());
            Intent next = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
            Activity screen = null;
            while (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                for (Intent service = shadowOf(app()).getNextStartedService(); service != null;
                        service = shadowOf(app()).getNextStartedService()) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
                }
                next = shadowOf(screen).getNextStartedActivity();
            }
            waitFor(() -> WebSocketTask.isOnline);
            System.out.println("Screen up: " + screen.getClass().getSimpleName() + " (web socket online, server at " + server.url() + ")");
            WebSocketTask.webSocketClient.closeBlocking();
        }
    }
}
