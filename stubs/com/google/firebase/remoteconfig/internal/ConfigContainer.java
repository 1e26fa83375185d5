/*
 * Stand-in for Firebase Remote Config's config snapshot (not served here): the parameter values,
 * the rollouts that touch them and the template version.
 */
package com.google.firebase.remoteconfig.internal;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigContainer {
    private final JSONObject configs;
    private final JSONArray rolloutMetadata;
    private final long templateVersionNumber;

    /**
     * Each rollout is an object with rolloutId, variantId and the array affectedParameterKeys.
     */
    public ConfigContainer(JSONObject configs, JSONArray rolloutMetadata, long templateVersionNumber) {
        this.configs = configs;
        this.rolloutMetadata = rolloutMetadata;
        this.templateVersionNumber = templateVersionNumber;
    }

    public JSONObject getConfigs() {
        return configs;
    }

    public JSONArray getRolloutMetadata() {
        return rolloutMetadata;
    }

    public long getTemplateVersionNumber() {
        return templateVersionNumber;
    }
}
