package pk.alravo.mashalrashid.attendit.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import i1.h_2;
import i1.k_2;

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
    public void settings() {
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.s(true);
        }
        // Obtain the shared Tracker instance
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        k_2 mTracker = application.getTracker();
        mTracker.u(TAG);
        mTracker.p(new h_2().a());

    }
}
