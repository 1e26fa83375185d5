/*
 * Checks three library helpers in isolation. The first is a rollouts publisher that turns a cached
 * config container into rollout assignments and delivers them through an injected executor. The
 * others are a comparator for sign-in scopes and a helper that builds data store file paths. Both
 * rollout tests share publish(), which captures queued tasks instead of running them and then
 * drains them, so delivery happens only when the test decides.
 */
package pk.alravo.mashalrashid.attendit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.Scope;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutAssignment;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import datastore.DataStoreFiles;
import rollouts.RolloutsStateMapper;
import rollouts.RolloutsStatePublisher;
import signin.ScopeComparator;

public class LibraryTest extends AppTest {
    /**
     * Runs the publisher end to end and returns what the single subscriber received; an empty list
     * means nothing was delivered.
     */
    private static List<RolloutsState> publish(JSONArray rollouts) throws Exception {
        ConfigCacheClient source = new ConfigCacheClient();
        // The container holds one parameter, color=blue, and template version 7, and that version
        // appears again in every assignment.
        source.put(new ConfigContainer(new JSONObject().put("color", "blue"), rollouts, 7));
        List<Runnable> queued = new ArrayList<>();
        List<RolloutsState> states = new ArrayList<>();
        // The executor is queued::add, so subscribing only enqueues work and nothing reaches
        // states until the loop below runs the tasks.
        new RolloutsStatePublisher(source, new RolloutsStateMapper(), queued::add).subscribe(states::add);
        // Taking from the front in a loop keeps first-in order and also runs any task that an
        // earlier task queued.
        while (!queued.isEmpty()) {
            queued.remove(0).run();
        }
        return states;
    }

    @Test
    public void subscribersGetTheRolloutsStateOnTheExecutor() throws Exception {
        // A single rollout that names two parameter keys should expand into one assignment per
        // key.
        JSONObject rollout = new JSONObject().put("rolloutId", "r1").put("variantId", "v2")
                .put("affectedParameterKeys", new JSONArray().put("color").put("size"));
        List<RolloutsState> states = publish(new JSONArray().put(rollout));
        assertEquals(1, states.size());
        List<String> assignments = new ArrayList<>();
        for (RolloutAssignment assignment : states.get(0).getRolloutAssignments()) {
            assignments.add(assignment.getRolloutId() + "/" + assignment.getVariantId() + "/" + assignment.getParameterKey()
                    + "=" + assignment.getParameterValue() + "@" + assignment.getTemplateVersion());
        }
        // Sorting removes any dependence on the order in which the assignments come back.
        assignments.sort(null);
        // color takes the value blue from the container, while size has no entry and so shows an
        // empty value; both carry version 7.
        assertEquals(List.of("r1/v2/color=blue@7", "r1/v2/size=@7"), assignments);
    }

    @Test
    public void aMalformedSnapshotIsLoggedAndNotDelivered() throws Exception {
        // This rollout has only a rolloutId, so the publisher logs an exception under the
        // FirebaseRemoteConfig tag and the subscriber receives nothing.
        assertTrue(publish(new JSONArray().put(new JSONObject().put("rolloutId", "r1"))).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseRemoteConfig").get(0).msg.startsWith("Exception publishing RolloutsState"));
    }

    @Test
    public void scopesAreOrderedByTheirUris() {
        // The scopes start out of order so the sort has to move them; ordered by URI, email comes
        // first, openid second and profile last.
        List<Scope> scopes = new ArrayList<>(Arrays.asList(new Scope("profile"), new Scope("email"), new Scope("openid")));
        scopes.sort(ScopeComparator.INSTANCE);
        assertEquals("email", scopes.get(0).getScopeUri());
        assertEquals("profile", scopes.get(2).getScopeUri());
    }

    @Test
    public void dataStoreFileLiesUnderTheFilesDirectory() {
        // The file resolves to filesDir/datastore/<name>, and a null name is refused with a
        // NullPointerException whose message ends in the parameter name.
        assertEquals(new File(app().getFilesDir(), "datastore/settings.pb"), DataStoreFiles.datastoreFile(app(), "settings.pb"));
        NullPointerException refused = assertThrows(NullPointerException.class, () -> DataStoreFiles.datastoreFile(app(), null));
        assertTrue(refused.getMessage().endsWith("fileName"));
    }
}
