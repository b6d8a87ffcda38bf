// Stand-in for AppMetrica's StringAttribute (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics.profile;

/**
 * Stand-in for AppMetrica's StringAttribute (io.appmetrica.analytics:analytics, not served here):
 * a named custom string attribute of the user profile.
 */
public final class StringAttribute {
    private final String key;

    StringAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(String value) {
        return new UserProfileUpdate(key, value);
    }
}
