/*
 * Stand-in for the app store's install state listener.
 */
package installs;

public interface InstallListener<T> {
    void onStateUpdate(T state);
}
