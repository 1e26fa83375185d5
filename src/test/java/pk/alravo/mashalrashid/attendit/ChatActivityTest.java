/*
 * Tests the chat screen for one thread, using a thread table named t8class5 that matches the
 * extra's part before the underscore. The first test runs without a server and covers listing, the
 * status shown for stored rows, a failed send and taps on list items. The second test connects the
 * socket first and covers sending with Enter, a delivery receipt pushed through
 * FirebaseReceiverTest.push, and the list reloading on a broadcast.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import models.Message;
import pk.alravo.mashalrashid.attendit.activities.ChatActivity;

public class ChatActivityTest extends AppTest {
    /**
     * The text after the first underscore becomes the action bar title, as the first test asserts.
     */
    static final String CLASS5 = "8class5_Class 5 (Mr D'Souza)";

    private static ChatActivity open() {
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("stringData", CLASS5);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Idling the main looper lets any work the activity posted during setup run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Message row(ChatActivity activity, int position) {
        // The row is read through the list's adapter, so it reflects what the screen shows and not
        // just the table.
        return (Message) ((ListView) activity.findViewById(R.id.list)).getAdapter().getItem(position);
    }

    private static void type(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.messageText)).setText(text);
    }

    @Test
    public void threadShowsItsRowsAndAFailedSendGoesBackToTheInput() {
        SQLiteDatabase db = signedIn();
        db.execSQL("CREATE TABLE t8class5 (_id INTEGER PRIMARY KEY, sender TEXT, text TEXT, status INTEGER, time TEXT)");
        // The row is stored with status 0, but the check below expects the listed row to report
        // status 1.
        db.execSQL("INSERT INTO t8class5(sender,text,status,time) VALUES ('null','Homework_due',0,'January 01, 2020_09:00 AM')");
        ChatActivity activity = open();
        assertEquals("Class 5 (Mr D'Souza)", activity.getSupportActionBar().getTitle().toString());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", row(activity, 0).getStatus());

        // No server is connected, so the send fails; the new row shows status -1, and the full
        // extra is still recorded in tbUser.
        type(activity, "Offline note");
        activity.findViewById(R.id.sendBtn).performClick();
        assertEquals("-1", row(activity, 1).getStatus());
        assertEquals(CLASS5, query("SELECT uList FROM tbUser"));

        list = activity.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        // The first row's sender is the literal string 'null', and that is the text the toast
        // shows.
        assertEquals("null", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 0);
        // Tapping the failed row puts its text back into the input. The table still holds only the
        // original row, so the failed message was never stored.
        assertEquals("Offline note", ((EditText) activity.findViewById(R.id.messageText)).getText().toString());
        assertEquals("1", query("SELECT count(*) FROM t8class5"));
    }

    @Test
    public void enterSendsTheRowAndReceivedMessagesRefresh() throws Exception {
        AppServer server = server();
        try {
            SQLiteDatabase db = signedIn();
            ChatActivity activity = open();
            type(activity, "Hello class");
            EditText input = activity.findViewById(R.id.messageText);
            // Pressing Enter sends just as the button does: the row appears with status 2 and the
            // input is cleared.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("2", row(activity, 0).getStatus());
            assertEquals("", input.getText().toString());
            // Waits for the socket packet that carries the typed text, the broadcast type and the
            // full extra as receiver.
            waitFor(() -> server.socketPackets.stream().anyMatch(p -> p.contains("\"value\":\"Hello class\"")
                    && p.contains("\"type\":\"broadcast\"") && p.contains("\"receiver\":\"" + CLASS5 + "\"")));
            // Feeds back an r2__ push whose s_id is the packet's msg_id, after which the stored
            // row's status becomes -2.
            FirebaseReceiverTest.push("receiver", "r2__", "s_id", new JSONObject(server.socketPackets.stream()
                    .filter(p -> p.contains("Hello class")).findFirst().get()).getString("msg_id"));
            assertEquals("-2", query("SELECT status FROM t8class5"));

            // The row is inserted straight into the table; only the chatMessageReceived broadcast,
            // limited to this package, makes the open screen reload and show it.
            db.execSQL("INSERT INTO t8class5(sender,text,status,time) VALUES ('null','Reply',0,'x_y')");
            app().sendBroadcast(new Intent("chatMessageReceived").setPackage(app().getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Reply", row(activity, 1).getText());
        } finally {
            // Closing the client and the server in finally keeps the static socket and the server
            // property from carrying over into later tests.
            stop(server);
        }
    }
}
