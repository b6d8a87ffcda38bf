/*
 * OkHttp callback for the auth and payment-link requests. Both failure paths let DomainSelector
 * pick another domain first and fall back to retrying through the proxy with tries lowered by one.
 * Only auth has a cached-response fallback, which is used once launchTries reaches the threshold
 * from prefs. On success, auth caches and applies the body. The payment request counts only a 302
 * redirect as success and takes the link from its Location header. Each end state posts its
 * runnables to the main looper.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.ServerApi;
import app.dispatch.DispatchRunnable;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;

/**
 * One callback serves two requests, chosen by kind: 0 is the auth request and any other value is
 * the payment-link request. For kind 0 the payload must be a String. For other kinds the three
 * Runnables must be TariffTask and the payload a Tariff, or the casts throw.
 */
public final class VpnRequestCallback implements Callback {
    public final int kind;
    public final Context context;
    public final boolean proxyAlive;
    public final int tries;
    /**
     * This is passed back unchanged on every retry, as the String argument of requestAuth or as
     * the Tariff of requestPaymentCreate.
     */
    public final Object payload;
    public final Runnable onStatusChange;
    public final Runnable onDone;
    public final Runnable onFailure;

    public VpnRequestCallback(Context context, boolean proxyAlive, int tries, Object payload, Runnable onStatusChange, Runnable onDone, Runnable onFailure, int kind) {
        this.kind = kind;
        this.context = context;
        this.proxyAlive = proxyAlive;
        this.tries = tries;
        this.payload = payload;
        this.onStatusChange = onStatusChange;
        this.onDone = onDone;
        this.onFailure = onFailure;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        switch (this.kind) {
            case 0:
                DebugHandler.LogAppMetrica(this.context, "SC AuthUser Error", exception, "isProxyAlive", String.valueOf(proxyAlive));
                boolean nextDomain = DomainSelector.handleFailedDomain(context, tries, proxyAlive);
                if (nextDomain) {
                    // The status is updated before the retry, so the UI shows the new attempt
                    // while it is in flight.
                    AppData.instance.status = context.getString(R.string.proxy_auth_trying);
                    ServerApi.requestAuth(this.context, (String) this.payload, tries + 1, this.proxyAlive, onStatusChange, onDone, onFailure);
                    return;
                } else if (proxyAlive || !ServerApi.isConnected()) {
                    String cachedAuth = AppPrefs.getString(context, "RequestAuth");
                    int minTries = AppPrefs.getTriesForCachedData(context);
                    // The cached auth is used only when it is non-empty and launchTries has
                    // reached the threshold from prefs. Until then failure is reported, and
                    // onStatusChange and onFailure are both passed on.
                    if (AppUtils.isEmpty(cachedAuth) || AppData.instance.launchTries < minTries) {
                        AppData.instance.status = context.getString(R.string.proxy_auth_failed);
                        new Handler(Looper.getMainLooper()).post(new ChainedRunnable(onStatusChange, onFailure, 2));
                        return;
                    } else {
                        // The cached body is applied exactly as a fresh one would be.
                        // isSkippedAuth records that it came from cache.
                        AppData.instance.isSkippedAuth = true;
                        Analytics.logEvent(context, "AuthSkipped");
                        ServerApi.applyAuthResponse(context, cachedAuth);
                        AppData.instance.status = context.getString(R.string.proxy_auth_skipped);
                        new Handler(Looper.getMainLooper()).post(new ChainedRunnable(onStatusChange, onDone, 1));
                        return;
                    }
                } else {
                    // With no proxy yet and a live connection, auth is retried through the proxy
                    // with tries lowered by one.
                    AppData.instance.status = context.getString(R.string.proxy_auth_without);
                    ServerApi.requestAuth(this.context, (String) this.payload, tries - 1, true, onStatusChange, onDone, onFailure);
                    return;
                }
            default:
                // These casts sit outside the try, so a Runnable that is not a TariffTask throws
                // from onFailure instead of reaching the catch.
                TariffTask doneTask = (TariffTask) this.onDone;
                TariffTask failureTask = (TariffTask) this.onFailure;
                TariffTask statusTask = (TariffTask) this.onStatusChange;
                // Any runtime error in the fallback still posts the status and failure tasks, so the
                // caller is never left waiting.
                try {
                    DebugHandler.LogAppMetrica(context, "SC GetPayLink Error", exception, "isProxyAlive", String.valueOf(proxyAlive));
                    boolean nextPayDomain = DomainSelector.handleFailedDomain(context, tries, proxyAlive);
                    if (nextPayDomain) {
                        ServerApi.requestPaymentCreate(this.context, tries + 1, this.proxyAlive, (Tariff) this.payload, statusTask, doneTask, failureTask);
                        return;
                    } else if (proxyAlive || !ServerApi.isConnected()) {
                        // The payment link has no cache fallback; once domains and the proxy route
                        // are used up, failure is reported.
                        AppData.instance.status = context.getString(R.string.pay_link_failed);
                        new Handler(Looper.getMainLooper()).post(new DualRunnable(statusTask, failureTask, 0));
                        return;
                    } else {
                        ServerApi.requestPaymentCreate(this.context, tries - 1, true, (Tariff) this.payload, statusTask, doneTask, failureTask);
                        return;
                    }
                } catch (Exception e) {
                    DebugHandler.LogAppMetrica(this.context, "SC GetPayLink Error", "Error", e.toString());
                    new Handler(Looper.getMainLooper()).post(new DualRunnable(statusTask, failureTask, 1));
                    return;
                }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (this.kind) {
            case 0:
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String authResponse = response.body().string();
                // A fresh answer clears the skipped flag set by the cached fallback.
                AppData.instance.isSkippedAuth = false;
                DomainSelector.addSuccessDomain(this.proxyAlive);
                AppData.instance.status = this.context.getString(R.string.proxy_auth_ok);
                // The raw body is cached under RequestAuth before it is applied. This is the copy
                // the failure path reads on a later launch.
                AppPrefs.putString("RequestAuth", authResponse);
                ServerApi.applyAuthResponse(this.context, authResponse);
                new Handler(Looper.getMainLooper()).post(new ChainedRunnable(this.onStatusChange, this.onDone, 0));
                return;
            default:
                // The body and casts are taken before the try so that the catch block can still
                // read the body for its log.
                ResponseBody body = response.body();
                int code = response.code();
                TariffTask failureTask = (TariffTask) this.onFailure;
                TariffTask statusTask = (TariffTask) this.onStatusChange;
                try {
                    // Only a 302 counts as success. A 200 or any other code goes to the failure
                    // path below, and its body is logged as the error.
                    if (code == 302) {
                        DomainSelector.addSuccessDomain(this.proxyAlive);
                        AppData.instance.payLink = response.header("location");
                        AppData.instance.status = context.getString(R.string.js_pay_link_ok);
                        // The link has already been stored in AppData.payLink before this post, so
                        // the tasks run after it is set.
                        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(statusTask, 16, (TariffTask) this.onDone));
                        response.close();
                        return;
                    }

                    String errorResponse = body.string();
                    AppData.instance.status = context.getString(R.string.pay_link_failed);
                    DebugHandler.LogAppMetrica(context, "SC GetPayLink Error", "response", errorResponse);
                    new Handler(Looper.getMainLooper()).post(new DualRunnable(statusTask, failureTask, 2));
                    return;
                } catch (Exception ex) {
                    HashMap map = new HashMap();
                    map.put("response", body.string());
                    map.put("exception on Success", ex);
                    DebugHandler.LogAppMetrica(context, "SC GetPayLink Error", map);
                    new Handler(Looper.getMainLooper()).post(new DualRunnable(statusTask, failureTask, 3));
                    return;
                } finally {
                    // This close runs on every exit from the try, including the early return after
                    // a 302.
                    response.close();
                }
        }
    }
}
