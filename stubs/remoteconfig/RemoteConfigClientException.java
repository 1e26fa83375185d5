/*
 * Stand-in for Firebase Remote Config's client-side exception (not served here).
 */
package remoteconfig;

public class RemoteConfigClientException extends Exception {
    public RemoteConfigClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
