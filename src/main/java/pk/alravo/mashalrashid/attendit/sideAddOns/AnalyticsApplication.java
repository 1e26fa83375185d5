/*
 * Keeps one analytics tracker for the whole process: onCreate fetches the GoogleAnalytics
 * instance, and getTracker builds the tracker from R.xml.global_tracker on first use and returns
 * that same one afterwards.
 */
package pk.alravo.mashalrashid.attendit.sideAddOns;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import pk.alravo.mashalrashid.attendit.R;

public class AnalyticsApplication extends Application {

    private static Tracker tracker;
    private static GoogleAnalytics analyticsHelper;

    /**
     * Needs onCreate to have set analyticsHelper first; synchronized so concurrent first calls
     * build only one tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            // resource id of the tracker configuration
            tracker = analyticsHelper.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analyticsHelper = GoogleAnalytics.getInstance(this);
    }
}
