// Stand-in for AppMetrica's UserProfile (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics.profile;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for AppMetrica's UserProfile (io.appmetrica.analytics:analytics, not served here): the
 * attribute values set through its builder.
 */
public final class UserProfile {
    private final Map<String, String> attributes;

    private UserProfile(Map<String, String> attributes) {
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, String> attributes = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder apply(UserProfileUpdate update) {
            attributes.put(update.key, update.value);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(attributes);
        }
    }
}
