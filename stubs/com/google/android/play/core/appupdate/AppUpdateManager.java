/*
 * Stand-in for the app store's in-app update manager. The store is not here, so it answers that no
 * update is available; only a test's own call to setUpdateAvailable makes one available. A started
 * update flow downloads at once and tells the registered listeners.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {
    private static volatile boolean updateAvailable = false;
    private final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    AppUpdateManager() {
    }

    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(updateAvailable ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            return false;
        }
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(new InstallState(InstallStatus.DOWNLOADED));
        }
        return true;
    }

    public void completeUpdate() {
        updateAvailable = false;
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }
}
