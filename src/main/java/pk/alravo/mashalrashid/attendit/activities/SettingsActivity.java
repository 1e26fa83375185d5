/*
 * Hosts the notification settings in one NotificationPreferenceFragment placed over the activity
 * content. onCreate records a screen view, keeps the stringData extra in a static field and
 * commits the fragment. The fragment loads pref_general, stores its SharedPreferences in a static
 * field and hooks up listeners. summaryUpdater keeps the date and sound summaries in step with
 * their values, and bindPreferenceSummaryToValue runs it once at start. Extra-large screens get
 * the multi-pane layout.
 */
package pk.alravo.mashalrashid.attendit.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pk.alravo.mashalrashid.attendit.R;
import pk.alravo.mashalrashid.attendit.sideAddOns.AnalyticsApplication;

import preferences.AppCompatPreferenceActivity;

// a settings activity for notifications - goes to notification fragment
public class SettingsActivity extends AppCompatPreferenceActivity {


    /**
     * Static fields outlive the activity instance, so extraData keeps the last non-null stringData
     * extra across later launches.
     */
    static String extraData, TAG = "SettingsActivity";
    public static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.
            OnPreferenceChangeListener() {

        // Sets each preference's summary from its new value and returns true so the change is
        // saved.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();


            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // A list preference shows its entry label rather than the stored value;
                // findIndexOfValue gives -1 for an unknown value, which clears the summary.
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index]
                        : null);

            } else if (preference instanceof RingtonePreference) {
                // An empty ringtone value shows the silent text. A URI that RingtoneManager cannot
                // resolve clears the summary; otherwise the ringtone's title is shown.
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {

                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            } else {
                // Any other preference shows the raw value string.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };
    static SharedPreferences sharedPreferences;

    /**
     * Hooks up summaryUpdater and calls it at once with the stored string, or '' when unset, so
     * the summary is correct before any change. The read uses getString, so only string-valued
     * preferences fit here.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryUpdater);
        summaryUpdater.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }
    private static boolean isXLargeTablet(Context context) {
        // Masks the size bits of screenLayout and compares them with the extra-large size
        // constant.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        // Obtain the shared Tracker instance
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        // Checked first, so a launch without the extra keeps the previous value.
        if (getIntent().getStringExtra("stringData")!=null)
            extraData = getIntent().getStringExtra("stringData");

        // Replacing android.R.id.content puts the fragment in place of the whole activity content.
        getFragmentManager().beginTransaction().
                replace(android.R.id.content, new
                        NotificationPreferenceFragment()).commit();
    }
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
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
    @SuppressLint("ValidFragment")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            // Stored in the static field so other code can read these preferences once the
            // fragment has been created.
            sharedPreferences = getPreferenceManager().getSharedPreferences();
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.
                    pref_dateNo)));
            bindPreferenceSummaryToValue(findPreference(getResources().getString(R.string.key_Sound)));

            // setChecked already applies and saves the new state, so the returned value only
            // decides whether the framework applies it again; turning the switch off still takes
            // effect.
            final SwitchPreference switchPreference
                        = (SwitchPreference)
                        findPreference(getResources().getString(R.string.pref_notifications));

                switchPreference.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {

                        switchPreference.setChecked((Boolean)newValue);
                        return (Boolean) newValue ;
                    }
                }
            );
            // The user notifications switch follows the same pattern as the switch above.
            final SwitchPreference userP
                    = (SwitchPreference)
                    findPreference( getResources().getString(R.string.pref_userNotif));

            userP.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {

                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            userP.setChecked((Boolean)newValue);
                            return (Boolean) newValue ;
                        }
                    }
            );

        }
    }

}
