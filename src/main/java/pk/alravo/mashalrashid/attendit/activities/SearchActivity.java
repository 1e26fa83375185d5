/*
 * Opens the info_layout screen with an Up button in the action bar and sends one analytics screen
 * view tagged SearchActivity; nothing here fills the layout.
 */
package pk.alravo.mashalrashid.attendit.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;

public class SearchActivity extends AppCompatActivity {
    String TAG = "SearchActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);
        settings();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // This ID represents the Home or Up button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Enables Up only when an action bar exists, then reports the screen view through the tracker
     * held by the application class.
     */
    public void settings() {
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // Obtain the shared Tracker instance
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
