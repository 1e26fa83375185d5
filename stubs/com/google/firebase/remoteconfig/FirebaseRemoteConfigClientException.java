/*
 * Stand-in for Firebase Remote Config's client-side exception (not served here).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigClientException extends Exception {
    public FirebaseRemoteConfigClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
