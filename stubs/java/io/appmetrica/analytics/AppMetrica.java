// Stand-in for AppMetrica's AppMetrica (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import io.appmetrica.analytics.profile.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for AppMetrica (io.appmetrica.analytics:analytics), which no registry here serves.
 * Nothing is sent: every event a reporter is given is kept in memory, in order, in
 * {@link #reportedEvents}, so a test can read them; each reporter keeps the last user profile. The device
 * UUID is made once and kept in the host's SharedPreferences, as the SDK keeps its own.
 */
public final class AppMetrica {

    /** One reported event (stand-in only). */
    public static final class Event {
        public final String apiKey;
        public final String name;
        public final Map<String, Object> attributes;
        public final String profileId;

        Event(String apiKey, String name, Map<String, Object> attributes, String profileId) {
            this.apiKey = apiKey;
            this.name = name;
            this.attributes = attributes;
            this.profileId = profileId;
        }
    }

    /** Every event reported through any reporter, oldest first (stand-in only). */
    public static final List<Event> reportedEvents = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, IReporter> reporters = new HashMap<>();
    private static String activatedApiKey;

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        // Only the key is recorded and the context is ignored; the real activate starts the SDK
        // with the whole config.
        activatedApiKey = config.apiKey;
    }

    public static void activateReporter(Context context, ReporterConfig config) {
        getReporter(context, config.apiKey);
    }

    public static IReporter getReporter(Context context, String apiKey) {
        synchronized (reporters) {
            IReporter reporter = reporters.get(apiKey);
            if (reporter == null) {
                reporter = new Reporter(apiKey);
                reporters.put(apiKey, reporter);
            }
            return reporter;
        }
    }

    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appmetrica_stand_in", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    private static final class Reporter implements IReporter {
        private final String apiKey;
        private volatile String profileId;
        private volatile UserProfile profile;

        Reporter(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public void reportEvent(String eventName, Map<String, Object> attributes) {
            Map<String, Object> copy = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
            reportedEvents.add(new Event(apiKey, eventName, copy, profileId));
        }

        @Override
        public void reportUserProfile(UserProfile profile) {
            this.profile = profile;
        }

        @Override
        public void setUserProfileID(String profileID) {
            profileId = profileID;
        }
    }
}
