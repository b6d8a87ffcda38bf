// Stand-in for AppMetrica's IReporter (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics;

import io.appmetrica.analytics.profile.UserProfile;

import java.util.Map;

/**
 * Stand-in for AppMetrica's IReporter (io.appmetrica.analytics:analytics, not served here): the
 * per-API-key event sink.
 */
public interface IReporter {
    void reportEvent(String eventName, Map<String, Object> attributes);

    void reportUserProfile(UserProfile profile);

    void setUserProfileID(String profileID);
}
