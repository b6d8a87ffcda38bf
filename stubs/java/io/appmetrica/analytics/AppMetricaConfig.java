// Stand-in for AppMetrica's AppMetricaConfig (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics;

/**
 * Stand-in for AppMetrica's AppMetricaConfig (io.appmetrica.analytics:analytics, not served here):
 * the API key the SDK is activated with.
 */
public final class AppMetricaConfig {
    public final String apiKey;

    private AppMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static final class Builder {
        private final String apiKey;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(apiKey);
        }
    }
}
