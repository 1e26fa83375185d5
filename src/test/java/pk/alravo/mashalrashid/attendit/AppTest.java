package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask_Lollipop;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;

/**
 * Base of the tests, with their shared set-up: the local tables, a signed-in user's settings, the
 * stand-in server, and waiting on the main looper while background work finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ID = "1130012345670000000000000000000000000000";
    static final String VERIFY = ID + "+923001234567_City School| Student";

    /** The helper's shared instance outlives a test's database, as it outlives no process. */
    @Before
    public void forgetSharedDatabaseHelper() throws ReflectiveOperationException {
        Field instance = AttendItDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SQLiteDatabase db() {
        return new AttendItDbHelper(app()).getWritableDatabase();
    }

    /** The tables SignInSocket creates. */
    static SQLiteDatabase tables() {
        AttendItDbHelper helper = new AttendItDbHelper(app());
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.createTableWithColumns(db, "tbBroadcast", "bList TEXT");
        helper.createTableWithColumns(db, "tbUser", "uList TEXT");
        helper.createTable(db, "tbContentNt", "receiver TEXT,sender TEXT,value TEXT,status INTEGER,time TEXT");
        helper.createTable(db, "tbSettings", "key TEXT,value TEXT");
        return db;
    }

    /** The tables with the settings the server's registration1 reply leaves. */
    static SQLiteDatabase signedIn() {
        SQLiteDatabase db = tables();
        String[][] rows = {{"phNo", "3001234567"}, {"token", "tok"}, {"verify", VERIFY}, {"url", "cityschool.example"}};
        for (String[] row : rows) {
            db.execSQL("INSERT INTO tbSettings(key,value) VALUES (?,?)", row);
        }
        return db;
    }

    /** The first column of the query's first row, or null when it has none. */
    static String query(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the stand-in server, points the app at it and connects as the bound service does. */
    static AppServer server() throws Exception {
        return connect(new AppServer(0));
    }

    static AppServer connect(AppServer server) throws Exception {
        System.setProperty("attendit.server", server.url());
        Robolectric.buildService(WebSocketTask_Lollipop.class).create();
        waitFor(() -> WebSocketTask.isOnline);
        return server;
    }

    static void stop(AppServer server) throws Exception {
        WebSocketTask.webSocketClient.closeBlocking();
        server.close();
        System.clearProperty("attendit.server");
    }
}
