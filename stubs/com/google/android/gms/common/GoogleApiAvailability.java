/*
 * Stand-in for the Play services availability check: the services are reported present.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 means the services are present and usable. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public boolean isUserResolvableError(int status) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int status, int requestCode) {
        return new Dialog(activity);
    }
}
