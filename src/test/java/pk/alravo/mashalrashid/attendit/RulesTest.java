/*
 * Pins down the string rules and list building used across the app. This covers titles, roles and
 * table names from MessageHelper and the JSON packets it sends. It also covers how
 * AttendItDbHelper reads last messages and status, and how the chat and notice adapters bind their
 * rows. The packet test runs against a local server and reads the raw socket packets; the other
 * tests work directly on the database and views.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import adapters.EntryAdapter;
import adapters.NotifyListAdapter;
import appserver.AppServer;
import models.Message;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

public class RulesTest extends AppTest {
    @Test
    public void titlesRolesAndTableNames() {
        // myTitle keeps the text after the underscore and returns text without one unchanged. For
        // an ID-prefixed entry it joins the name and a role: "Staff| Teacher..." gives Teacher,
        // while "Staff" alone gives Student.
        assertEquals("def", MessageHelper.myTitle("abc_def"));
        assertEquals("plain", MessageHelper.myTitle("plain"));
        assertEquals("Ali - Teacher", MessageHelper.myTitle(ID + "Ali_Staff| Teacher of maths"));
        assertEquals("Ali - Student", MessageHelper.myTitle(ID + "Ali_Staff"));

        // regDiv maps the first two characters to a role, so 11 gives Student, 16 gives Feedback
        // and 99 gives an empty string; a one-character input throws.
        assertEquals("Student", MessageHelper.regDiv("11x"));
        assertEquals("Feedback", MessageHelper.regDiv("16"));
        assertEquals("", MessageHelper.regDiv("99"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> MessageHelper.regDiv("1"));

        // underScoreDB puts t before the part ahead of the underscore, or before the ID for an
        // ID-prefixed entry; a name with no underscore comes back unchanged.
        assertEquals("tabc", MessageHelper.underScoreDB("abc_def"));
        assertEquals("t" + ID, MessageHelper.underScoreDB(ID + "Ali_Staff"));
        assertEquals("tbUser", MessageHelper.underScoreDB("tbUser"));
        // The time string has the form "January 01, 2020_09:00 AM": a date, an underscore, then a
        // 12-hour time.
        assertTrue(MessageHelper.timeString().matches("[A-Z][a-z]+ \\d\\d, \\d{4}_\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void packetsNameTheirTypeReceiverAndSender() throws Exception {
        // With no server running, sendMessage still returns true and shows a warning toast.
        assertTrue(MessageHelper.sendMessage(new Message(1, "x", "offline"), app()));
        assertEquals("Wait for Stable Communication!", ShadowToast.getTextOfLatestToast());
        AppServer server = server();
        try {
            signedIn();
            MessageHelper.sendMessage(new Message("m1", "r1__" + ID + "Ali_Staff", "ack"), app());
            MessageHelper.sendMessage(new Message(2, "someone", ID + "Ali_Staff", "trimmed"), app());
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(app().getString(R.string.vSetting), "0").commit();
            MessageHelper.sendMessage(new Message(3, "someone", ID + "Ali_Staff", "whole"), app());
            waitFor(() -> server.socketPackets.size() == 3);
            List<String> packets = server.socketPackets;
            // In the acknowledgment, "r1__" splits off as the type, the rest becomes the receiver,
            // and VERIFY is sent as the sender.
            assertTrue(packets.get(0).contains("\"msg_id\":\"m1\"") && packets.get(0).contains("\"type\":\"r1__\"")
                    && packets.get(0).contains("\"receiver\":\"" + ID + "Ali_Staff\"") && packets.get(0).contains("\"sender\":\"" + VERIFY + "\""));
            // With the default setting, an individual message's sender is trimmed to ID; after
            // vSetting is set to "0", the third packet carries the full entry.
            assertTrue(packets.get(1).contains("\"type\":\"individual\"") && packets.get(1).contains("\"sender\":\"" + ID + "\"")
                    && packets.get(1).contains("\"msg_id\":\"someoneWb12te34am2\""));
            assertTrue(packets.get(2).contains("\"sender\":\"" + ID + "Ali_Staff\""));
        } finally {
            stop(server);
        }
    }

    @Test
    public void listsTakeTheirLastMessageAndUsersSkipBroadcastLists() {
        SQLiteDatabase db = signedIn();
        AttendItDbHelper helper = new AttendItDbHelper(app());
        db.execSQL("INSERT INTO tbUser(uList) VALUES ('a_A'), ('b_B')");
        db.execSQL("CREATE TABLE ta (_id INTEGER PRIMARY KEY, sender TEXT, text TEXT, status INTEGER, time TEXT)");
        // Table ta holds a 45-character message from 'null' with status 0, followed by a reply
        // with status 2.
        db.execSQL("INSERT INTO ta(sender,text,status,time) VALUES ('null','" + "x".repeat(45) + "',0,'t'), ('a','read',2,'t')");
        List<?> lists = helper.getTableEntries(db, "tbUser");
        // User a shows status 2 and its long text cut to 40 characters plus an ellipsis; user b
        // has no table, so its status is 3 and its text null.
        assertEquals("2", ((Message) lists.get(0)).getStatus());
        assertEquals("x".repeat(40) + "\u2026", ((Message) lists.get(0)).getText());
        assertEquals("3", ((Message) lists.get(1)).getStatus());
        assertNull(((Message) lists.get(1)).getText());

        db.execSQL("INSERT INTO tbBroadcast(bList) VALUES ('8c_C')");
        // addUserIfAbsent refuses a name already in tbBroadcast. For a_A it returns true, after
        // which b_B is the first row by rowid.
        assertFalse(helper.addUserIfAbsent(db, "8c_C"));
        assertTrue(helper.addUserIfAbsent(db, "a_A"));
        assertEquals("b_B", query("SELECT uList FROM tbUser ORDER BY rowid LIMIT 1"));

        db.execSQL("INSERT INTO tbContentNt(receiver,sender,value,status,time) VALUES ('r','s','v',0,'t')");
        // queryRecords with true reports status 1 for a row stored with 0.
        assertEquals("1", ((Message) helper.queryRecords(db, true, "SELECT * FROM tbContentNt").get(0)).getStatus());
    }

    @Test
    public void chatRowsShowTimeOrDateAndTheirStatus() {
        String today = MessageHelper.timeString();
        EntryAdapter adapter = new EntryAdapter(app(), R.layout.left);
        // A message with status -1 dated today shows its clock time and a warning icon, while the
        // older message from 'null' shows its date and no icon.
        adapter.add(new Message(1, "a_A", "a_A", "mine", "-1", today));
        adapter.add(new Message(2, "null", "null", "theirs", "0", "January 01, 2020_09:00 AM"));
        FrameLayout parent = new FrameLayout(app());
        View mine = adapter.getView(0, null, parent);
        // The time shown is the five characters after the underscore, such as "09:00".
        assertEquals(today.split("_")[1].substring(0, 5), ((TextView) mine.findViewById(R.id.txt_time)).getText().toString());
        assertEquals(R.drawable.ic_warning, shadowOf(((ImageView) mine.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        View theirs = adapter.getView(1, null, parent);
        assertNull(theirs.findViewById(R.id.image));
        assertEquals("January 01, 2020", ((TextView) theirs.findViewById(R.id.txt_time)).getText().toString());
    }

    @Test
    public void noticeRowsShowTitleSenderAndStatus() {
        List<Message> items = new ArrayList<>();
        items.add(new Message(1, ID + "Ali_Staff| Teacher", "ME", "Exam", "0", "January 01, 2020_09:00 AM"));
        items.add(new Message(2, "x_Y", "ME", "Old", "1", "January 01, 2020_09:00 AM"));
        NotifyListAdapter adapter = new NotifyListAdapter(app(), items);
        // Position 1 shows Ali as its badge, and its time line joins the sender and the date
        // without the clock time.
        View second = adapter.getView(1, null, new FrameLayout(app()));
        assertEquals("Ali", ((TextView) second.findViewById(R.id.badge)).getText().toString());
        assertEquals("ME\nJanuary 01, 2020", ((TextView) second.findViewById(R.id.time)).getText().toString());
        assertNotNull(((ImageView) second.findViewById(R.id.status)).getDrawable());
        View first = adapter.getView(0, null, new FrameLayout(app()));
        // The status icon at position 0 is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.status).getVisibility());
    }
}
