// Stand-in for AppMetrica's UserProfileUpdate (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics.profile;

/**
 * Stand-in for AppMetrica's UserProfileUpdate (io.appmetrica.analytics:analytics, not served
 * here): one attribute change, applied to a UserProfile.Builder.
 */
public final class UserProfileUpdate {
    final String key;
    final String value;

    UserProfileUpdate(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
