/*
 * Launcher screen that decides where the user goes next. onCreate fetches the Firebase messaging
 * token and stores it through AttendItDbHelper. settings() then binds views, analytics and
 * preferences before resumeFlow() uses them. resumeFlow checks Play Services, then the stored
 * verify value: a non-empty value opens ViewPagerActivity; otherwise an immediate Play update is
 * offered and SignInSocket is opened with v4.SignInFlags.mode set to 1. Afterwards TLS contexts
 * are prepared and a WebSocket service chosen by SDK level is bound or started, while the update
 * flow reports back through onActivityResult under request code 107.
 */
package pk.alravo.mashalrashid.attendit;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask_Lollipop;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;
import pk.alravo.mashalrashid.attendit.signUp.SignInSocket;

public class MainActivity extends AppCompatActivity {
    /**
     * One-element array, so the token callback can write into a static final field; it holds ""
     * until the token fetch succeeds, and any class can read it from here.
     */
    public static final String[] token = {""};
    String TAG = "MainActivity";
    Tracker mTracker;
    ProgressBar mRegistrationProgress;
    TextView mInformation;
    SharedPreferences sharedPrefs;
    /**
     * Verify value read by checkDataBase; it stays "" when the read fails.
     */
    String dStr = "";
    /**
     * Built with this activity as context at field initialization, before onCreate runs;
     * checkDataBase closes it after each use, on both the success and the error path.
     */
    AttendItDbHelper dataBaseHelper = new AttendItDbHelper(this);
    AppUpdateManager appUpdateManager;
    /**
     * Request code for the Play Services error dialog; onActivityResult only handles 107, so a
     * result under this code is ignored.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Registered at field initialization because the Activity Result API requires registration
     * before the activity is started; NotificationPermission launches it.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                /**
                 * Needs to handle {isGranted} to be true or false
                 */
            });

    /**
     * Returns true only when the verify value read from the database is non-empty. An
     * SQLiteException is logged, two preference entries are cleared, the helper is closed and
     * false is returned, so resumeFlow treats an unreadable database like an empty value and sends
     * the user to sign-in.
     */
    private boolean checkDataBase() {
        try {
            dStr = dataBaseHelper.getVerifyValue(dataBaseHelper.getReadableDatabase());
            dataBaseHelper.close();
            if(!dStr.isEmpty()) return true;
        } catch (SQLiteException e) {
            Log.e("CheckDB 1", e.toString());
            // Both preference entries are reset to "" when the database cannot be read; the first
            // key is used exactly as written.
            sharedPrefs.edit().putString("SELECT * FROM tbContentNt", "").apply();
            sharedPrefs.edit().putString("stringData", "").apply();
            dataBaseHelper.close();
        }
        Log.e("CheckDB 2", dStr);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The token arrives asynchronously, so the rest of onCreate runs before it; on failure
        // only a warning is logged and token[0] keeps its earlier value.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                token[0] = task.getResult();
                try{
                    // A fresh helper on the application context writes the token, independent of
                    // this activity's field helper; any exception during the write is only logged.
                    AttendItDbHelper tokenDbHelper = new AttendItDbHelper(getApplicationContext());
                    tokenDbHelper.updateTokenValue(tokenDbHelper.getWritableDatabase(), token[0]);
                    tokenDbHelper.close();
                }catch (Exception e) {
                    Log.e(TAG, "onNewToken " + e.toString());
                }
            }
        });
        // settings() must run first: resumeFlow hides the progress and information views it binds,
        // and checkDataBase writes to the preferences it loads.
        settings();
        resumeFlow();
        // Installs the security provider and initializes the TLS contexts
        try {
            // Updates the security provider through Play Services; it throws when Play Services is
            // missing or needs repair, and then the TLS setup below is skipped, but the service
            // start after the catch still runs.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            // Null arguments to init select the default key managers, trust managers and random
            // source; the engines created here are not kept.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();

            SSLContext sslContext_v1 = SSLContext.getInstance("TLSv1");
            sslContext_v1.init(null, null, null);
            sslContext_v1.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException
                 | KeyManagementException e) {
            e.printStackTrace();
        }
        Intent intent;
        // This check picks the class, and the next check picks how it is run. Worked cases: SDK 24
        // starts WebSocketTask, SDK 26 binds WebSocketTask because both checks include O, and SDK
        // 30 binds WebSocketTask_Lollipop.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            intent = new Intent(MainActivity.this, WebSocketTask.class);
        } else {
            intent = new Intent(MainActivity.this, WebSocketTask_Lollipop.class);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // BIND_AUTO_CREATE creates the service if it is not running; both connection callbacks
            // are empty, so the binder is never used here.
            bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);
        } else {
            startService(intent);
        }
    }

    /**
     * Nothing is started when Play Services is unavailable, because checkPlayServices shows a
     * dialog instead. The notification check at the end runs in every case.
     */
    private void resumeFlow() {
        if (checkPlayServices()) {
            mRegistrationProgress.setVisibility(View.GONE);
            mInformation.setVisibility(View.GONE);
            if (checkDataBase()) {
                startActivity(new Intent(MainActivity.this, ViewPagerActivity.class));
            } else {
                // The update query is asynchronous, and SignInSocket is started right after it
                // without waiting for its answer.
                appUpdateManager = AppUpdateManagerFactory.create(this);
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                    // Only an available update that allows the IMMEDIATE type starts a flow; its
                    // result returns to onActivityResult under 107.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                Log.e(TAG, "Updating...");
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 107);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e(TAG, "ListenerUpdate: " + e.toString());
                            }
                        }
                    }
                });
                v4.SignInFlags.mode = 1;
                startActivity(new Intent(MainActivity.this, SignInSocket.class));
            }
        }
        // areNotificationsEnabled exists from API 24, but NotificationPermission only asks on API
        // 33 and above, so on 24 to 32 a disabled state leads to no request.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.areNotificationsEnabled()) {
                NotificationPermission();
            }
        }
    }

    public void NotificationPermission() {
        //ask for permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services dialog; any other error shows a dialog whose OK button finishes this activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                builder.setMessage("This device is not supported.").setCancelable(true)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                MainActivity.this.finish();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 107) {
            if (resultCode == RESULT_OK) {
                alertBox();
            } else if(resultCode != RESULT_OK) {
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.O){
                    WebSocketTask.webSocketClient.send("Update flow failed! Result code: " + resultCode);
                } else {
                    WebSocketTask_Lollipop.webSocketClient.send("Update flow failed! Result code: " + resultCode);
                }
            }
        }
    }

    /**
     * Reached only through request 107, which only resumeFlow's update branch starts, so
     * appUpdateManager has been created by then. Install completes the update and then opens
     * SignInSocket with mode 1, as the unverified path does.
     */
    private void alertBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
        builder.setMessage("An update was downloaded.").setCancelable(true)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        appUpdateManager.completeUpdate();
                        v4.SignInFlags.mode = 1;
                        startActivity(new Intent(MainActivity.this, SignInSocket.class));
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    public void settings() {
        // The application object must be an AnalyticsApplication; the event's action is this
        // screen's TAG.
        mTracker = ((AnalyticsApplication) getApplication()).getTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(TAG)
                .build());
        mRegistrationProgress = (ProgressBar) findViewById(R.id.registrationProgressBar);
        mInformation = (TextView) findViewById(R.id.information);
        mRegistrationProgress.bringToFront();
        mInformation.bringToFront();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Ends this activity instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
