/*
 * OkHttp callback shared by two requests, with kind choosing which one: 0 is the cert request and
 * any other value is the referrer-info request from the share screen. A network failure first asks
 * DomainSelector whether to try another domain, and if so the same request is sent again with
 * tries raised by one. If the proxy is already in use or ServerApi reports no connection, cached
 * data is used instead. Otherwise the request is sent again through the proxy. A successful body
 * is parsed and cached under the key that the failure path reads back, and the outcome runnable is
 * always posted to the main looper.
 */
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

public final class CertCallback implements Callback {
    public final int kind;
    public final Context context;
    public final boolean proxyAlive;
    public final int tries;
    public final Runnable onSuccess;
    public final Runnable onFailure;

    /**
     * For any kind other than 0, context must be a ShareActivity and both runnables must be
     * ShareUiUpdater, or the casts in onFailure throw.
     */
    public CertCallback(Context context, boolean proxyAlive, int tries, Runnable onSuccess, Runnable onFailure, int kind) {
        this.kind = kind;
        this.context = context;
        this.proxyAlive = proxyAlive;
        this.tries = tries;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        switch (this.kind) {
            case 0:
                DebugHandler.LogAppMetrica(this.context, "SC GetCert Error", exception, "isProxyAlive", String.valueOf(proxyAlive));
                // The current tries count and proxy state are passed in. A true result means
                // another domain is available, so the request is reissued with tries raised by
                // one.
                boolean nextDomain = DomainSelector.handleFailedDomain(context, tries, proxyAlive);
                if (nextDomain) {
                    ServerApi.requestServerConfig(context, tries + 1, proxyAlive, onSuccess, onFailure);
                    return;
                } else if (proxyAlive || !ServerApi.isConnected()) {
                    HashMap<String, String> logParams = new HashMap<>();
                    // Fallback order: the last successful cert first, then the cached raw response
                    // if it parses, otherwise onFailure.
                    String lastCert = AppPrefs.getStringValue("CertLastSuccessKey");
                    Runnable task;
                    if (!AppUtils.isEmpty(lastCert)) {
                        // The last successful cert is saved back as the current cert, so onSuccess
                        // proceeds as if the request had worked.
                        AppPrefs.saveCert(lastCert, true);

                        logParams.put("cacheType", "cachedCert");
                        Analytics.logEventWithParams(context, "GetCertSkipped", logParams);

                        // isSkippedServers marks that the launch is running on cached data rather
                        // than on a fresh response.
                        AppData.instance.isSkippedServers = true;
                        AppData.instance.status = context.getString(R.string.launch_cert_failed);
                        task = onSuccess;
                    } else {
                        String cachedResponse = AppPrefs.getString(context, "RequestGetCert");
                        if (!AppUtils.isEmpty(cachedResponse)) {
                            if (ServerApi.parseCertResponse(context, cachedResponse)) {
                                logParams.put("cacheType", "cachedResponse");
                                Analytics.logEventWithParams(context, "GetCertSkipped", logParams);

                                AppData.instance.isSkippedServers = true;
                                AppData.instance.status = context.getString(R.string.launch_cert_failed);
                                task = onSuccess;
                            } else {
                                AppData.instance.status = context.getString(R.string.launch_cert_not_parsed);
                                task = onFailure;
                            }
                        } else {
                            AppData.instance.status = context.getString(R.string.launch_cert_not_parsed);
                            task = onFailure;
                        }
                    }
                    // Exactly one of onSuccess or onFailure is posted.
                    new Handler(Looper.getMainLooper()).post(task);
                    return;
                } else {
                    // With no proxy yet and a live connection, the request is reissued through the
                    // proxy with tries lowered by one, so tries 2 becomes 1.
                    ServerApi.requestServerConfig(context, tries - 1, true, onSuccess, onFailure);
                    return;
                }
            default:
                // These casts are made before any network step, so a context or runnable of the
                // wrong type throws here.
                ShareUiUpdater failureUpdater = (ShareUiUpdater) this.onFailure;
                ShareUiUpdater successUpdater = (ShareUiUpdater) this.onSuccess;
                ShareActivity shareActivity = (ShareActivity) this.context;
                DebugHandler.LogAppMetrica(shareActivity, "SC GetReferrer Error", exception, "isProxyAlive", String.valueOf(proxyAlive));
                boolean nextReferrerDomain = DomainSelector.handleFailedDomain(shareActivity, tries, proxyAlive);
                if (nextReferrerDomain) {
                    ServerApi.requestReferrersInfo(shareActivity, tries + 1, proxyAlive, successUpdater, failureUpdater);
                    return;
                }
                if (proxyAlive || !ServerApi.isConnected()) {
                    String cachedReferrer = AppPrefs.getString(shareActivity, "RequestGetReferrer");
                    if (!AppUtils.isEmpty(cachedReferrer)) {
                        // The result of parsing is not checked here, so any non-empty cached
                        // referrer body leads to the success updater.
                        ServerApi.parseReferrerInfo(shareActivity, cachedReferrer);
                        Analytics.logEvent(shareActivity, "GetReferrerSkipped");
                        new Handler(Looper.getMainLooper()).post(successUpdater);
                        return;
                    } else {
                        new Handler(Looper.getMainLooper()).post(failureUpdater);
                        return;
                    }
                } else {
                    ServerApi.requestReferrersInfo(shareActivity, tries - 1, true, successUpdater, failureUpdater);
                    return;
                }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        switch (this.kind) {
            case 0:
                // An HTTP error status is routed into onFailure, so domain switching and the cache
                // fallback apply to bad status codes as well as network errors.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String certResponse = response.body().string();
                // The domain is recorded as successful before the body is parsed, because the
                // server did answer.
                DomainSelector.addSuccessDomain(proxyAlive);
                // A body that does not parse is not cached and posts onFailure without trying
                // another domain.
                if (!ServerApi.parseCertResponse(context, certResponse)) {
                    AppData.instance.status = context.getString(R.string.launch_cert_not_parsed);
                    new Handler(Looper.getMainLooper()).post(this.onFailure);
                    return;
                }
                // Only a body that parsed is cached under RequestGetCert, which is the key the
                // failure fallback reads.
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
                DomainSelector.addSuccessDomain(proxyAlive);
                ServerApi.parseReferrerInfo(this.context, referrerResponse);
                // The referrer body is cached under RequestGetReferrer whatever parseReferrerInfo
                // did with it.
                AppPrefs.putString("RequestGetReferrer", referrerResponse);
                new Handler(Looper.getMainLooper()).post(this.onSuccess);
                return;
        }
    }
}
