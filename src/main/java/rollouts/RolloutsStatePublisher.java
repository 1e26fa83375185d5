/*
 * Passes Remote Config rollout state to subscribers. subscribe adds the subscriber to a concurrent
 * set and asks the cache client for its current container. When that task succeeds, publishState
 * maps the container to a RolloutsState and hands its delivery to the executor.
 */
package rollouts;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class RolloutsStatePublisher {
  /**
   * Backed by a ConcurrentHashMap so subscribe can be called from several threads; adding the same
   * subscriber twice keeps one entry.
   */
  private Set subscribers =
      Collections.newSetFromMap(new ConcurrentHashMap<>());
  private ConfigCacheClient rolloutsSource;
  private RolloutsStateMapper stateMapper;
  private Executor executor;
  /**
   * The executor given here runs both the task's success listener and each delivery.
   */
  public RolloutsStatePublisher(
      ConfigCacheClient rolloutsSource, RolloutsStateMapper stateMapper, Executor executor) {
    this.rolloutsSource = rolloutsSource;
    this.stateMapper = stateMapper;
    this.executor = executor;
  }
  private static void deliver(RolloutsStateSubscriber subscriber,
      RolloutsState state) {
    subscriber.onRolloutsStateChanged(state);
  }
  /**
   * Reads the snapshot from the task, not the listener argument. A null result delivers nothing,
   * and a FirebaseRemoteConfigClientException is only logged, so the subscriber stays in the set.
   */
  private void publishState(Task task,
      RolloutsStateSubscriber subscriber,
      ConfigContainer snapshot) {
    try {
      ConfigContainer snapshot2 = (ConfigContainer)task.getResult();
      if (snapshot2 != null) {
        RolloutsState state = stateMapper.toRolloutsState(snapshot2);
        // Delivery is queued on the executor again rather than run inline, after the mapping has
        // finished on the listener's thread.
        executor.execute(() -> deliver(subscriber, state));
      }
    } catch (FirebaseRemoteConfigClientException ex) {
      Log.w(
          "FirebaseRemoteConfig",
          "Exception publishing RolloutsState to subscriber."
              + " Continuing to listen for changes.",
          ex);
    }
  }
  // Registers the subscriber and publishes the current state once it has loaded.
  public void subscribe(RolloutsStateSubscriber subscriber) {
    subscribers.add(subscriber);
    Task rolloutsStateFuture = rolloutsSource.get();
    rolloutsStateFuture.addOnSuccessListener(executor,
        (OnSuccessListener<ConfigContainer>) snapshot ->
            publishState(rolloutsStateFuture, subscriber, snapshot));
  }
}
