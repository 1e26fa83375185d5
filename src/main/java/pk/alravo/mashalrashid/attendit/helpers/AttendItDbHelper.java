/*
 * Wraps a SQLite database named AttendIt at version 1 whose schema is built at run time: onCreate
 * makes nothing, and tables are created with CREATE TABLE IF NOT EXISTS just before they are used.
 * Callers get the helper through the synchronized getInstance singleton and pass an open
 * SQLiteDatabase into each query method. Settings are name/value rows in tbSettings, each message
 * list gets its own table named from its list name, and the readers turn rows into Message objects
 * for lists or an EntryAdapter. Table and column names are joined into the SQL text, while most
 * free-text values are bound as arguments.
 */
package pk.alravo.mashalrashid.attendit.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import adapters.EntryAdapter;
import models.Message;

public class AttendItDbHelper extends SQLiteOpenHelper {

    public AttendItDbHelper(Context context) {
        super(context, "AttendIt", null, 1);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The platform's default onDowngrade throws, so a lower stored version is routed through
        // onUpgrade instead.
        onUpgrade(db, oldVersion, newVersion);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate is empty, so a version change keeps every existing table and row.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Prepends an _id INTEGER PRIMARY KEY, which SQLite fills in on insert; e.g. "a TEXT, b TEXT"
     * yields CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY, a TEXT, b TEXT). A later call
     * with different columns leaves the existing table unchanged.
     */
    public void createTable(SQLiteDatabase db, String tableName, String columns) {
        Log.e("FeeReaderHelper", "Create: " + tableName + " -- " + columns);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY, " + columns + ");");
    }

    /**
     * Unlike createTable it adds no _id column, so the caller supplies the full definition.
     */
    public void createTableWithColumns(SQLiteDatabase db, String tableName, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ");");
    }

    /**
     * For a table made by createTable, _id is the primary key, so at most one row is removed.
     */
    public void deleteRowById(SQLiteDatabase db, String tableName, int id) {
        db.execSQL("DELETE FROM " + tableName + " WHERE _id='" + id + "';");
    }


    /**
     * An empty u skips the tbUser delete; u must not be null because isEmpty is called on it. All
     * rows of tableName are removed in every case.
     */
    public void clearTable(SQLiteDatabase db, String tableName, String u) {
        if(!u.isEmpty())
            db.execSQL("DELETE FROM tbUser WHERE uList=?;", new Object[]{u});
        db.execSQL("DELETE FROM " + tableName);
    }
    
    public void insertRow(SQLiteDatabase db, String table, String column, String data) {
        db.execSQL("INSERT INTO " + table + "(" + column + ") VALUES (?);", new Object[]{data});
    }

    /**
     * data is the raw VALUES list, and its ? placeholders are bound to args in order.
     * loadBroadcasts passes "?,?,2,?" with three args, so the count of ? must match args.
     */
    public void insertRowWithArgs(SQLiteDatabase db, String table, String columns, String data, String... args) {
        db.execSQL("INSERT INTO " + table + "(" + columns + ") VALUES (" + data + ");", args);
    }

    /**
     * Requires a tbSettings row whose name column is 'token'; on an empty cursor getInt throws.
     * The row's _id from column 0 selects which row gets the new value.
     */
    public void updateTokenValue(SQLiteDatabase db, String token) {
        String arr[] = {"", "", ""};
        String s[] = v4.DbConstants.SETTINGS_COLUMNS;

        Cursor cursor = db.rawQuery("SELECT * FROM tbSettings WHERE " + s[0] + " = 'token';", null);

        cursor.moveToFirst();
        arr[0] = String.valueOf(cursor.getInt(0));
        arr[1] = cursor.getString(2);
        arr[2] = "";
        cursor.close();

        updateStringColumn(db, "tbSettings", s[1], token, Integer.parseInt(arr[0]));
    }

    /**
     * SQL replace works on the text form of the value, so every 0 digit becomes 1: 0 becomes 1,
     * and 10 becomes 11.
     */
    private void replaceZeros(SQLiteDatabase db, String table, String column) {
        db.execSQL("UPDATE " + table + " SET " + column + " = replace(" + column + ",0,1);");
    }

    private static AttendItDbHelper instance;
    /**
     * The first caller's context is kept for the lifetime of the process, and later contexts are
     * ignored.
     */
    public static synchronized AttendItDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new AttendItDbHelper(context);
        return instance;
    }

    public void updateIntColumn(SQLiteDatabase db, String table, String column, int data, int id) {
        db.execSQL("UPDATE " + table + " SET " + column + " = " + data + " WHERE _id=" + id + ";");
    }

    public void updateStringColumn(SQLiteDatabase db, String table, String column, String data, int id) {
        db.execSQL("UPDATE " + table + " SET " + column + " = ? WHERE _id=" + id + ";", new Object[]{data});
    }

    /**
     * Returns the highest _id; on an empty table getInt throws.
     */
    public int getLastId(SQLiteDatabase db, String table) {
        int id;
        Cursor cursor = db.rawQuery("SELECT _id FROM " + table + " ORDER BY _id DESC LIMIT 1;", null);
        cursor.moveToFirst();
        id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Each row of `which` names a list in column 0, and that list's message table is created if
     * missing. The newest row whose third message column is '0' gives status "2" and the summary.
     * Without such a row, the newest row of any kind gives the summary and the status is "3". The
     * do-while reads the first row unconditionally, so `which` must not be empty.
     */
    public List getTableEntries(SQLiteDatabase db, String which) {
        List<Message> feeds = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + which, null);
        cursor.moveToFirst();
        Message list;
        
        do {
            list = new Message();
            String listName = cursor.getString(0);
            list.setTitle(listName);
            String formatListName = MessageHelper.underScoreDB(listName);
            String[] columns = v4.DbConstants.MESSAGE_COLUMNS;
            String tableToCreate = columns[0] + " TEXT," + columns[1] + " TEXT," + columns[2] + " INTEGER," + columns[3] + " TEXT";
            createTable(db, formatListName, tableToCreate);
            Cursor cu = db.rawQuery("SELECT " + columns[1] + " FROM " + MessageHelper.underScoreDB(listName) + " WHERE "
                    + v4.DbConstants.MESSAGE_COLUMNS[2] + " = '0' ORDER BY _id DESC LIMIT 1;", null);
            cu.moveToFirst();
            String history = "";
            if (cu.getCount() > 0) {
                list.setStatus("2");
                history = cu.getString(0);
            } else {
                Cursor cu2 = db.rawQuery("SELECT " + columns[1] + " FROM " + MessageHelper.underScoreDB(listName)
                        + " ORDER BY _id DESC LIMIT 1;", null);
                cu2.moveToFirst();
                if (cu2.getCount() > 0) {
                    history = cu2.getString(0);
                }
                list.setStatus("3");
                cu2.close();
            }
            // For example, a 55-character text keeps its first 40 characters plus an ellipsis, 41
            // in total; empty text leaves the summary unset.
            if (history.length() > 40) {
                history = history.substring(0, 40).concat("\u2026");
            }
            if (!history.isEmpty()) {
                list.setSummary(history);
            }
            cu.close();
            feeds.add(list);
        } while (cursor.moveToNext());
        cursor.close();
        return feeds;
    }

    /**
     * Closes the database it was given, so the caller cannot use that handle afterwards;
     * tbSettings must hold at least one row.
     */
    public List getSettings(SQLiteDatabase db) {
        List<Message> feeds = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM tbSettings",null);
        cursor.moveToFirst();
        Message list;
        do {
            list = new Message();
            list.setTitle(cursor.getString(1));
            list.setSummary(cursor.getString(2));
            feeds.add(list);
        } while (cursor.moveToNext());
        cursor.close();
        db.close();
        return feeds;
    }

    public List queryRecords(SQLiteDatabase db, boolean forward, String query) {

        // The zero-to-one rewrite of tbContentNt runs before the query, so the query already sees
        // the changed values, and it also runs when the query is empty.
        if (forward) {
            replaceZeros(db, "tbContentNt", v4.DbConstants.CONTENT_COLUMNS[3]);
        }
        if (!query.equals("")) {
            List<Message> feeds = new ArrayList<>();
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            Message list;
            do {
                // Each result row needs at least six columns, the first holding an integer, and
                // the do-while expects at least one row.
                list = new Message(Integer.parseInt(cursor.getString(0)), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5));

                feeds.add(list);
            } while (cursor.moveToNext());
            cursor.close();
            return feeds;
        }
        return null;
    }

    public EntryAdapter loadBroadcasts(SQLiteDatabase db, String tableName,  String m, EntryAdapter adapter){
        String[] columns = v4.DbConstants.MESSAGE_COLUMNS;
        String toCreate = columns[0] + " TEXT," + columns[1] + " TEXT,"
                + columns[2] + " INTEGER," + columns[3] + " TEXT";
        createTable(db, tableName, toCreate);
        Message list;
        // The string is split on the fixed separator into at least three pieces. For
        // "A<sep>B<sep>C", A goes to the first column, C to the second, 2 to the third and B to
        // the fourth.
        if (!m.isEmpty()) {
            String[] b_arr = m.split("Wb12te34am");
            String dbColumn = columns[0] + "," + columns[1] + "," + columns[2] + "," + columns[3];
            insertRowWithArgs(db, tableName, dbColumn, "?,?,2,?", b_arr[0], b_arr[2], b_arr[1]);
        }
        // Runs after the insert, so stored 0 flags turn into 1 while the new row's 2 stays
        // unchanged.
        replaceZeros(db, tableName, columns[2]);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        cursor.moveToFirst();
        do {
            list = new Message(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4));
            adapter.addEntry(list);
        } while (cursor.moveToNext());
        cursor.close();
        return adapter;
    }

    /**
     * Returns the value column of the 'verify' settings row, or "" when that row is absent.
     */
    public String getVerifyValue(SQLiteDatabase db) {
        String status = "";
        String columnName = v4.DbConstants.SETTINGS_COLUMNS[1];
        String rowName = v4.DbConstants.SETTINGS_COLUMNS[0];
        Cursor cursor = db.rawQuery("SELECT " + columnName + " FROM tbSettings WHERE "+rowName+"='verify';", null);
        cursor.moveToFirst();
        if (cursor.getCount() != 0)
            status = cursor.getString(0);
        cursor.close();
        return status;
    }

    /**
     * Returns false and changes nothing when u is already in tbBroadcast. Otherwise it deletes any
     * earlier tbUser rows for u and inserts one fresh row, so u appears once, and returns true.
     */
    public boolean addUserIfAbsent(SQLiteDatabase db, String u) {
        Cursor cursor = db.rawQuery("SELECT * FROM tbBroadcast WHERE bList = ?;", new String[]{u});
        if (cursor.getCount() == 0) {
            cursor.close();
            cursor = db.rawQuery("SELECT * FROM tbUser WHERE uList = ?;", new String[]{u});
            cursor.moveToFirst();
            if(cursor.getCount()!= 0){
                db.execSQL("DELETE FROM tbUser WHERE uList = ?;", new Object[]{u});
            }
            insertRow(db, "tbUser", "uList", u);
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
}
