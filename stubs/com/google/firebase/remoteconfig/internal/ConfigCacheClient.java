/*
 * Stand-in for Firebase Remote Config's cache of config snapshots (not served here): it keeps the
 * last snapshot put in memory.
 */
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigCacheClient {
    private ConfigContainer container;

    public synchronized Task<ConfigContainer> put(ConfigContainer container) {
        this.container = container;
        return Tasks.forResult(container);
    }

    public synchronized Task<ConfigContainer> get() {
        return Tasks.forResult(container);
    }
}
