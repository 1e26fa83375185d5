/*
 * Handles Firebase Cloud Messaging events for the app. It stores a refreshed token and announces
 * it over a web socket, routes incoming data messages by their "receiver" field, and records send
 * outcomes as status codes on stored chat messages. onMessageReceived applies control messages
 * (topic changes, delivery acks, registration steps) straight to the database. It passes
 * everything else to performTask, which stores the message, builds the notification text and calls
 * sendNotification. The fields mReceiver, tSender and notify_message are set in onMessageReceived
 * and read by those two methods, so they must run after it for the same message.
 */
package pk.alravo.mashalrashid.attendit.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import pk.alravo.mashalrashid.attendit.MainActivity;
import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.activities.ChatActivity;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask_Lollipop;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;

import v4.DbConstants;

import models.Message;

public class FirebaseReceiver extends FirebaseMessagingService {
    String TAG="FireMessaging";
    /**
     * mReceiver holds the "receiver" value and tSender the "sender" value of the message being
     * handled; performTask and sendNotification read these fields rather than receiving them as
     * arguments.
     */
    String mReceiver,tSender;
    /**
     * True only when the message "type" is "broadcast"; it selects the broadcast table, the
     * "Title: text" notification form and a notification that opens MainActivity alone.
     */
    boolean notify_message;
    /**
     * Static so getReservedToken can assign it without a service instance; performTask and
     * sendNotification use whatever value onMessageReceived last stored here.
     */
    static SharedPreferences sharedPrefs;
    public static String getToken(){
        return "";
    }
    @Override
    public void onNewToken(String token) {
        Log.e(TAG,token);

        // The token is saved under "tokenReserved" before any network work, so getReservedToken
        // and the registration1 case can read it even when announcing it fails.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sharedPrefs.edit().putString("tokenReserved",token).apply();
        try {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; either can be null
            // on a device without that transport, hence the null checks.
            NetworkInfo mobile = cm.getNetworkInfo(0), wifi = cm.getNetworkInfo(1);
            // If neither transport is connected but one reports DISCONNECTED, only a toast
            // appears; with both null or in other states nothing is shown.
            if((mobile != null && mobile.getState()== NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState()== NetworkInfo.State.CONNECTED)){
                // API levels up to and including O use WebSocketTask, later ones
                // WebSocketTask_Lollipop; the client is created before sendMessage announces the
                // token as a "newID" message.
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.O)
                    new WebSocketTask().createWebSocketClient(getApplicationContext());
                else
                    new WebSocketTask_Lollipop().createWebSocketClient(getApplicationContext());
                MessageHelper.sendMessage(new Message(1,"newID",token),getApplicationContext());
            }
            else if((mobile != null && mobile.getState()== NetworkInfo.State.DISCONNECTED)  || (wifi != null && wifi.getState()== NetworkInfo.State.DISCONNECTED))
                Toast.makeText(getApplicationContext(),"Not Online!",Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CertificateException | KeyStoreException | IOException | NoSuchAlgorithmException |
                 KeyManagementException e) {
            // A JSON failure is only printed, but certificate, key store, I/O and TLS setup
            // failures are rethrown unchecked, which ends onNewToken before the database update
            // below.
            throw new RuntimeException(e);
        }
        // Kept in its own try so a database failure is only logged and leaves the preference write
        // intact.
        try {
            AttendItDbHelper myDB = new AttendItDbHelper(getApplicationContext());
            SQLiteDatabase db = myDB.getWritableDatabase();
            myDB.updateTokenValue(db, token);
            myDB.close();
        } catch (Exception e) {
            Log.e(TAG, "onNewToken " + e.toString());
        }
    }
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.e(TAG, "onDeletedMessages");
    }
    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
        Log.e(TAG, "onMessageSent: " + s);
        // Status 1 marks the stored message named by s as sent; onSendError writes -1 and an
        // "r2__" message writes -2 through the same method.
        message_sending_status(1,s);
    }
    @Override
    public void onSendError(@NonNull String s, @NonNull Exception e) {
        super.onSendError(s, e);
        Log.e(TAG, "onSendError " + e);
        message_sending_status(-1,s);
    }
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        super.onMessageReceived(message);
        Log.e(TAG,"CheckMyID: "+sharedPrefs.getString("tokenReserved",""));
        message.getData();
        // A message without "receiver" is ignored after logging.
        mReceiver = message.getData().get("receiver");
        if(mReceiver!=null)
        switch (mReceiver){
            case "topic4":
                String t4=message.getData().get("value");
                Log.e(TAG,"topic4 "+t4);
                try {
                    // A value starting with "unsub" unsubscribes from the remainder, anything else
                    // subscribes after removing "sub"; for example "unsubnews" leaves "news".
                    // replace removes every occurrence, not just the prefix.
                    if(t4.indexOf("unsub")==0)
                        MessageHelper.unSubscribeTopic(t4.replace("unsub",""));
                    else
                        MessageHelper.subscribeTopic(t4.replace("sub",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "r2__":
                // The s_id names a locally stored message whose status becomes -2.
                String s_id=message.getData().get("s_id");
                Log.e(mReceiver,s_id!=null?s_id:"null");
                message_sending_status(-2,s_id);
                break;
            case"registration1":
                String t1=message.getData().get("value");

                String verifyCode = "";
                // A code is taken only from values longer than 40 characters that contain ")":
                // characters from index 6 through the first ")" inclusive, so "abcdef(1234)..."
                // gives "(1234)". Otherwise verifyCode stays empty.
                if (t1 != null && t1.length() > 40) {
                    if (t1.contains(")"))
                        verifyCode = t1.substring(6, t1.indexOf(")") + 1);
                }
                Log.e(TAG,"t1 "+t1);
                //INSERT Verification CODE into DB
                try {
                    Context context = getApplicationContext();
                    AttendItDbHelper myDB = new AttendItDbHelper(context);
                    SQLiteDatabase db = myDB.getWritableDatabase();
                    String[] columns=DbConstants.SETTINGS_COLUMNS;
                    // Each pair becomes one tbSettings row with the key in columns[0] and the
                    // value in columns[1]; the table is cleared first, so these four rows are its
                    // only contents.
                    String[][] settings = {{"phNo", sharedPrefs.getString("SELECT * FROM tbContentNt", "")},
                            {"token", sharedPrefs.getString("tokenReserved", "")},
                            {"verify", verifyCode},
                            {"url", message.getData().get("str")}};
                    myDB.clearTable(db, "tbSettings", "");
                    for (String[] setting : settings)
                        db.execSQL("INSERT INTO tbSettings(" + columns[0] + "," + columns[1] + ") VALUES (?,?);", setting);

                    myDB.close();
                }catch (Exception e){
                    Log.e("SignUpSuccess",e.toString());
                }
                break;
            case"registration2":
                    Log.e(TAG, "registration2");
                break;
            case "registration3":
                String t3=message.getData().get("value");
                try {
                    Log.e(TAG, "t3 " + t3);
                    Context context = getApplicationContext();
                    AttendItDbHelper myDB = new AttendItDbHelper(context);
                    SQLiteDatabase db = myDB.getWritableDatabase();
                    myDB.clearTable(db,"tbBroadcast","");
                    // The limit -1 keeps trailing empty entries, so "a@b@" inserts three bList
                    // rows: "a", "b" and "". A null value throws inside the try and is only
                    // logged.
                    for (String entry : t3.split("@", -1))
                        myDB.insertRow(db, "tbBroadcast", "bList", entry);
                    myDB.close();
                }catch (Exception e){
                    Log.e(TAG,"t3 "+e.toString());
                }

                // Sent even when the database work failed; the explicit package limits delivery to
                // this app.
                Intent intent=new Intent("chatMessageUpdated");
                intent.setPackage("pk.alravo.mashalrashid.attendit");
                getApplicationContext().sendBroadcast(intent);
                break;
            case "registration4":
                String reg4=message.getData().get("value");
                try {
                    Log.e(TAG, "registration4 " + reg4);
                    Context context = getApplicationContext();
                    AttendItDbHelper myDB = new AttendItDbHelper(context);
                    SQLiteDatabase db = myDB.getWritableDatabase();
                    String[] columns=DbConstants.SETTINGS_COLUMNS;
                    myDB.updateStringColumn(db,"tbSettings",columns[1],reg4,3);
                    myDB.close();
                }catch (Exception e){
                    Log.e(TAG,"registration4 "+e.toString());
                }
                break;
            default:
                Log.e(TAG,"switch-default "+ mReceiver);
                tSender=message.getData().get("sender");
                // A sender that is missing or the literal text "null" drops the message.
                if(tSender!=null && !tSender.equals("null")) {
                    // msgIDs[0] is the receiver up to its first underscore. If that is shorter
                    // than 40 characters the ack goes to the sender, otherwise to the whole
                    // receiver; "class_7" gives "class", so the sender gets it.
                    String[] msgIDs=mReceiver.split("_");
                    Log.e(TAG, msgIDs[0]+" --- "+tSender);
                    // The "r1__" ack is sent only when s_id is present; the message is stored and
                    // notified either way.
                    if(message.getData().get("s_id")!=null)
                    try {
                        //VERY IMP for Delivered Notification: Acknowledging the Receiver with R1__
                        MessageHelper.sendMessage(new Message(message.getData().get("s_id"), "r1__",
                                msgIDs[0].length()<40 ? tSender : mReceiver),getApplicationContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // notify_message must be set before performTask, which reads the field instead
                    // of taking it as an argument.
                    if (message.getData().get("type") != null) {
                        String type=message.getData().get("type");
                        notify_message = type!=null&& type.equals("broadcast");
                    }
                    else
                        notify_message = false;

                    performTask(message);
                }
                break;
        }
    }

    private void performTask(RemoteMessage message) {
        String notify="";
        // Receivers matching one of these three names skip the per-chat table below; the check is
        // on mReceiver, not on the sender.
        List<String> trustedSenders=Arrays.asList("ME","ACME STUDIO","sysadmin");
        try {
            AttendItDbHelper myDB = new AttendItDbHelper(getApplicationContext());
            SQLiteDatabase db = myDB.getWritableDatabase();
            if(notify_message) {
                String[] columns=DbConstants.CONTENT_COLUMNS;
                // Broadcast rows store receiver, sender, text, a literal 0 and time; afterwards
                // "remoteDataReceived" tells listeners to reload.
                myDB.insertRowWithArgs(db, "tbContentNt", columns[0]+","+columns[1]+","+columns[2]+","+columns[3]+","+columns[4],
                        "?,?,?,0,?", mReceiver, tSender,
                        message.getData().get("value"), message.getData().get("time"));
                notify = MessageHelper.myTitle(tSender) + ": "+ message.getData().get("value");
                Intent intent=new Intent("remoteDataReceived");
                intent.setPackage("pk.alravo.mashalrashid.attendit");
                getApplicationContext().sendBroadcast(intent);
            }
            else
                notify = message.getData().get("value");
            if(!trustedSenders.contains(mReceiver)) {
                // The per-chat table is named by underScoreDB from mReceiver and created with four
                // columns. Its row gets a literal 'null', the text, status 0 and the time;
                // columns[2] is the status that message_sending_status later updates.
                String sqlCreate = MessageHelper.underScoreDB(mReceiver);
                String[] columns=DbConstants.MESSAGE_COLUMNS;
                myDB.createTable(db, sqlCreate, columns[0]+" TEXT"+","+columns[1]+" TEXT"+","+columns[2]+" INTEGER"+","+columns[3]+" TEXT");
                myDB.insertRowWithArgs(db, MessageHelper.underScoreDB(mReceiver),
                        columns[0]+","+columns[1]+","+columns[2]+","+columns[3] ,"'null',?,0,?",message.getData().get("value"),message.getData().get("time"));
                // For direct messages "chatMessageUpdated" is broadcast only when addUserIfAbsent
                // returns false.
                if(!notify_message)
                    if(!myDB.addUserIfAbsent(db, mReceiver))
                    {
                        Intent intent=new Intent("chatMessageUpdated");
                        intent.setPackage("pk.alravo.mashalrashid.attendit");
                        getApplicationContext().sendBroadcast(intent);
                    }
            }
            db.close();
            myDB.close();
        } catch (Exception e) {
            Log.e("ReadFirebase", e.toString());
        }
        // Outside the try, so the notification and the "chatMessageReceived" broadcast still
        // happen after a database failure; the preference defaults to true when unset.
        if(sharedPrefs.getBoolean(getResources().getString(R.string.isChecked_Notification),true))
        sendNotification(notify,mReceiver);
        Intent intent=new Intent("chatMessageReceived");
        intent.setPackage("pk.alravo.mashalrashid.attendit");
        getApplicationContext().sendBroadcast(intent);
    }

    private void sendNotification(String notify,String receiver) {
        String CHANNEL_ID_for_P_8=getResources().getString(R.string.notificationChannel);
        NotificationManager mNotificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
            boolean areNotificationsEnabled=mNotificationManager.areNotificationsEnabled();
            Log.e("Fire_sendNotification",String.valueOf(areNotificationsEnabled));
        }
        PendingIntent contentIntent;

        // {0} gives no vibration; when enabled, {0,500,500} starts at once, vibrates 500 ms and
        // pauses 500 ms.
        long[] vib={0};
        Uri soundUri=Uri.parse(sharedPrefs.getString(getResources().getString(R.string.key_Sound),""));

        if (sharedPrefs.getBoolean(getResources().getString(R.string.isChecked_key_Vibration),true) )
        {
            vib= new long[]{0 , 500, 500};
        }
        // Runs on every notification on API 26 and later; creating a channel whose ID already
        // exists does not reset its importance, and there the channel settings govern sound and
        // vibration rather than the builder's.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = "Settings";
            String description = "Channel description";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_for_P_8, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        if(notify_message) {
            // A broadcast tap opens MainActivity only; FLAG_ONE_SHOT lets the PendingIntent be
            // used once.
            contentIntent= PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            final Intent[] intents={new Intent(this, MainActivity.class),new Intent(this,ChatActivity.class)};
            // MainActivity is started first so the chat opens on top of it
                intents[1].putExtra("stringData",receiver);
                intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent = PendingIntent.getActivities(this,
                        107, intents, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder nb= new NotificationCompat.Builder(this,CHANNEL_ID_for_P_8);

        nb.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_se)
                .setContentTitle(MessageHelper.myTitle(receiver))
                .setContentText(notify)
                .setSound(soundUri)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setVibrate(vib)
                .setLights(getResources().getColor(R.color.colorPrimary),3000,3000)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notify))
                .setColorized(true);

        // The fixed ID 1 makes each new notification replace the previous one instead of stacking.
        mNotificationManager.notify(1,nb.build());
    }
    public void message_sending_status(int status,String s_id){
        // s_id holds the chat name and the message time, joined by a fixed separator
        try {
            // sID[0] names the chat table and sID[1] is parsed as the row number. For example
            // "classAWb12te34am17" updates row 17 of the table built from "classA". A null s_id or
            // a missing separator throws here, so the error is logged and no broadcast is sent.
            String[] sID=s_id.split("Wb12te34am");
            AttendItDbHelper myDB = new AttendItDbHelper(this);
            SQLiteDatabase db = myDB.getWritableDatabase();
            String[] columns=DbConstants.MESSAGE_COLUMNS;
            myDB.updateIntColumn(db, MessageHelper.underScoreDB(sID[0]),columns[2], status, Integer.parseInt(sID[1]));
            myDB.close();

            Intent intent=new Intent("chatMessageReceived");
            intent.setPackage("pk.alravo.mashalrashid.attendit");
            getApplicationContext().sendBroadcast(intent);
        }catch (Exception e){
            Log.e(TAG,"MsgStatus "+e.toString());
        }
    }
    /**
     * Also replaces the shared static sharedPrefs as a side effect; returns "" when no token was
     * stored.
     */
    public static String getReservedToken(Context context){
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString("tokenReserved","");
    }
}
