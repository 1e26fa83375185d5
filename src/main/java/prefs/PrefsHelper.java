package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app keeps its preferences in the default shared preferences, which the settings screen
 * writes.
 */
public final class PrefsHelper {
    private PrefsHelper() {
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getDefaultPreferences(context);
    }
}
