/*
 * Stand-in for Firebase Cloud Messaging's client (the work is done by Google Play services and the
 * FCM servers, which this machine lacks). It makes one token per install and keeps it, and keeps
 * the topics the app subscribes to, both in its own shared preferences.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private final SharedPreferences store;

    private FirebaseMessaging(Context context) {
        store = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    public synchronized Task<String> getToken() {
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("token", token).commit();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopics(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopics(topic, false);
    }

    private synchronized Task<Void> changeTopics(String topic, boolean subscribe) {
        Set<String> topics = new HashSet<>(store.getStringSet("topics", new HashSet<>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        store.edit().putStringSet("topics", topics).commit();
        Log.i(TAG, (subscribe ? "subscribed to " : "unsubscribed from ") + topic);
        return Tasks.forResult(null);
    }
}
