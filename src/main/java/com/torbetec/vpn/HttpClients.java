/*
 * Supplies OkHttp clients derived from one shared base through newBuilder, each with a single
 * timeout and with redirects turned off. directClient reads base_request_timeout on every call, so
 * a changed setting takes effect on the next request.
 */
package com.torbetec.vpn;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp clients for the backend requests. Redirects are never followed, because the payment
 * request reads the 302 and its Location header itself. The proxy client is built and cached by
 * ServerApi.getHttpClient; the direct client is built for each request with the current
 * base_request_timeout. All clients share one base, so they share its threads and connections.
 */
public final class HttpClients {
    private static final OkHttpClient base = new OkHttpClient();

    public static OkHttpClient proxyClient;

    private HttpClients() {
    }

    /**
     * The timeout applies to connect, read and write alike.
     */
    public static OkHttpClient.Builder newBuilder(int timeoutMs) {
        return base.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .followSslRedirects(false);
    }

    public static OkHttpClient directClient() {
        // With no stored setting this is 4000 ms, that is 4 s each for connect, read and write.
        return newBuilder(AppPrefs.getIntValueOrDefault("base_request_timeout", 4000)).build();
    }
}
