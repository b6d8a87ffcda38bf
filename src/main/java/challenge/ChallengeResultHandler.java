/*
 * Takes the JSON body from DnsCallback and keeps the first non-empty TXT value as a host. With no
 * host it posts onFailure to the main looper. Otherwise it passes both callbacks on to
 * ServerApi.requestServerList, choosing here, from the current connection state, whether that
 * request uses the proxy.
 */
package challenge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torbetec.vpn.AppPrefs;
import com.torbetec.vpn.AppUtils;
import com.torbetec.vpn.DebugHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ServerApi;

/**
 * Reads the TXT answer of the DNS challenge (dns.google JSON: Answer[].data) and asks for the
 * domain list with the host it names. With no usable answer onFailure is posted to the main
 * thread; otherwise SdnCallback runs onSuccess or onFailure when the list request ends.
 */
public final class ChallengeResultHandler {
    public final Context context;
    public final Runnable onSuccess;
    public final Runnable onFailure;

    public ChallengeResultHandler(Context context, Runnable onSuccess, Runnable onFailure) {
        this.context = context;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public final void onResult(String json) {
        String host = null;
        try {
            JSONObject response = new JSONObject(json);
            JSONArray answers = response.optJSONArray("Answer");
            // A missing Answer array leaves host null, which ends in onFailure.
            for (int i = 0; answers != null && i < answers.length(); i++) {
                JSONObject answer = answers.getJSONObject(i);
                // Type 16 is TXT. Its data comes quoted, a long one in several quoted parts.
                if (answer.optInt("type") == 16) {
                    // Example: data "\"ab\" \"cd\"" becomes "abcd". The quote-space-quote joins
                    // are removed first, then the outer quotes.
                    host = answer.optString("data").replace("\" \"", "").replace("\"", "").trim();
                    if (!host.isEmpty()) {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged. host is then null or empty, so the check below posts
            // onFailure.
            DebugHandler.LogAppMetrica(this.context, "SC DnsChallenge Error", "response", json);
        }
        if (AppUtils.isEmpty(host)) {
            new Handler(Looper.getMainLooper()).post(this.onFailure);
            return;
        }
        // The proxy is used only when ServerApi reports a connection and CoreRecoveryTasks has
        // marked the start as checked.
        boolean withProxy = ServerApi.isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked");
        ServerApi.requestServerList(this.context, host, false, withProxy, this.onSuccess, this.onFailure);
    }
}
