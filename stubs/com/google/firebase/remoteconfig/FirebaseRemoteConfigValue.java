/*
 * Stand-in for Firebase Remote Config's value (the Firebase SDK is not served). Called members only.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    public long asLong() {
        String trimmed = value.trim();
        return trimmed.isEmpty() ? 0L : Long.parseLong(trimmed);
    }

    /**
     * Only "true" counts; Firebase also accepts 1, yes, on.
     */
    public boolean asBoolean() {
        return Boolean.parseBoolean(value.trim());
    }
}
