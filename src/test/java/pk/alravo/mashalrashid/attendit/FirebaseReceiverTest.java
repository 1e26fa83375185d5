/*
 * Tests FirebaseReceiver by building the service and handing it data messages, then checking
 * tables, notifications, broadcasts, topic subscriptions and socket packets. push turns
 * alternating key and value arguments into a RemoteMessage, and ChatActivityTest reuses it. Tests
 * that need the socket start the server first and stop it in finally. Each test begins from the
 * tables that AppTest's setup helpers create.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import appserver.AppServer;
import pk.alravo.mashalrashid.attendit.receivers.FirebaseReceiver;

public class FirebaseReceiverTest extends AppTest {
    static final String TEACHER = ListsTest.TEACHER;
    /**
     * The chat table is named t followed by the first 40 characters of the teacher id.
     */
    static final String TABLE = "t" + TEACHER.substring(0, 40);

    private static FirebaseReceiver receiver() {
        // Each call builds a fresh service, so nothing held in one receiver instance carries over
        // between pushes.
        return Robolectric.buildService(FirebaseReceiver.class).create().get();
    }

    static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read two at a time as key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        receiver().onMessageReceived(new RemoteMessage(data));
    }

    /** The topics the app is subscribed to. */
    static Set<String> topics() {
        // Reads the topic set from the FirebaseMessaging shared preferences and returns an empty
        // set when no entry exists.
        return app().getSharedPreferences("FirebaseMessaging", Context.MODE_PRIVATE).getStringSet("topics", Set.of());
    }

    private static boolean broadcast(String action) {
        // Matches any broadcast sent so far in the test, not only those sent since the last push.
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(intent -> action.equals(intent.getAction()));
    }

    @Test
    public void chatMessageIsAcknowledgedStoredListedAndNotified() throws Exception {
        AppServer server = server();
        try {
            signedIn();
            // For a chat push from the teacher, the receiver must answer over the socket with an
            // r1__ packet that carries the s_id as msg_id and the teacher as value.
            push("receiver", TEACHER, "sender", TEACHER, "value", "Class at 9", "time", "x_y", "s_id", "abcWb12te34am1");
            waitFor(() -> server.socketPackets.stream().anyMatch(p -> p.contains("\"msg_id\":\"abcWb12te34am1\"")
                    && p.contains("\"type\":\"r1__\"") && p.contains("\"value\":\"" + TEACHER + "\"")));
        } finally {
            stop(server);
        }
        // These checks run after the server stops; the stored row, the tbUser entry, the
        // notification and the broadcast were all produced while the push was handled.
        assertEquals("Class at 9", query("SELECT text FROM " + TABLE));
        assertEquals(TEACHER, query("SELECT uList FROM tbUser"));
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Teacher - Teacher", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(broadcast("chatMessageReceived"));

        // With the notification preference off, the broadcast push below is still stored in
        // tbContentNt and announced, but the notification count stays at one.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.isChecked_Notification), false).commit();
        push("receiver", "9news_News", "sender", "Principal's Office", "value", "Holiday", "time", "x_y", "type", "broadcast");
        assertEquals("Holiday", query("SELECT value FROM tbContentNt WHERE receiver='9news_News'"));
        assertTrue(broadcast("remoteDataReceived"));
        assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void sendingStatusAndTopicsFollowTheHost() {
        SQLiteDatabase db = signedIn();
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, sender TEXT, text TEXT, status INTEGER, time TEXT)");
        db.execSQL("INSERT INTO " + TABLE + "(sender,text,status,time) VALUES ('me','hi',2,'x_y')");
        // The row starts at status 2. A sent callback changes it to 1, a send error to -1, and an
        // r2__ receipt carrying this id to -2.
        String msgId = TEACHER + "Wb12te34am1";
        receiver().onMessageSent(msgId);
        assertEquals("1", query("SELECT status FROM " + TABLE));
        receiver().onSendError(msgId, new Exception("lost"));
        assertEquals("-1", query("SELECT status FROM " + TABLE));
        // A receipt without s_id must be handled without throwing; the status is checked only
        // after the receipt that carries the message id.
        push("receiver", "r2__");
        push("receiver", "r2__", "s_id", msgId);
        assertEquals("-2", query("SELECT status FROM " + TABLE));

        // A topic4 value of sub or unsub followed by a topic name subscribes to or unsubscribes
        // from that topic, as the stored topic set shows.
        push("receiver", "topic4", "value", "subnews");
        assertTrue(topics().contains("news"));
        push("receiver", "topic4", "value", "unsubnews");
        assertTrue(topics().isEmpty());
    }

    @Test
    public void registrationPushesUpdateSettingsAndLists() {
        tables();
        // The phone number is saved in default preferences under this query-string key, and the
        // registration push copies it into tbSettings as phNo.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("SELECT * FROM tbContentNt", "3001234567").commit();
        push("receiver", "registration1", "value", "Code: (old)", "str", "old.example");
        // A second registration1 push replaces the first: verify keeps the parenthesised part
        // after "Code: ", and phNo comes from the preference.
        push("receiver", "registration1", "value", "Code: (" + VERIFY + ")", "str", "cityschool.example");
        assertEquals("(" + VERIFY + ")", query("SELECT value FROM tbSettings WHERE key='verify'"));
        assertEquals("3001234567", query("SELECT value FROM tbSettings WHERE key='phNo'"));
        // registration4 overwrites the third settings row's value with the bare verify text.
        push("receiver", "registration4", "value", VERIFY);
        assertEquals(VERIFY, query("SELECT value FROM tbSettings WHERE _id=3"));

        // registration3 splits its value on @ into one tbBroadcast row per part, so 8a_A@9b_B
        // gives two rows, the second being 9b_B, and sends chatMessageUpdated.
        push("receiver", "registration3", "value", "8a_A@9b_B");
        assertEquals("2", query("SELECT count(*) FROM tbBroadcast"));
        assertEquals("9b_B", query("SELECT bList FROM tbBroadcast WHERE _rowid_=2"));
        assertTrue(broadcast("chatMessageUpdated"));
    }

    @Test
    public void newTokenIsStoredAndSentWhenConnected() throws Exception {
        signedIn();
        // With the cached token cleared, the new token is stored both in the receiver's reserved
        // store and in tbSettings.
        MainActivity.token[0] = "";
        receiver().onNewToken("token2");
        assertEquals("token2", FirebaseReceiver.getReservedToken(app()));
        assertEquals("token2", query("SELECT value FROM tbSettings WHERE key='token'"));

        AppServer server = server();
        try {
            ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
            // With mobile removed and Wi-Fi reported as connected, the next new token is also sent
            // to the server inside a reconnect packet.
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            receiver().onNewToken("token3");
            waitFor(() -> server.socketPackets.stream().anyMatch(p -> p.contains("reconnect") && p.contains("token3")));
        } finally {
            stop(server);
        }
        // The stored token is checked after the server stops, to confirm that the send step did
        // not replace the local copy.
        assertEquals("token3", query("SELECT value FROM tbSettings WHERE key='token'"));
    }
}
