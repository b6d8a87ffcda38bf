/*
 * OkHttp callback for the server-list request. A network failure asks DomainSelector whether to
 * move to another domain and retry with tries raised by one. If not, and the proxy is in use or
 * there is no connection, the cached list is tried. Otherwise the request is retried through the
 * proxy. Every outcome sets AppData.status and posts a ChainedRunnable to the main looper, pairing
 * onStatusChange with either onDone or onFailure.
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

public final class ServerListCallback implements Callback {
    public final Context context;
    public final boolean proxyAlive;
    public final int tries;
    public final Runnable onStatusChange;
    public final Runnable onDone;
    public final Runnable onFailure;

    /**
     * The parameter order differs from the field order, with tries first and proxyAlive last, the
     * same order that ServerApi.requestServers is called with here.
     */
    public ServerListCallback(int tries, Context context, Runnable onStatusChange, Runnable onDone, Runnable onFailure, boolean proxyAlive) {
        this.context = context;
        this.proxyAlive = proxyAlive;
        this.tries = tries;
        this.onStatusChange = onStatusChange;
        this.onDone = onDone;
        this.onFailure = onFailure;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        DebugHandler.LogAppMetrica(this.context, "SC GetServers Error", exception, "isProxyAlive", String.valueOf(proxyAlive));
        boolean nextDomain = DomainSelector.handleFailedDomain(context, tries, proxyAlive);
        if (nextDomain) {
            ServerApi.requestServers(tries + 1, this.context, onStatusChange, onDone, onFailure, this.proxyAlive);
            return;
        } else if (proxyAlive || !ServerApi.isConnected()) {
            String cachedServers = AppPrefs.getString(context, "RequestGetServers");
            // This threshold comes from prefs and is compared with AppData.launchTries.
            // WelcomeActivity resets launchTries to 0 in onCreate and raises it on each launch
            // attempt.
            int minTries = AppPrefs.getTriesForCachedData(context);
            // The cached list is used only if it is non-empty, launchTries has reached the
            // threshold and the list parses. Otherwise failure is reported and onStatusChange and
            // onFailure are both passed on.
            if (!AppUtils.isEmpty(cachedServers) && AppData.instance.launchTries >= minTries && ServerApi.parseServerResponse(context, cachedServers)) {
                Analytics.logEvent(context, "GetServersSkipped");
                AppData.instance.isSkippedServers = true;
                AppData.instance.status = context.getString(R.string.cached_servers);
                new Handler(Looper.getMainLooper()).post(new ChainedRunnable(onStatusChange, onDone, 5));
                return;
            }
            AppData.instance.status = context.getString(R.string.servers_failed);
            new Handler(Looper.getMainLooper()).post(new ChainedRunnable(onStatusChange, onFailure, 6));
            return;
        } else {
            // With no proxy yet and a live connection, the request is retried with proxyAlive
            // forced to true and tries lowered by one.
            ServerApi.requestServers(tries - 1, context, onStatusChange, onDone, onFailure, true);
            return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // A non-success status is closed and handed to onFailure, so it follows the same domain
        // and cache fallback as a network error.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        String serversResponse = response.body().string();
        DomainSelector.addSuccessDomain(this.proxyAlive);
        // A body that does not parse is neither cached nor retried on another domain. The status
        // and failure runnables are posted.
        if (!ServerApi.parseServerResponse(context, serversResponse)) {
            AppData.instance.status = context.getString(R.string.servers_failed);
            new Handler(Looper.getMainLooper()).post(new ChainedRunnable(this.onStatusChange, this.onFailure, 4));
            return;
        }
        // A fresh list clears the skipped flag, replaces the cached copy and stores the download
        // time, so later fallbacks read this body.
        AppData.instance.isSkippedServers = false;
        AppPrefs.putString("RequestGetServers", serversResponse);
        AppPrefs.primaryStore().encode("data_serversDownloadTime", AppUtils.now());
        AppData.instance.status = context.getString(R.string.servers_parsed);
        new Handler(Looper.getMainLooper()).post(new ChainedRunnable(this.onStatusChange, this.onDone, 3));
    }
}
