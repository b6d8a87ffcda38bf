package com.torbetec.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.config.ServerApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Handles the server-list request. On failure it tries further domains, then the proxy route, and
 * then the cached list.
 */
public final class ServerListCallback implements Callback {
    public final Context context;
    public final boolean proxyAlive;
    public final int tries;
    public final Runnable onSuccess;
    public final Runnable onSkip;
    public final Runnable onRetry;

    public ServerListCallback(int tries, Context context, Runnable onSuccess, Runnable onSkip, Runnable onRetry, boolean proxyAlive) {
        this.context = context;
        this.proxyAlive = proxyAlive;
        this.tries = tries;
        this.onSuccess = onSuccess;
        this.onSkip = onSkip;
        this.onRetry = onRetry;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        exception.getMessage();
        boolean alive = this.proxyAlive;
        DebugHandler.LogAppMetrica(this.context, "SC GetServers Error", exception, "isProxyAlive", String.valueOf(alive));
        Context context = this.context;
        int currentTries = this.tries;
        boolean nextDomain = DomainSelector.handleFailedDomain(context, currentTries, alive);
        Runnable retry = this.onRetry;
        Runnable skip = this.onSkip;
        Runnable success = this.onSuccess;
        if (nextDomain) {
            ServerApi.requestServers(currentTries + 1, this.context, success, skip, retry, this.proxyAlive);
            return;
        } else if (alive || !ServerApi.isConnected()) {
            String cachedServers = AppPrefs.getString(context, "RequestGetServers");
            int minTries = AppPrefs.getTriesForCachedData(context);
            // The cached list is used only if it is non-empty, launchTries has reached the
            // threshold and the list parses. Otherwise failure is reported and success and retry
            // are both passed on.
            if (!AppUtils.isEmpty(cachedServers) && AppData.instance.launchTries >= minTries && ServerApi.parseServerResponse(context, cachedServers)) {
                Analytics.logEvent(context, "GetServersSkipped");
                AppData.instance.isSkippedServers = true;
                AppData.instance.status = context.getString(R.string.cached_servers);
                new Handler(Looper.getMainLooper()).post(new ChainedRunnable(success, skip, 5));
                return;
            }
            AppData.instance.status = context.getString(R.string.servers_failed);
            new Handler(Looper.getMainLooper()).post(new ChainedRunnable(success, retry, 6));
            return;
        } else {
            // Resends over the proxy with tries one lower.
            ServerApi.requestServers(currentTries - 1, context, success, skip, retry, true);
            return;
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        String serversResponse = response.body().string();
        DomainSelector.addSuccessDomain(this.proxyAlive);
        Context context = this.context;
        // A 2xx body that does not parse is neither cached nor retried on another domain, even
        // though the domain was already recorded as a success.
        if (!ServerApi.parseServerResponse(context, serversResponse)) {
            AppData.instance.status = context.getString(R.string.servers_failed);
            new Handler(Looper.getMainLooper()).post(new ChainedRunnable(this.onSuccess, this.onRetry, 4));
            return;
        }
        AppData.instance.isSkippedServers = false;
        // Only a list that parsed is cached, so the fallback above reads a list that parsed at
        // least once.
        AppPrefs.putString("RequestGetServers", serversResponse);
        long downloadTime = AppUtils.now();
        AppPrefs.primaryStore().encode("data_serversDownloadTime", downloadTime);
        AppData.instance.status = context.getString(R.string.servers_parsed);
        new Handler(Looper.getMainLooper()).post(new ChainedRunnable(this.onSuccess, this.onSkip, 3));
    }
}
