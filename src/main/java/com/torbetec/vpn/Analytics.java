/*
 * Sends named events, with optional string parameters, to DebugHandler.LogAppMetrica with an
 * "Analytics " prefix. It also pushes four user attributes to both an AppMetrica reporter and
 * Firebase Analytics, and turns free text into event keys. The two SDK handles are static and are
 * created lazily by updateUserProfile, so later calls reuse them. The profile values are read from
 * AppData.instance and AppPrefs, which must be filled before updateUserProfile runs.
 */
package com.torbetec.vpn;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.IReporter;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.HashMap;

public abstract class Analytics {
    /**
     * Shared AppMetrica reporter; it stays null until updateUserProfile creates it with the
     * context it is given.
     */
    public static IReporter reporter;
    public static FirebaseAnalytics firebaseAnalytics;

    public static void logEvent(Context context, String eventName) {
        DebugHandler.LogAppMetrica(context, "Analytics ".concat(eventName));
    }

    public static void logEventWithParam(
            Context context,
            String eventName,
            String key,
            String value
    ) {
        // Raw HashMap holding exactly one pair, the key and value stored exactly as passed in.
        HashMap map = new HashMap();
        map.put(key, value);
        DebugHandler.LogAppMetrica(context, "Analytics ".concat(eventName), map);
    }

    public static void logEventWithParams(
            Context context,
            String eventName,
            HashMap params
    ) {
        DebugHandler.LogAppMetrica(context, "Analytics ".concat(eventName), params);
    }

    public static void updateUserProfile(Context context) {
        // Each attribute is read once. serverType is the int preference written as a decimal
        // string, so 2 becomes "2".
        UserProfile userProfile = UserProfile.newBuilder()
                .apply(Attribute.customString("googleMail").withValue(AppData.instance.googleMail))
                .apply(Attribute.customString("userMail").withValue(AppPrefs.getStringValue("userMail")))
                .apply(Attribute.customString("userType").withValue(AppData.instance.userType))
                .apply(Attribute.customString("serverType").withValue(String.valueOf(AppPrefs.getIntValue("server_type"))))
                .build();

        if (reporter == null) {
            reporter = AppMetrica.getReporter(context, "APPMETRICA_API_KEY");
        }
        // Both SDKs are keyed by the same AppMetrica UUID, so the profile sent here and the
        // Firebase user ID set below refer to one device identity.
        reporter.setUserProfileID(AppMetrica.getUuid(context));

        if (reporter == null) {
            reporter = AppMetrica.getReporter(context, "APPMETRICA_API_KEY");
        }
        reporter.reportUserProfile(userProfile);

        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        String user = AppMetrica.getUuid(context);
        firebaseAnalytics.setUserId(user);

        // Firebase gets the same four values as the AppMetrica profile, read again from AppData
        // and AppPrefs.
        firebaseAnalytics.setUserProperty("googleMail", AppData.instance.googleMail);
        firebaseAnalytics.setUserProperty("userMail", AppPrefs.getStringValue("userMail"));
        firebaseAnalytics.setUserProperty("userType", AppData.instance.userType);
        firebaseAnalytics.setUserProperty("serverType", String.valueOf(AppPrefs.getIntValue("server_type")));
    }

    /**
     * Lowercases the text and then replaces spaces, dashes, dots, colons and commas with
     * underscores, one step at a time. For example, "Top Servers: EU-1.2" becomes
     * "top_servers__eu_1_2": the colon and the space after it each become an underscore. Other
     * characters pass through unchanged, and a null argument throws NullPointerException.
     */
    public static String toAnalyticsKey(String raw) {
        String lowerCase = raw.toLowerCase();
        String withoutDashes = lowerCase.replace(" ", "_").replace("-", "_");
        String withoutDots = withoutDashes.replace(".", "_");
        String withoutColons = withoutDots.replace(":", "_");
        return withoutColons.replace(",", "_");
    }
}
