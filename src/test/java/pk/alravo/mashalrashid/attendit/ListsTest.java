/*
 * Drives the list pages of the main pager (notifications, chats and broadcast lists) against rows
 * written straight into the app's SQLite tables. Each test seeds the tables, opens the pager on
 * one page, then acts through the grid's click and long-click listeners. It checks both what the
 * adapter shows and which rows remain in the database. The send() broadcasts make the fragments
 * reload. The main looper is idled after each step because loading, dialogs and reloads finish on
 * the main thread.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import models.ContentDialog;
import models.Message;
import pk.alravo.mashalrashid.attendit.activities.ChatActivity;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

public class ListsTest extends AppTest {
    /**
     * The first 40 characters are the key that names this user's chat table (t plus key), and
     * everything after them is the display part; the tests cut the key with substring(0, 40).
     */
    static final String TEACHER = "1230012345670000000000000000000000000000Teacher_Staff| Teacher";

    /**
     * Builds and resumes the activity, then switches page; idling the main looper lets that page's
     * fragment create its views before the grid is read.
     */
    private static ViewPagerActivity open(int page) {
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GridView grid(Fragment fragment) {
        return fragment.getView().findViewById(R.id.gridView);
    }

    /**
     * The status is stored exactly as passed, so tests can seed rows with 0, 1, 2 or -1; the time
     * is the current time string.
     */
    private static void notice(SQLiteDatabase db, String receiver, String sender, String value, int status) {
        db.execSQL("INSERT INTO tbContentNt(receiver,sender,value,status,time) VALUES (?,?,?,?,?)",
                new Object[] {receiver, sender, value, status, MessageHelper.timeString()});
    }

    /**
     * Limits the broadcast to this package, then idles three seconds of looper time so that any
     * delayed reload has run before the grid is read.
     */
    private static void send(String action) {
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void click(GridView grid, int position) {
        // Fires the grid's item-click listener for a position without needing a real row view.
        grid.performItemClick(null, position, 0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void notificationsShowNewestFirstAndTapsFollowTheType() {
        SQLiteDatabase db = signedIn();
        // The three rows are inserted in order, and the grid is expected to list the last one
        // inserted, notice_Fees, first.
        notice(db, "9class5_Class 5", "ME", "class_at_9", 1);
        notice(db, "notice_Exams", "Principal", "Exam schedule", -1);
        notice(db, "notice_Fees", "Accounts", "Fee due", 2);
        GridView grid = grid(open(0).notificationsFragment);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("notice_Fees", ((Message) grid.getAdapter().getItem(0)).getKey());
        // Row 2's view is passed back in as the convertView for row 0, which checks that rebinding
        // a recycled view still leaves the status icon visible.
        View read = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, read, grid).findViewById(R.id.status).getVisibility());

        // Position 2 is the class row with value class_at_9, and tapping it shows that value as a
        // toast with the underscores turned into spaces.
        click(grid, 2);
        assertEquals("class at 9", ShadowToast.getTextOfLatestToast());
        // A notice row opens a content dialog and leaves the table untouched, still at three rows.
        click(grid, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContentDialog);
        assertEquals("3", query("SELECT count(*) FROM tbContentNt"));
        // Position 1 is the Exams row seeded with status -1, and tapping it deletes that row,
        // leaving two.
        click(grid, 1);
        assertEquals("2", query("SELECT count(*) FROM tbContentNt"));
        assertNull(query("SELECT _id FROM tbContentNt WHERE status=-1"));
    }

    @Test
    public void notificationsDeleteOnConfirmMarkReadOnRefreshAndReloadOnRemoteData() {
        SQLiteDatabase db = signedIn();
        notice(db, "notice_Exams", "Principal", "Exam schedule", 0);
        ViewPagerActivity activity = open(0);
        // A refresh marks the unread row as read, so its status goes from 0 to 1.
        activity.notificationsFragment.onRefresh();
        assertEquals("1", query("SELECT status FROM tbContentNt"));

        notice(db, "notice_Fees", "Accounts", "Fee due", 0);
        // The remoteDataReceived broadcast reloads the fragment, which then picks up the row
        // inserted after the page opened.
        send("remoteDataReceived");
        GridView grid = grid(activity.notificationsFragment);
        assertEquals(2, grid.getAdapter().getCount());

        // Long-pressing position 0, the newer Fees row, asks for confirmation using the text after
        // the underscore and the sender; confirming deletes that row.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("Delete \"Fees\" from Accounts?", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", query("SELECT count(*) FROM tbContentNt"));
        // Deleting the last remaining row has to leave the grid empty rather than showing a stale
        // item.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getCount());
    }

    @Test
    public void missingTablesShowTheEmptyText() {
        // signedIn() is not called here, so both list fragments show their empty messages instead
        // of rows.
        ViewPagerActivity activity = open(1);
        TextView empty = activity.notificationsFragment.getView().findViewById(R.id.emptyMsg);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No notifications yet.", empty.getText().toString());
        assertEquals("Nothing here yet.", ((TextView) activity.userFragment.getView().findViewById(R.id.emptyMsg)).getText().toString());
    }

    @Test
    public void chatsShowLastMessagesOpenThreadsAndDeleteThem() {
        SQLiteDatabase db = signedIn();
        db.execSQL("INSERT INTO tbUser(uList) VALUES (?)", new Object[] {TEACHER});
        // The chat table is named t plus the 40-character key and holds one message from sender
        // 'null'.
        db.execSQL("CREATE TABLE t" + TEACHER.substring(0, 40) + " (_id INTEGER PRIMARY KEY, sender TEXT, text TEXT, status INTEGER, time TEXT)");
        db.execSQL("INSERT INTO t" + TEACHER.substring(0, 40) + "(sender,text,status,time) VALUES ('null','See you',0,'x')");
        ViewPagerActivity activity = open(1);
        GridView grid = grid(activity.userFragment);
        // The chat list shows each user's last message text.
        assertEquals("See you", ((Message) grid.getAdapter().getItem(0)).getText());

        // Tapping a chat starts ChatActivity and passes the full user entry as stringData.
        click(grid, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(TEACHER, chat.getStringExtra("stringData"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The first long-press menu item opens an info dialog showing the 40-character key, a
        // newline, then the rest of the entry.
        dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(TEACHER.substring(0, 40) + "\nTeacher_Staff| Teacher", message(dialog()));
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The second item asks to delete the thread, with a title built by myTitle; confirming
        // removes the tbUser row and empties the chat table, which still exists because the count
        // query on it succeeds.
        dialog().getListView().performItemClick(null, 1, 0);
        assertEquals("Delete thread of Teacher - Teacher?", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", query("SELECT count(*) FROM tbUser"));
        assertEquals("0", query("SELECT count(*) FROM t" + TEACHER.substring(0, 40)));
        assertEquals(0, grid.getCount());

        // This entry puts its underscore early, yet the info dialog still splits it at a fixed 40
        // characters rather than at the underscore.
        String science = "8science5_ Mr Ali Raza, Room 12, Block B, Floor 2";
        db.execSQL("INSERT INTO tbUser(uList) VALUES (?)", new Object[] {science});
        // chatMessageReceived reloads the chat list so that the newly inserted tbUser row appears.
        send("chatMessageReceived");
        assertEquals(1, grid(activity.userFragment).getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        dialog().getListView().performItemClick(null, 0, 0);
        assertEquals(science.substring(0, 40) + "\n" + science.substring(40), message(dialog()));
    }

    @Test
    public void broadcastListsOpenChatsOrDialogsAndReloadOnUpdates() {
        SQLiteDatabase db = signedIn();
        // The row inserted later, 9news, ends up at grid position 0, and the class list at
        // position 1.
        db.execSQL("INSERT INTO tbBroadcast(bList) VALUES ('8class5_Class 5'), ('9news_News')");
        ViewPagerActivity activity = open(2);
        GridView grid = grid(activity.broadcastFragment);
        // Tapping the class list opens a chat with its entry, while tapping the news list opens a
        // content dialog instead.
        click(grid, 1);
        assertEquals("8class5_Class 5", shadowOf(activity).getNextStartedActivity().getStringExtra("stringData"));
        click(grid, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ContentDialog);

        db.execSQL("INSERT INTO tbBroadcast(bList) VALUES ('8class6_Class 6')");
        // chatMessageUpdated reloads the broadcast list, which now has three rows.
        send("chatMessageUpdated");
        assertEquals(3, grid(activity.broadcastFragment).getAdapter().getCount());
    }
}
