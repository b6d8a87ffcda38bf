// Stand-in for libv2ray's CoreController (the xray core). It carries no traffic: startLoop
// checks the JSON config (it must hold inbounds and outbounds) and marks the core running,
// stopLoop marks it stopped; both tell the callback. measureDelay times a real HTTP request to
// the given URL and throws when it fails.
package libv2ray;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class CoreController {
    private final CoreCallbackHandler handler;
    private volatile boolean running;

    CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public boolean getIsRunning() {
        return running;
    }

    public synchronized void startLoop(String configContent) throws Exception {
        if (running) {
            return;
        }
        JSONObject config = new JSONObject(configContent);
        if (config.optJSONArray("inbounds") == null || config.optJSONArray("outbounds") == null) {
            throw new IllegalArgumentException("config has no inbounds or outbounds");
        }
        running = true;
        if (handler != null) {
            handler.startup();
            handler.onEmitStatus(0, "started");
        }
    }

    public synchronized void stopLoop() throws Exception {
        if (!running) {
            return;
        }
        running = false;
        if (handler != null) {
            handler.shutdown();
            handler.onEmitStatus(0, "closed");
        }
    }

    /** Milliseconds until the response to a GET of url arrives; throws on any failure. */
    public long measureDelay(String url) throws Exception {
        if (!running) {
            throw new IllegalStateException("core is not running");
        }
        long start = System.currentTimeMillis();
        // The request goes out directly, not through the proxy, whereas libv2ray sends this test
        // request through the running xray core's outbounds.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            if (code <= 0) {
                throw new IllegalStateException("no response");
            }
            return System.currentTimeMillis() - start;
        } finally {
            connection.disconnect();
        }
    }
}
