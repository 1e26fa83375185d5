/*
 * Walks the rollout metadata array and, inside each rollout, its affectedParameterKeys array; for
 * example, two rollouts with one and two keys give three assignments. A missing field or a value
 * of the wrong JSON type stops the whole mapping with a FirebaseRemoteConfigClientException
 * instead of skipping that rollout.
 */
package rollouts;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutAssignment;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a config snapshot into the rollouts state: one assignment for each parameter a rollout
 * touches, with the parameter's current value ("" when it has none) and the template version.
 */
public class RolloutsStateMapper {
  public RolloutsState toRolloutsState(ConfigContainer snapshot) throws FirebaseRemoteConfigClientException {
    // A HashSet drops assignments that compare equal, so a key repeated inside one rollout is not
    // added twice.
    Set<RolloutAssignment> assignments = new HashSet<>();
    try {
      JSONArray rollouts = snapshot.getRolloutMetadata();
      for (int i = 0; i < rollouts.length(); i++) {
        JSONObject rollout = rollouts.getJSONObject(i);
        JSONArray keys = rollout.getJSONArray("affectedParameterKeys");
        for (int k = 0; k < keys.length(); k++) {
          String key = keys.getString(k);
          // The rollout id, the variant id and the template version are the same for every key of
          // one rollout; only the parameter key and its value differ.
          assignments.add(RolloutAssignment.builder()
              .setRolloutId(rollout.getString("rolloutId"))
              .setVariantId(rollout.getString("variantId"))
              .setParameterKey(key)
              .setParameterValue(snapshot.getConfigs().optString(key, ""))
              .setTemplateVersion(snapshot.getTemplateVersionNumber())
              .build());
        }
      }
    } catch (JSONException e) {
      throw new FirebaseRemoteConfigClientException("Exception parsing rollouts metadata to create RolloutsState.", e);
    }
    // When the metadata array is empty, the result is a state with no assignments rather than an
    // error.
    return RolloutsState.create(assignments);
  }
}
