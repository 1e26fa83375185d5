/*
 * Stand-in for the analytics service: its API is not served here. It hands out trackers that log
 * each hit.
 */
package analytics;

import android.content.Context;

public class Analytics {
    private final Context context;

    private Analytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Analytics getInstance(Context context) {
        return new Analytics(context);
    }

    /**
     * The configuration is an XML resource; the tracker is named after it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
