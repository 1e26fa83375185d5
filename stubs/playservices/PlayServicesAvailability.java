/*
 * Stand-in for the Play services availability check: the services are reported present.
 */
package playservices;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class PlayServicesAvailability {
    private static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    public static PlayServicesAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 means the services are present and usable. */
    public int getStatus(Context context) {
        return 0;
    }

    public boolean isResolvable(int status) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int status, int requestCode) {
        return new Dialog(activity);
    }
}
