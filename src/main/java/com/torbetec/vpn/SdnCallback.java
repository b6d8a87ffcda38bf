package com.torbetec.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.config.ServerApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the server-list response. Success stores the body under "GetSdn", applies it and posts
 * onSuccess. Failure may re-request; otherwise it applies the stored list and posts onFailure.
 */
public final class SdnCallback implements Callback {
    public final Context context;
    public final boolean isProxyAlive;
    public final boolean retryOnFailure;
    public final boolean isRetry;
    public final String sdnHost;
    public final Runnable onSuccess;

    public final Runnable onFailure;

    public SdnCallback(Context context, boolean isProxyAlive, boolean retryOnFailure, boolean isRetry, String sdnHost, Runnable onSuccess, Runnable onFailure) {
        this.context = context;
        this.isProxyAlive = isProxyAlive;
        this.retryOnFailure = retryOnFailure;
        this.isRetry = isRetry;
        this.sdnHost = sdnHost;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void onFailure(Call call, IOException error) {
        DebugHandler.LogAppMetrica(context, "SC GetSdn Error", error, "isProxyAlive", String.valueOf(isProxyAlive));

        // With retry on and this not yet the retry, the request is repeated as the retry, with
        // the same isProxyAlive.
        if (retryOnFailure && !isRetry) {
            ServerApi.requestServerList(context, sdnHost, true, isProxyAlive, onSuccess, onFailure);
            return;
        }
        // If the proxy was not alive but ServerApi reports a connection, one more request is made
        // over the proxy, not as the retry.
        if (!this.isProxyAlive && ServerApi.isConnected()) {
            ServerApi.requestServerList(context, sdnHost, false, true, onSuccess, onFailure);
            return;
        }

        AppData.instance.isSkippedSdn = true;

        // Fall back to the last stored list.
        String storedSdn = AppPrefs.getStringValue("GetSdn");
        // An empty or missing stored list applies nothing; onFailure is still posted.
        if (!AppUtils.isEmpty(storedSdn)) {
            DomainSelector.applySdnList(context, storedSdn, sdnHost);
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so the callbacks run on the main thread whatever thread
        // delivered the result.
        handler.post(onFailure);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Unsuccessful responses take the failure path, including its re-requests.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
            return;
        }
        String body = response.body().string();

        AppData.instance.isSkippedSdn = false;

        // Stored before applying, so a later failure can fall back to this newest body.
        AppPrefs.putString("GetSdn", body);

        DomainSelector.applySdnList(context, body, sdnHost);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(onSuccess);
    }
}
