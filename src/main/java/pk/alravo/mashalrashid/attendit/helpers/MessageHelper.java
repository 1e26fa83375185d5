/*
 * Sends outgoing chat and registration packets and handles what the server sends back. sendMessage
 * builds a JSON packet for a Message and picks a token. Registration-type receivers go over an
 * HTTPS post through WebPageCall, and every other receiver goes straight to a web socket.
 * WebPageCall reads the server's JSON array reply, rewrites local SQLite tables, changes topic
 * subscriptions, and then sends a reconnect packet over the socket. The static preferences,
 * receiver and packet fields are shared and overwritten on each call, and the socket client is
 * chosen by SDK level the same way everywhere. The rest are string helpers for titles, roles,
 * timestamps and table names.
 */
package pk.alravo.mashalrashid.attendit.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.Message;
import pk.alravo.mashalrashid.attendit.MainActivity;
import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.asyncTasks.JsonPostTask;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask_Lollipop;
import pk.alravo.mashalrashid.attendit.receivers.FirebaseReceiver;
import v4.DbConstants;

/**
 * Has only static members, so every caller shares the fields below.
 */
public class MessageHelper {
    /**
     * Holds the packet built by the latest sendMessage call; each call replaces it.
     */
    private static JSONObject student1;
    /**
     * mReceiver is overwritten with the receiver of each reply element as the loop in WebPageCall
     * walks the array.
     */
    private static String mReceiver, tSender;
    private static String TAG = "Function";
    /**
     * Reassigned from the passed context in both sendMessage and onResult before it is read.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * English is fixed so month names and the AM/PM marker in timeString do not follow the device
     * language.
     */
    private static Locale locale = Locale.ENGLISH;

    /**
     * Posts jsonObject to url with fixed headers through JsonPostTask. The reply is handled later
     * in onResult, so this method returns before any table is touched. The listener is set before
     * execute, so it is in place when the task runs.
     */
    private static void WebPageCall(String url, JSONObject jsonObject, final Context ctx) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("key1", "value1");
        headers.put("key2", "value2");
        Log.e("WebPageCall: ", url + " -- " + String.valueOf(jsonObject));
        JsonPostTask crt = new JsonPostTask(headers, jsonObject, ctx);
        crt.setListener(new JsonPostTask.ResultListener() {
            @Override
            public void onResult(String str) {
                // An empty reply ends here, so no table is changed and no reconnect packet is
                // sent.
                if (str.isEmpty()) {
                    return;
                }
                // Starts from the stored token; a token fetched below arrives only after this reply
                // is handled.
                final String[] tokenHolder = {FirebaseReceiver.getReservedToken(ctx)};
                JSONObject student;
                try {
                    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                    //get token
                    if (FirebaseReceiver.getToken() == "" & MainActivity.token[0] == "") {
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        if (!task.isSuccessful()) {
                                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                            return;
                                        }
                                        // Get new FCM registration token
                                        tokenHolder[0] = task.getResult();
                                    }
                                });
                        // save token in db
                        try {
                            AttendItDbHelper dbHelper = new AttendItDbHelper(ctx);
                            dbHelper.updateTokenValue(dbHelper.getWritableDatabase(), tokenHolder[0]);
                            dbHelper.close();
                        } catch (Exception e) {
                            Log.e(TAG, "onNewToken " + e.toString());
                        }
                    } else {
                        tokenHolder[0] = MainActivity.token[0];
                    }
                    // registration1 below reads this preference back when it writes its token row,
                    // so it must be saved before the loop.
                    sharedPrefs.edit().putString("tokenReserved", tokenHolder[0]).apply();
                    Log.e(TAG, tokenHolder[0]);
                    try {
                        // The reply must be a JSON array of objects that each carry "receiver". A
                        // parse error or a missing key stops the remaining elements at the
                        // ArrayException catch, but the reconnect step further down still runs.
                        JSONArray reader = new JSONArray(str);
                        for (int y = 0; y < reader.length(); y++) {
                            student = reader.getJSONObject(y);
                            Log.e("y ", String.valueOf(y) + " -- " + String.valueOf(student));
                            final WebSocketTask wsTask = new WebSocketTask();
                            final WebSocketTask_Lollipop wsTask1 = new WebSocketTask_Lollipop();
                            mReceiver = student.getString("receiver");
                            wsTask.mReceiver = mReceiver;
                            wsTask1.mReceiver = mReceiver;
                            if (mReceiver != null) {
                                switch (mReceiver) {
                                    case "registration1":
                                        String verify;
                                        // A value longer than 40 characters that contains ")" is
                                        // cut from index 6 through the first ")". For example,
                                        // "ab12cd(X9)…" gives "(X9)". The first ")" must sit at
                                        // index 5 or later, or substring throws and the loop ends
                                        // at the outer catch.
                                        if (student.getString("value").length() > 40 && student.getString("value").contains(")")) {
                                            verify = student.getString("value").substring(6, student.getString("value").indexOf(")") + 1);
                                        } else {
                                            verify = student.getString("value");
                                        }
                                        try {
                                            AttendItDbHelper dbHelper = new AttendItDbHelper(ctx);
                                            Log.e(TAG, "tabc " + sharedPrefs.getString("tokenReserved", ""));
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            // Full replace of tbSettings. The old rows are
                                            // cleared and the four rows below are inserted in one
                                            // transaction, so either all of it lands or none does.
                                            String[][] settings = {
                                                    {"phNo", sharedPrefs.getString("SELECT * FROM tbContentNt", "")},
                                                    {"token", sharedPrefs.getString("tokenReserved", "")},
                                                    {"verify", verify},
                                                    {"url", student.getString("str")}
                                            };
                                            db.beginTransaction();
                                            try {
                                                dbHelper.clearTable(db, "tbSettings", "");
                                                for (String[] setting : settings) {
                                                    ContentValues row = new ContentValues();
                                                    row.put(DbConstants.columns[0], setting[0]);
                                                    row.put(DbConstants.columns[1], setting[1]);
                                                    // insertOrThrow raises on a failed insert, which
                                                    // skips setTransactionSuccessful, so endTransaction
                                                    // rolls back and the catch below only logs.
                                                    db.insertOrThrow("tbSettings", null, row);
                                                }
                                                db.setTransactionSuccessful();
                                            } finally {
                                                db.endTransaction();
                                            }
                                            dbHelper.close();
                                        } catch (Exception ex) {
                                            Log.e("SignUpSuccess", ex.toString());
                                        }
                                        break;
                                    case "registration3":
                                        String tVar = student.getString("value");
                                        try {
                                            Log.e(TAG, "t3 " + tVar);
                                            AttendItDbHelper dbHelper = new AttendItDbHelper(ctx);
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            // tbBroadcast is cleared before the transaction
                                            // begins, so a failed insert leaves the table empty
                                            // instead of restoring the old rows.
                                            dbHelper.clearTable(db, "tbBroadcast", "");
                                            if (tVar != null) {
                                                db.beginTransaction();
                                                try {
                                                    // The limit of -1 keeps trailing empty parts. "a@b@"
                                                    // inserts the three rows "a", "b" and "", and an
                                                    // empty value inserts one empty row.
                                                    for (String entry : tVar.split("@", -1)) {
                                                        ContentValues row = new ContentValues();
                                                        row.put("bList", entry);
                                                        db.insertOrThrow("tbBroadcast", null, row);
                                                    }
                                                    db.setTransactionSuccessful();
                                                } finally {
                                                    db.endTransaction();
                                                }
                                            }
                                            dbHelper.close();
                                        } catch (Exception ex) {
                                            Log.e(TAG, "t3 " + ex.toString());
                                        }
                                        //update Chat Message Flag
                                        Intent updt_chat_intent = new Intent("chatMessageUpdated");
                                        updt_chat_intent.setPackage("pk.alravo.mashalrashid.attendit");
                                        ctx.sendBroadcast(updt_chat_intent);
                                        break;
                                    case "registration4":
                                        String version = student.getString("value");
                                        try {
                                            Log.e(TAG, "registration4 " + version);
                                            AttendItDbHelper dbHelper = new AttendItDbHelper(ctx);
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            // Writes the reply value into settings column 1. Which
                                            // row the last argument selects is decided by
                                            // updateStringColumn.
                                            dbHelper.updateStringColumn(db, "tbSettings", DbConstants.columns[1], version, 3);
                                            dbHelper.close();
                                        } catch (Exception e) {
                                            Log.e(TAG, "registration4 " + e.toString());
                                        }
                                        break;
                                    case "topic4":
                                        //Subscribe or unsubscribe topics
                                        String data = student.getString("value");
                                        Log.e(TAG, "topic4 " + data);
                                        // Only an "unsub" prefix at index 0 unsubscribes. replace
                                        // strips every occurrence, so "unsubnews" unsubscribes
                                        // "news", "subnews" subscribes "news", "news" subscribes
                                        // "news", and "subsubway" subscribes "way".
                                        if (data.indexOf("unsub") == 0) {
                                            unSubscribeTopic(data.replace("unsub", ""));
                                        } else {
                                            subscribeTopic(data.replace("sub", ""));
                                        }
                                        break;
                                    default:
                                        Log.e(TAG, "switch-default " + mReceiver);
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("ArrayException", ex.getMessage());
                    }
                } catch (Exception e) {
                    Log.e("WebSocketReceive", e.getMessage());
                    e.printStackTrace();
                }
                // Reached after every non-empty reply, even when the array could not be parsed, so
                // the reconnect attempt does not depend on the switch above.
                student = new JSONObject();
                List<Message> temp_msgList = new ArrayList<>();
                String tToken;
                try {
                    AttendItDbHelper dbHelper = new AttendItDbHelper(ctx);
                    temp_msgList = dbHelper.getSettings(dbHelper.getReadableDatabase());
                    dbHelper.close();
                    tToken = tokenHolder[0];
                    // Needs at least three settings rows with a third value of 40 or more
                    // characters. A database error also ends here without sending.
                    if (temp_msgList == null || temp_msgList.size() < 3 || temp_msgList.get(2).getValue().length() < 40)
                        return;
                } catch (Exception ex) {
                    return;
                }
                // Keeps at most the first three settings rows. Index 2 is read just below; without a
                // third row of at least 40 characters no reconnect packet is sent (the return above).
                for (int i = temp_msgList.size(); i > 3; i--) {
                    temp_msgList.remove(i - 1);
                }
                try {
                    // The packet carries the first 40 characters of that third value and the token
                    // chosen at the top of onResult.
                    student.put("reconnect", temp_msgList.get(2).getValue().substring(0, 40));
                    student.put("token", tToken); //token
                    student.put("welmsg", 1);      //welmsg
                    student.put("huawei", 0);
                    student.put("google", 1);
                    Log.e(TAG, "student1: " + String.valueOf(student));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same SDK split as isOnline and sendMessage: O or lower uses WebSocketTask's
                // static client, and newer versions use WebSocketTask_Lollipop's.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    WebSocketTask.webSocketClient.send(String.valueOf(student));
                } else {
                    WebSocketTask_Lollipop.webSocketClient.send(String.valueOf(student));
                }
            }
        });
        crt.execute(url);
    }

    /**
     * Returns the stored verify value through the shared helper instance. Only an SQLiteException
     * is turned into "", and other exceptions reach the caller.
     */
    private static String checkDataBase(Context context) {
        try {
            AttendItDbHelper dbHelper = AttendItDbHelper.getInstance(context);
            String vLevel = dbHelper.getVerifyValue(dbHelper.getReadableDatabase());
            dbHelper.close();
            return vLevel;
        } catch (SQLiteException e) {
            Log.e(TAG, "CheckDataBase" + e.toString());
            return "";
        }
    }

    /**
     * The server's address. The system property attendit.server points the HTTPS call and the web
     * socket at another server, such as a stand-in on this machine.
     */
    public static String serverUrl() {
        return System.getProperty("attendit.server", "https://server.example/api/connectit");
    }

    /**
     * Reports the flag of the socket class that sends use at this SDK level, so the check and the
     * send concern the same connection.
     */
    private static boolean isOnline() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return WebSocketTask.isOnline;
        } else {
            return WebSocketTask_Lollipop.isOnline;
        }
    }

    /**
     * Turns "first_second" into a display title. With a first part of 40 characters or fewer, the
     * result is the second part. For a longer first part, the text after character 40 is joined
     * with a role. If the second part has "|", the role is the word that starts two characters
     * after it; otherwise it comes from regDiv. For example, a 40-character id + "Ali" with "abc|
     * Teacher Math" gives "Ali - Teacher". A name without "_" is returned unchanged.
     */
    public static String myTitle(String names) {
        String str1 = "";
        String str2 = "";
        if (names.contains("_")) {
            // Text must follow the first underscore; "abc_" splits into one element and fSplit[1]
            // throws.
            String[] fSplit = names.split("_");
            str1 = fSplit[0];
            str2 = fSplit[1];
            if (str1.length() > 40) {
                if (str2.contains("|")) {
                    str2 = str2.substring(str2.indexOf("|") + 2);
                    if (str2.contains(" "))
                        str2 = str2.split(" ")[0];
                } else {
                    str2 = regDiv(str1);
                }
                str1 = str1.substring(40) + " - " + str2;
            } else {
                str1 = fSplit[1];
            }
        } else {
            str1 = names;
        }
        return str1;
    }

    /**
     * Maps the first two characters to a role label, and any other prefix gives "". The input
     * needs at least two characters or substring throws.
     */
    public static String regDiv(String registration) {
        String phNo = "";
        phNo = registration.substring(0, 2);
        if (phNo.equals("11")) {
            return "Student";
        } else if (phNo.equals("12")) {
            return "Staff";
        } else if (phNo.equals("13")) {
            return "Class Incharge";
        } else if (phNo.equals("14")) {
            return "Principal";
        } else if (phNo.equals("15")) {
            return "Admin & Accounts";
        } else if (phNo.equals("16")) {
            return "Feedback";
        } else {
            return "";
        }
    }

    /**
     * Returns false once the packet is handed to the post or the socket, and true when offline
     * after a notice is shown. Nothing confirms delivery.
     */
    public static boolean sendMessage(final Message message, final Context context) {
        // Starts from the stored token; a token fetched below arrives only after the packet is
        // sent.
        final String[] tokenHolder = {FirebaseReceiver.getReservedToken(context)};
        if (isOnline()) {
            Log.e(TAG, "isOnline: " + isOnline());
            //Resolve sender, trimmed to 40 characters when the setting is "1"
            String fSender;
            if (message.getValue() != null) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                if (message.getSender() != null) {
                    fSender = message.getSender();
                } else {
                    // With no sender on the message, the stored verify value is used. It is not
                    // trimmed, because trimming applies only when the message has its own sender.
                    fSender = checkDataBase(context);
                }
                String clickedItem = sharedPref.getString(context.getResources().getString(R.string.vSetting), "1");
                if (message.getSender() != null) {
                    if (clickedItem != null && clickedItem.equals("1") && fSender.length() >= 40) {
                        fSender = fSender.substring(0, 40);
                    }
                }
            } else {
                // With a null value, the sender is taken as is, even when it is null.
                fSender = message.getSender();
            }
            String fSendTo = message.getReceiver();
            // The receiver must not be null. "broadcast" wins over "r1__", and replace removes
            // every occurrence. For example, "broadcastABC" is sent to "ABC" with type
            // "broadcast".
            boolean IsBroadCast = message.getReceiver().contains("broadcast");
            boolean IsIndividual = message.getReceiver().contains("r1__");
            if (IsBroadCast) {
                fSendTo = message.getReceiver().replace("broadcast", "");
            } else if (IsIndividual) {
                fSendTo = message.getReceiver().replace("r1__", "");
            }
            //msgId
            String msgId;
            if (message.getMsgId() == null) {
                // Without an id, one is made from the target, a fixed literal and the message
                // time, so two messages to one target with the same time share an id.
                msgId = fSendTo + "Wb12te34am" + message.getTime();
            } else {
                msgId = message.getMsgId();
            }
            //get token
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (FirebaseReceiver.getToken() == "" & MainActivity.token[0] == "") {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    tokenHolder[0] = String.valueOf(task.getException());
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }
                                // Get new FCM registration token
                                tokenHolder[0] = task.getResult();
                            }
                        });
                // save token in db
                try {
                    AttendItDbHelper dbHelper = new AttendItDbHelper(context);
                    dbHelper.updateTokenValue(dbHelper.getWritableDatabase(), tokenHolder[0]);
                    dbHelper.close();
                } catch (Exception e) {
                    Log.e(TAG, "onNewToken " + e.toString());
                }
            } else {
                tokenHolder[0] = MainActivity.token[0];
            }
            sharedPrefs.edit().putString("tokenReserved", tokenHolder[0]).apply();
            Log.e(TAG, tokenHolder[0]);
            //processing message
            student1 = new JSONObject();
            try {
                student1.put("sender_id", "YOUR_FCM_SENDER_ID"); //sender_id
                student1.put("msg_id", msgId);                            //msgId
                student1.put("sender", fSender);                          //fSender
                student1.put("value", message.getValue());
                // Type follows the same broadcast-first order used to strip fSendTo.
                student1.put("type", IsBroadCast ? "broadcast" : IsIndividual ? "r1__" : "individual");    //receiverType
                student1.put("receiver", fSendTo);                        //fSendTo
                student1.put("time", timeString());                       //TimeString
                student1.put("token", tokenHolder[0]);                           //token
                student1.put("google", 1);
                student1.put("huawei", 0);
            } catch (JSONException e) {
                Log.e(TAG, "isOnline: " + e.toString());
            }
            Log.e(TAG, "student1: " + String.valueOf(student1));
            // These four receivers get a server reply that WebPageCall stores, so they go over
            // HTTPS instead of the socket.
            if (fSendTo.equals("registration1") | fSendTo.equals("registration4") | fSendTo.equals("newID") | fSendTo.equals("registration3")) {
                WebPageCall(serverUrl(), student1, context);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                WebSocketTask.webSocketClient.send(String.valueOf(student1));
            } else {
                WebSocketTask_Lollipop.webSocketClient.send(String.valueOf(student1));
            }
            return false;
        } else {
            Log.e(TAG, "NotOnline: " + isOnline());
        }
        // Only reached when offline, because the online branch returns before this point.
        try {
            Toast.makeText(context, "Wait for Stable Communication!",
                    Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            // If the first toast fails, a second one reports the error, and a failure there is
            // ignored.
            try {
                if (tokenHolder[0] == "") {
                    Toast.makeText(context, "Error! " + ex.getMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Error! " + tokenHolder,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception et) {
            }
        }
        return true;
    }

    /**
     * Builds "<month name> <day>, <year>_<hh:mm AM/PM>" with the day padded to two digits, so the
     * 7th becomes "07". The date part uses the device's default zone, while the time part is
     * formatted in GMT+5:00.
     */
    public static String timeString() {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat timeInStringFormat = new SimpleDateFormat("hh:mm aaa", locale);
        timeInStringFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:00"));
        String timeString = now.getDisplayName(Calendar.MONTH, Calendar.LONG, locale) + " "
                + ((now.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + now.get(Calendar.DAY_OF_MONTH)) : (now.get(Calendar.DAY_OF_MONTH)))
                + ", " + now.get(Calendar.YEAR) + "_" + timeInStringFormat.format(new Date());
        return timeString;
    }

    /**
     * Starts the subscription and returns without waiting for the task's result.
     */
    public static void subscribeTopic(String field) throws JSONException {
        FirebaseMessaging.getInstance().subscribeToTopic(field);
    }

    /**
     * Starts the unsubscription and returns without waiting for its result.
     */
    public static void unSubscribeTopic(String field) throws JSONException {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(field);
    }

    /**
     * Makes a name starting with "t" from the part before the first underscore, cut to 40
     * characters. "abc_def" gives "tabc", and "_abc" gives "t". A value without "_" is returned
     * unchanged, with no "t" added.
     */
    public static String underScoreDB(String val) {
        String fVar = "t";
        if (val.contains("_")) {
            String[] divData = val.split("_");
            if (divData[0].length() > 40) {
                fVar = fVar + divData[0].substring(0, 40);
            } else {
                fVar = fVar + divData[0];
            }
            Log.e(TAG, fVar);
        } else {
            fVar = val;
            Log.e(TAG, fVar);
        }
        return fVar;
    }
}
