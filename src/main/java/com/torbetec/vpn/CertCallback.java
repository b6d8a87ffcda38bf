package com.torbetec.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.ServerApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;

/**
 * kind 0 is the cert request and any other value is the referrer request. For other kinds the
 * context must be a ShareActivity and both Runnables must be ShareUiUpdater.
 */
public final class CertCallback implements Callback {
    public final int kind;
    public final Context context;
    public final boolean proxyAlive;
    public final int tries;
    public final Runnable onSuccess;
    public final Runnable onRetry;

    public CertCallback(Context context, boolean proxyAlive, int tries, Runnable onSuccess, Runnable onRetry, int kind) {
        this.kind = kind;
        this.context = context;
        this.proxyAlive = proxyAlive;
        this.tries = tries;
        this.onSuccess = onSuccess;
        this.onRetry = onRetry;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        switch (this.kind) {
            case 0:
                exception.getMessage();
                boolean alive = this.proxyAlive;
                DebugHandler.LogAppMetrica(this.context, "SC GetCert Error", exception, "isProxyAlive", String.valueOf(alive));
                Context context = this.context;
                int currentTries = this.tries;
                boolean nextDomain = DomainSelector.handleFailedDomain(context, currentTries, alive);
                Runnable retry = this.onRetry;
                Runnable success = this.onSuccess;
                if (nextDomain) {
                    ServerApi.requestServerConfig(context, currentTries + 1, alive, success, retry);
                    return;
                } else if (alive || !ServerApi.isConnected()) {
                    HashMap<String, String> logParams = new HashMap<>();
                    // Fallback order: the last successful cert first, then the cached raw response
                    // if it parses, otherwise retry.
                    String lastCert = AppPrefs.getStringValue("CertLastSuccessKey");
                    Runnable task;
                    if (!AppUtils.isEmpty(lastCert)) {
                        AppPrefs.saveCert(lastCert, true);

                        logParams.put("cacheType", "cachedCert");
                        Analytics.logEventWithParams(context, "GetCertSkipped", logParams);

                        // The servers-skipped flag is also set when the cert comes from cache.
                        AppData.instance.isSkippedServers = true;
                        // The status reads failed even when the cache serves, because the network
                        // request did fail.
                        AppData.instance.status = context.getString(R.string.launch_cert_failed);
                        task = success;
                    } else {
                        String cachedResponse = AppPrefs.getString(context, "RequestGetCert");
                        if (!AppUtils.isEmpty(cachedResponse)) {
                            if (ServerApi.parseCertResponse(context, cachedResponse)) {
                                logParams.put("cacheType", "cachedResponse");
                                Analytics.logEventWithParams(context, "GetCertSkipped", logParams);

                                AppData.instance.isSkippedServers = true;
                                AppData.instance.status = context.getString(R.string.launch_cert_failed);
                                task = success;
                            } else {
                                AppData.instance.status = context.getString(R.string.launch_cert_not_parsed);
                                task = retry;
                            }
                        } else {
                            AppData.instance.status = context.getString(R.string.launch_cert_not_parsed);
                            task = retry;
                        }
                    }
                    // Exactly one of success or retry is posted.
                    new Handler(Looper.getMainLooper()).post(task);
                    return;
                } else {
                    ServerApi.requestServerConfig(context, currentTries - 1, true, success, retry);
                    return;
                }
            default:
                ShareUiUpdater retryUpdater = (ShareUiUpdater) this.onRetry;
                ShareUiUpdater successUpdater = (ShareUiUpdater) this.onSuccess;
                ShareActivity shareActivity = (ShareActivity) this.context;
                boolean referrerAlive = this.proxyAlive;
                DebugHandler.LogAppMetrica(shareActivity, "SC GetReferrer Error", exception, "isProxyAlive", String.valueOf(referrerAlive));
                int referrerTries = this.tries;
                boolean nextReferrerDomain = DomainSelector.handleFailedDomain(shareActivity, referrerTries, referrerAlive);
                if (nextReferrerDomain) {
                    ServerApi.requestReferrersInfo(shareActivity, referrerTries + 1, referrerAlive, successUpdater, retryUpdater);
                    return;
                }
                // Unlike the other fallbacks, the cached referrer is used with no launchTries
                // threshold, and the parse result is not checked.
                if (referrerAlive || !ServerApi.isConnected()) {
                    String cachedReferrer = AppPrefs.getString(shareActivity, "RequestGetReferrer");
                    if (!AppUtils.isEmpty(cachedReferrer)) {
                        ServerApi.parseReferrerInfo(shareActivity, cachedReferrer);
                        Analytics.logEvent(shareActivity, "GetReferrerSkipped");
                        new Handler(Looper.getMainLooper()).post(successUpdater);
                        return;
                    } else {
                        new Handler(Looper.getMainLooper()).post(retryUpdater);
                        return;
                    }
                } else {
                    ServerApi.requestReferrersInfo(shareActivity, referrerTries - 1, true, successUpdater, retryUpdater);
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
                String certResponse = response.body().string();
                boolean alive = this.proxyAlive;
                DomainSelector.addSuccessDomain(alive);
                Context context = this.context;
                // A body that does not parse is not cached and posts retry without trying another
                // domain.
                if (!ServerApi.parseCertResponse(context, certResponse)) {
                    AppData.instance.status = context.getString(R.string.launch_cert_not_parsed);
                    new Handler(Looper.getMainLooper()).post(this.onRetry);
                    return;
                }
                // Only a response that parsed is cached, and the fallback above reads it.
                AppPrefs.putString("RequestGetCert", certResponse);
                AppData.instance.status = context.getString(R.string.launch_cert_ok);
                new Handler(Looper.getMainLooper()).post(this.onSuccess);
                return;
            default:
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String referrerResponse = response.body().string();
                boolean referrerAlive = this.proxyAlive;
                DomainSelector.addSuccessDomain(referrerAlive);
                ServerApi.parseReferrerInfo((ShareActivity) this.context, referrerResponse);
                // Cached whatever the parse did, since parseReferrerInfo returns nothing here.
                AppPrefs.putString("RequestGetReferrer", referrerResponse);
                new Handler(Looper.getMainLooper()).post((ShareUiUpdater) this.onSuccess);
                return;
        }
    }
}
