// Stand-in for AppMetrica's Attribute (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics.profile;

/**
 * Stand-in for AppMetrica's Attribute factory (io.appmetrica.analytics:analytics, not served here).
 */
public final class Attribute {
    private Attribute() {
    }

    public static StringAttribute customString(String key) {
        return new StringAttribute(key);
    }
}
