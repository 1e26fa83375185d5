/*
 * Stand-in for the analytics tracker: each hit is logged under the tag "Tracker" with the current
 * screen name, instead of being sent to the analytics servers.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;
    private String screenName;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", name + " screen=" + screenName + " " + hit);
    }
}
