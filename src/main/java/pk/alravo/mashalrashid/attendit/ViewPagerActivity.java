/*
 * Main screen that shows four fragment pages in a ViewPager and keeps them in step with a bottom
 * navigation bar and a side drawer. onCreate reads the stored verify value into dStr and creates a
 * WebSocket client by SDK level. settings() then wires the toolbar, drawer, pager and menus before
 * setupViewPager fills the pages. One onNavigationItemSelected serves both the bottom bar and the
 * drawer, while onPageSelected updates the bottom bar when the user swipes. A Play in-app update
 * is checked at start-up, and updatedListener stays registered only while an accepted update may
 * still be downloading.
 */
package pk.alravo.mashalrashid.attendit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import adapters.FragmentListAdapter;

import app.fragments.BroadcastFragment;
import app.fragments.NotificationsFragment;
import app.fragments.UserFragment;
import app.fragments.WebViewFragment;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import models.Message;

import org.json.JSONException;

import pk.alravo.mashalrashid.attendit.activities.AboutMeActivity;
import pk.alravo.mashalrashid.attendit.activities.HelpActivity;
import pk.alravo.mashalrashid.attendit.activities.SettingsActivity;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask;
import pk.alravo.mashalrashid.attendit.asyncTasks.WebSocketTask_Lollipop;
import pk.alravo.mashalrashid.attendit.helpers.AttendItDbHelper;
import pk.alravo.mashalrashid.attendit.helpers.MessageHelper;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;
import pk.alravo.mashalrashid.attendit.signUp.SignInSocket;

import v4.DbConstants;

public class ViewPagerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    DrawerLayout drawer;
    BottomNavigationView navigation;
    NavigationView navigationView;
    /**
     * Last checked bottom-bar item; it is null until the first page change, when item 0 is
     * unchecked instead.
     */
    MenuItem prevMenuItem;
    /**
     * Bottom-bar menu whose items 0 to 3 match pages 0 to 3; settings() sets it before the adapter
     * is attached, so page changes can read it.
     */
    public Menu myMenu;
    FragmentListAdapter adapter;
    NotificationsFragment notificationsFragment;
    UserFragment userFragment;
    BroadcastFragment broadcastFragment;
    WebViewFragment webviewFragment;
    String TAG = "ViewPagerActivity";
    /**
     * Verify value read in onCreate; it stays "" if the read fails, which makes the sync action
     * report failure.
     */
    String dStr = "";
    AppUpdateManager appUpdateManager;
    Tracker mTracker;
    Task<AppUpdateInfo> appUpdateInfoTask;
    /**
     * Only a downloaded update shows the install prompt.
     */
    InstallStateUpdatedListener updatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(@NonNull InstallState installState) {
            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                alertBox();
            }
        }
    };

    private void alertBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewPagerActivity.this, R.style.AlertDialogTheme);
        builder.setMessage("An update was downloaded.").setCancelable(true)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // completeUpdate installs the downloaded update; this prompt is shown only
                        // from updatedListener.
                        appUpdateManager.completeUpdate();
                    }
                });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        mTracker.setScreenName(id + "~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        switch (id) {
            case R.id.navigation_notifications:
                viewPager.setCurrentItem(0);
                icon_func(0);
                return true;
            case R.id.navigation_chats:
                viewPager.setCurrentItem(1);
                icon_func(1);
                return true;
            case R.id.navigation_broadcasts:
                viewPager.setCurrentItem(2);
                icon_func(2);
                return true;
            case R.id.navigation_web:
                viewPager.setCurrentItem(3);
                icon_func(3);
                return true;
        }
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        if (id == R.id.action_settings) {
            Intent settingsActivity = new Intent(ViewPagerActivity.this, SettingsActivity.class);
            settingsActivity.putExtra("stringData", dStr);
            startActivity(settingsActivity);
        } else if (id == R.id.nav_help) {
            Intent helpActivity = new Intent(ViewPagerActivity.this, HelpActivity.class);
            startActivity(helpActivity);
        } else if (id == R.id.nav_about) {
            Intent about_meActivity = new Intent(ViewPagerActivity.this, AboutMeActivity.class);
            startActivity(about_meActivity);
        } else if (id == R.id.nav_sync) {
            // The success toast shows only when dStr has at least 40 characters and sendMessage
            // returns false. Example: a 30-character dStr skips sendMessage and shows "Failed to
            // Sync!"; a 50-character one sends its first 40 characters plus the full value. A
            // JSONException is only printed, with no toast.
            try {
                if ((dStr.length() >= 40) && !MessageHelper.sendMessage(new Message(1,
                        "registration4", dStr.substring(0, 40), dStr), ViewPagerActivity.this))
                    Toast.makeText(ViewPagerActivity.this, "Requested Sync from Administration", Toast.LENGTH_LONG).show();
                else Toast.makeText(ViewPagerActivity.this, "Failed to Sync!", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_nothing) {
            Toast.makeText(ViewPagerActivity.this, "Nothing to show", Toast.LENGTH_LONG).show();
        } else if (id == R.id.nav_sign_in) {
            v4.SignInFlags.mode = 1;
            // setPackage keeps the sign-in intent inside this app's package.
            Intent signIn_socketActivity = new Intent(ViewPagerActivity.this, SignInSocket.class).setPackage("pk.alravo.mashalrashid.attendit");
            startActivity(signIn_socketActivity);
        }
        return true;
    }

    /**
     * Sets the icon of bottom-bar item id. For 0, 2 and 3 it also moves the pager there, but for 1
     * only the icon changes. An id outside 0 to 3 does nothing.
     */
    void icon_func(int id) {
        switch (id) {
            case 0:
                viewPager.setCurrentItem(0);
                myMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_notifications, null));
                break;
            case 1:
                myMenu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_chats, null));
                break;
            case 2:
                viewPager.setCurrentItem(2);
                myMenu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ic_broadcast, null));
                break;
            case 3:
                viewPager.setCurrentItem(3);
                myMenu.getItem(3).setIcon(getResources().getDrawable(R.drawable.ic_web, null));
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (prevMenuItem != null) {
            prevMenuItem.setChecked(false);
        } else {
            myMenu.getItem(0).setChecked(false);
        }

        myMenu.getItem(i).setChecked(true);
        prevMenuItem = myMenu.getItem(i);
        icon_func(i);
        mTracker.setScreenName(prevMenuItem + "~" + TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_viewpager);
        AttendItDbHelper dataBaseHelper = new AttendItDbHelper(this);
        // dStr is read before settings() so the navigation and options handlers see it; a failure
        // leaves it "" and is only logged.
        try {
            dStr = dataBaseHelper.getVerifyValue(dataBaseHelper.getReadableDatabase());
            dataBaseHelper.close();
        } catch (Exception e) {
            Log.e(TAG, "dStr " + e.toString());
        }
        try {
            // Same SDK split as MainActivity: up to O uses WebSocketTask, above it
            // WebSocketTask_Lollipop. Any checked exception from client creation is rethrown
            // unchecked, which aborts onCreate.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                WebSocketTask webSocketExample = new WebSocketTask();
                webSocketExample.createWebSocketClient(getApplicationContext());
            } else {
                WebSocketTask_Lollipop webSocketExample_lollipop = new WebSocketTask_Lollipop();
                webSocketExample_lollipop.createWebSocketClient(getApplicationContext());
            }
        } catch (CertificateException | KeyStoreException | IOException | NoSuchAlgorithmException |
                 KeyManagementException | JSONException e) {
            throw new RuntimeException(e);
        }
        settings();
    }

    /**
     * The order matters: the listeners and myMenu are in place before setupViewPager attaches the
     * adapter, and updatedListener is registered before the update query, so it is active before
     * any update flow starts.
     */
    public void settings() {

        mTracker = ((AnalyticsApplication) getApplication()).getTracker();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer; syncState sets the button to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(this);

        navigation = findViewById(R.id.nav_view1);
        navigation.bringToFront();
        navigation.setOnNavigationItemSelectedListener(this);
        myMenu = navigation.getMenu();
        setupViewPager();
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateManager.registerListener(updatedListener);
        Log.e(TAG, "ListenerAdded");
        // An available update prefers IMMEDIATE when allowed and otherwise uses FLEXIBLE,
        // reporting back under 107. With no update available, the install listener is removed at
        // once.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(@NonNull AppUpdateInfo appUpdateInfo) {
                if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    int updateType = AppUpdateType.FLEXIBLE;
                    if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        updateType = AppUpdateType.IMMEDIATE;
                    }
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, ViewPagerActivity.this, 107);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "ListenerUpdate: " + e.toString());
                    }
                } else {
                    appUpdateManager.unregisterListener(updatedListener);
                    Log.e(TAG, "ListenerRemoved");
                }
            }
        });
    }

    private void setupViewPager() {
        adapter = new FragmentListAdapter(getSupportFragmentManager());
        notificationsFragment = new NotificationsFragment();
        String query = "SELECT " + DbConstants.SETTINGS_COLUMNS[1] + " FROM tbSettings WHERE " +
                DbConstants.SETTINGS_COLUMNS[0] + "='url';";
        try {
            AttendItDbHelper db = new AttendItDbHelper(getApplicationContext());
            SQLiteDatabase store_date = db.getReadableDatabase();
            Cursor get_url = store_date.rawQuery(query, null);
            get_url.moveToFirst();
            // moveToFirst on an empty cursor leaves no row to read, so getCount guards getString;
            // with several matching rows only the first is used.
            if (get_url.getCount() != 0) {
                query = get_url.getString(0);
            } else {
                query = "";
            }
            get_url.close();
            Log.e("WebView", query);
            query = "https://" + query;
            db.close();
        } catch (Exception e) {
            Log.e("WebView", e.toString());
            query = "https://";
        }
        webviewFragment = WebViewFragment.newInstance(query);
        userFragment = new UserFragment();
        broadcastFragment = new BroadcastFragment();
        adapter.addFragment(notificationsFragment);
        adapter.addFragment(userFragment);
        adapter.addFragment(broadcastFragment);
        adapter.addFragment(webviewFragment);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                icon_func(viewPager.getCurrentItem());
            } else {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed to be recreated (rotation, the system) keeps the process.
        if (isFinishing())
            onBackPressed();
        // Reached only when onBackPressed did not end the process, for example when the pager was
        // past page 0 or the drawer was open.
        appUpdateManager.unregisterListener(updatedListener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // An accepted update (request 107, RESULT_OK) is still downloading: the install listener
        // stays and shows the install prompt once it is downloaded. Any other result removes it.
        Log.e(TAG, "ActivityResult");
        if(requestCode != 107 || resultCode != RESULT_OK) {
            appUpdateManager.unregisterListener(updatedListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings action passes dStr as "stringData", as the drawer path does; every item is
        // also handed to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent i = new Intent(ViewPagerActivity.this, SettingsActivity.class);
            i.putExtra("stringData", dStr);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
}
