/*
 * Stand-in for the app store's update manager factory.
 */
package appupdate;

import android.content.Context;

public final class UpdateManagerFactory {
    private UpdateManagerFactory() {
    }

    public static UpdateManager create(Context context) {
        return new UpdateManager();
    }
}
