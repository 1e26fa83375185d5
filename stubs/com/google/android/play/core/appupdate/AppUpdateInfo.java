/*
 * Stand-in for the app store's update information: whether an update is available. Both update
 * types are allowed for an available update.
 */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return availability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
