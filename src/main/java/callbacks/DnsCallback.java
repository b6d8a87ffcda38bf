/*
 * OkHttp callback for one request. Failures are logged as "SC DnsChallenge Error" and hand control
 * to failureTask. A successful body is read in full, the body is closed, and only then is the text
 * passed to handler.onResult.
 */
package callbacks;

import android.content.Context;

import com.torbetec.vpn.DebugHandler;

import java.io.IOException;

import challenge.ChallengeResultHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Result of the DNS-over-HTTPS TXT query sent by ServerApi.checkDnsChallenge. A network error or
 * a non-2xx reply runs failureTask; a body goes to the handler. kind tells the requests apart;
 * only 11, the DNS challenge, is built.
 */
public final class DnsCallback implements Callback {
    public final Context context;
    public final Runnable failureTask;
    public final ChallengeResultHandler handler;
    public final int kind;

    public DnsCallback(Context context, Runnable failureTask, ChallengeResultHandler handler, int kind) {
        this.context = context;
        this.failureTask = failureTask;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Call call, IOException exception) {
        // The query always goes through the direct client.
        DebugHandler.LogAppMetrica(this.context, "SC DnsChallenge Error", exception, "isProxyAlive", "false");
        this.failureTask.run();
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        String body;
        // try-with-resources closes the body on every path, the early failure return included.
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful() || responseBody == null) {
                // A non-2xx or bodiless reply goes through onFailure, so it is logged and
                // failureTask runs just as for a network error.
                onFailure(call, new IOException("Unexpected code " + response));
                return;
            }
            body = responseBody.string();
        }
        // onResult runs after the body is closed, still on OkHttp's callback thread.
        this.handler.onResult(body);
    }
}
