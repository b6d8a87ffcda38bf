/*
 * Receives the outcome of the problem-report request through OkHttp's onResponse or onFailure. A
 * non-2xx answer is routed into onFailure with a made-up IOException, so both kinds of failure are
 * logged the same way with the proxyAlive flag. A 2xx answer passes that flag to
 * DomainSelector.addSuccessDomain.
 */
package com.torbetec.vpn;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of the problem report sent by ServerApi.reportProblem. The reply carries nothing the app
 * uses: an answer only counts the domain as working, and a failure is logged.
 */
public final class ReportCallback implements Callback {
    public final Activity activity;
    public final String email;
    public final String problem;
    /**
     * Forwarded unchanged both to the error log and to DomainSelector.addSuccessDomain.
     */
    public final boolean proxyAlive;

    public ReportCallback(Activity activity, String email, String problem, boolean proxyAlive) {
        this.activity = activity;
        this.email = email;
        this.problem = problem;
        this.proxyAlive = proxyAlive;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        DebugHandler.LogAppMetrica(this.activity, "SC SendProblem Error", exception, "isProxyAlive", String.valueOf(this.proxyAlive));
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            // isSuccessful means a code from 200 to 299; a 503, for example, reaches onFailure
            // with the response's text in the message.
            if (!response.isSuccessful()) {
                response.close();
                onFailure(call, new IOException("Unexpected code " + response));
                return;
            }
            // Reached only for a 2xx answer.
            DomainSelector.addSuccessDomain(this.proxyAlive);
        } finally {
            response.close();
        }
    }
}
