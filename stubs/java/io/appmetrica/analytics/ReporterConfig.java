// Stand-in for AppMetrica's ReporterConfig (io.appmetrica.analytics:analytics, not served here).
package io.appmetrica.analytics;

/**
 * Stand-in for AppMetrica's ReporterConfig (io.appmetrica.analytics:analytics, not served here):
 * the API key of an extra reporter.
 */
public final class ReporterConfig {
    public final String apiKey;

    private ReporterConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    /**
     * AppMetrica's ReporterConfig.Builder also offers settings such as session timeout; this
     * builder keeps only the API key.
     */
    public static final class Builder {
        private final String apiKey;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ReporterConfig build() {
            return new ReporterConfig(apiKey);
        }
    }
}
