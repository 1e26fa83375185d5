/*
 * Stand-in for the analytics event hit: a map of the event's fields.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

public class EventHitBuilder {
    private final Map<String, String> hit = new HashMap<>();

    public EventHitBuilder() {
        hit.put("type", "event");
    }

    public EventHitBuilder setCategory(String category) {
        hit.put("category", category);
        return this;
    }

    public EventHitBuilder setAction(String action) {
        hit.put("action", action);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
