/*
 * Stand-in for the Play services security provider installer: the JVM's own providers stay, so
 * install does nothing.
 */
package providers;

import android.content.Context;

import playservices.ProviderInstallException;
import playservices.ProviderUpdateException;

public final class SecurityProviderInstaller {
    private SecurityProviderInstaller() {
    }

    public static void install(Context context) throws ProviderUpdateException, ProviderInstallException {
    }
}
