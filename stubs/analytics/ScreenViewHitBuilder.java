/*
 * Stand-in for the analytics screen-view hit: a map of its fields.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewHitBuilder {
    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        return hit;
    }
}
