/*
 * Stand-in for the app store's in-app update manager. The store is not here, so it answers that no
 * update is available; only a test's own call to setUpdateAvailable makes one available. A started
 * update flow downloads at once and tells the registered listeners.
 */
package appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;

import installs.InstallListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateManager {
    private static volatile boolean updateAvailable = false;
    private final List<InstallListener<InstallState>> listeners = new CopyOnWriteArrayList<>();

    UpdateManager() {
    }

    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    public Task<UpdateInfo> getUpdateInfo() {
        return Tasks.forResult(new UpdateInfo(updateAvailable ? UpdateInfo.UPDATE_AVAILABLE : UpdateInfo.UPDATE_NOT_AVAILABLE));
    }

    public boolean startUpdateFlow(UpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (info.availability() != UpdateInfo.UPDATE_AVAILABLE) {
            return false;
        }
        for (InstallListener<InstallState> listener : listeners) {
            listener.onStateUpdate(new InstallState(InstallState.DOWNLOADED));
        }
        return true;
    }

    public void completeUpdate() {
        updateAvailable = false;
    }

    public void registerListener(InstallListener<InstallState> listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallListener<InstallState> listener) {
        listeners.remove(listener);
    }
}
