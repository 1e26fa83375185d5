/*
 * Tests the app's server traffic against a local AppServer, some of them with an overridden reply
 * so that the app's handling of each reply entry can be seen. Registration packets are posted over
 * HTTPS and their reply entries change tables, topics and broadcasts, while the other packets go
 * over the web socket and land in server.socketPackets. Reply handling runs off the test thread,
 * so each test polls with waitFor before asserting. Each test stops its server in a finally block,
 * so the server goes away even when an assertion fails.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import appserver.AppServer;
import models.Message;
import pk.alravo.mashalrashid.attendit.asyncTasks.JsonPostTask;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

public class ServerTest extends AppTest {
    /** A server whose reply to registration3 holds broadcast lists, maybe a broken entry, and a topic change. */
    private static AppServer listsServer(boolean broken) throws Exception {
        return new AppServer(0) {
            @Override
            protected JSONArray reply(JSONObject packet) throws JSONException {
                // The first test expects this value to become exactly two tbBroadcast rows, the
                // first of them 8a_A, so it is split at the @.
                JSONArray reply = new JSONArray().put(new JSONObject().put("receiver", "registration3").put("value", "8a_A@9b_B"));
                if (broken) {
                    // This entry has no receiver; the second test expects the topic4 entry after
                    // it to have no effect, while the lists before it are still stored.
                    reply.put(new JSONObject().put("value", "no receiver"));
                }
                // The first test expects this value to lead to a subscription to the topic news.
                return reply.put(new JSONObject().put("receiver", "topic4").put("value", "subnews"));
            }
        };
    }

    @Test
    public void registration3ReplyReplacesBroadcastListsAndTopic4Subscribes() throws Exception {
        AppServer server = connect(listsServer(false));
        try {
            // The old row is inserted first so that a count of 2 afterwards shows the lists were
            // replaced rather than appended to.
            signedIn().execSQL("INSERT INTO tbBroadcast(bList) VALUES ('old')");
            MessageHelper.sendMessage(new Message(1, "registration3", "lists"), app());
            waitFor(() -> "2".equals(query("SELECT count(*) FROM tbBroadcast")));
            assertEquals("8a_A", query("SELECT bList FROM tbBroadcast LIMIT 1"));
            waitFor(() -> FirebaseReceiverTest.topics().contains("news"));
            // Besides the stored rows and the topic, the reply must also send a chatMessageUpdated
            // broadcast and then a reconnect packet over the socket.
            waitFor(() -> shadowOf(app()).getBroadcastIntents().stream()
                    .anyMatch(intent -> "chatMessageUpdated".equals(intent.getAction())));
            waitFor(() -> server.socketPackets.stream().anyMatch(p -> p.contains("reconnect")));
        } finally {
            stop(server);
        }
    }

    @Test
    public void aBrokenReplyEntryDropsTheRestAndTheReconnectStillFollows() throws Exception {
        AppServer server = connect(listsServer(true));
        try {
            signedIn();
            MessageHelper.sendMessage(new Message(1, "registration3", "lists"), app());
            waitFor(() -> server.socketPackets.stream().anyMatch(p -> p.contains("reconnect")));
            // The count is read only after the reconnect arrived, so the lists must already be
            // stored by the time the reconnect is sent.
            assertEquals("2", query("SELECT count(*) FROM tbBroadcast"));
            assertTrue(FirebaseReceiverTest.topics().isEmpty());
        } finally {
            stop(server);
        }
    }

    @Test
    public void theReplyReachesItsListenerOnTheMainThread() throws Exception {
        // The task is given server.url() directly instead of going through connect, and the plain
        // server answers registration3 with an empty array.
        AppServer server = new AppServer(0);
        try {
            // An array is used so the lambda can write to it; null means the listener has not run
            // yet.
            Boolean[] onMain = {null};
            JsonPostTask task = new JsonPostTask(null, new JSONObject().put("receiver", "registration3"), app());
            task.setListener(reply -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
            task.execute(server.url());
            waitFor(() -> onMain[0] != null);
            assertTrue(onMain[0]);
        } finally {
            server.close();
        }
    }

    @Test
    public void aShortRegistrationIsStoredWithoutAReconnect() throws Exception {
        AppServer server = connect(new AppServer(0) {
            @Override
            protected JSONArray reply(JSONObject packet) throws JSONException {
                return new JSONArray().put(new JSONObject().put("receiver", "registration1").put("value", "Not registered").put("str", "x"));
            }
        });
        try {
            tables();
            // The value is the 10-digit number followed directly by the school name.
            MessageHelper.sendMessage(new Message(1, "registration1", "3001234567City School"), app());
            waitFor(() -> "Not registered".equals(query("SELECT value FROM tbSettings WHERE key='verify'")));
            // Queued main-thread work is run first, so the missing reconnect is not just one that
            // has not run yet.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(server.socketPackets.stream().anyMatch(p -> p.contains("reconnect")));
        } finally {
            stop(server);
        }
    }

    @Test
    public void socketFollowsTheConnectionAndCarriesPackets() throws Exception {
        AppServer server = server();
        assertTrue(WebSocketTask.isOnline);
        signedIn();
        // While the socket is online, sendMessage returns false and the packet reaches the server;
        // after stop it returns true.
        assertFalse(MessageHelper.sendMessage(new Message(7, "8a_Abroadcast", "hello"), app()));
        waitFor(() -> server.socketPackets.stream().anyMatch(p -> p.contains("\"value\":\"hello\"")));
        stop(server);
        assertFalse(WebSocketTask.isOnline);
        assertTrue(MessageHelper.sendMessage(new Message(8, "8a_Abroadcast", "again"), app()));
    }
}
