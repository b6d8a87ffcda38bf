/*
 * Coroutine steps run after the core starts. checkConnection runs a retried delay test and, on
 * failure, requests a cert. onNewCert raises serviceReconnectCount and swaps VpnState.serviceJob
 * for a reload followed by checkSuccessConnectionLater. That later check waits for the core,
 * reloads with each cached cert in turn, then requests again or sends 32 once MAX_RECONNECTS is
 * reached. The shared state is AppPrefs "data_cert" and "serviceReconnectCount" plus VpnState's
 * dispatcher and job.
 */
package app.vpn.core

import app.config.requestServerConfigDefault
import app.vpn.VpnController
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.CoreReloadTask
import com.torbetec.vpn.CertRequestRunnable
import com.torbetec.vpn.VpnState
import com.torbetec.vpn.service.V2RayServiceManager
import com.torbetec.vpn.service.V2RayVpnService
import com.torbetec.vpn.util.Logger
import com.torbetec.vpn.util.MessageUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What the VPN service does after the core starts: checks that traffic passes (a delay test
 * through the core), and when it does not, fetches a new cert from the backend and reloads the
 * core with it (CertRequestRunnable runs the follow-ups of that request). A working
 * connection is reported to the screens as 131 and marked "isConnectionStartAndChecked".
 */
object CoreRecoveryTasks {
    /**
     * measureDelay makes at most three tries and pauses one second after each failed one, the last
     * included. A test that fails every time takes about 3 s plus the tests themselves.
     */
    private const val DELAY_RETRIES = 3
    private const val RETRY_PAUSE_MS = 1000L
    private const val LATER_CHECK_TIMEOUT_MS = 15000L
    private const val POLL_MS = 1000L
    private const val MAX_RECONNECTS = 3

    /** Reloads the core with the current cert ("data_cert"). */
    @JvmStatic
    suspend fun reloadCore(service: V2RayVpnService) {
        // All three steps run in order on VpnState.dispatcher. The cert from "data_cert" is
        // imported before the core stops, and the core starts again only after the stop.
        withContext(VpnState.dispatcher) {
            VpnController.importCertificate(AppPrefs.getStringValue("data_cert"))
            service.stopVpnForReload()
            V2RayServiceManager.startCore(service)
        }
    }

    /**
     * First check after a start: when the delay test passes the connection is reported, otherwise
     * a new cert is requested (success: onNewCert; failure: "get_cert_failed").
     */
    @JvmStatic
    suspend fun checkConnection(service: V2RayVpnService) {
        val done = measureDelay(service) >= 0
        if (done) {
            reportChecked(service)
            return
        }
        Logger.debug("Core: connection check failed, asking for a new cert")
        withContext(VpnState.dispatcher) {
            requestServerConfigDefault(service, CertRequestRunnable(service, 0), CertRequestRunnable(service, 3))
        }
    }

    /** Delay test through the core, retried; -1 when every try fails. */
    suspend fun measureDelay(service: V2RayVpnService): Long {
        val startTime = System.currentTimeMillis()
        for (retries in 0 until DELAY_RETRIES) {
            // A stopped core ends the test at once with -1 instead of waiting through the
            // remaining tries.
            if (!V2RayServiceManager.coreController.isRunning) {
                return -1L
            }
            val delay = V2RayServiceManager.measureDelay()
            if (delay >= 0) {
                Logger.debug("Core: delay $delay ms after ${System.currentTimeMillis() - startTime} ms")
                return delay
            }
            delay(RETRY_PAUSE_MS)
        }
        return -1L
    }

    /**
     * Check after the core was reloaded with a new cert: waits up to the timeout for the delay
     * test to pass. If it never does, the cached certs are tried in turn; when none works a new
     * cert is requested again (success: onNewCert; failure: "later_get_cert_failed"), at most
     * MAX_RECONNECTS times per connection.
     */
    suspend fun checkSuccessConnectionLater(service: V2RayVpnService) {
        // measureDelay runs only when the core is running by the deadline. Otherwise && skips it
        // and done stays false.
        var done = waitUntil(System.currentTimeMillis(), LATER_CHECK_TIMEOUT_MS) {
            V2RayServiceManager.coreController.isRunning
        } && measureDelay(service) >= 0
        if (!done) {
            // A missing list counts as empty, so the loop is skipped and control goes straight to
            // the reconnect decision.
            val certs = AppPrefs.getCertList() ?: ArrayList()
            val current = AppPrefs.getStringValue("data_cert")
            val count = certs.size
            var position = 0
            while (!done && position < count) {
                val text = certs[position]
                position++
                if (text == current) continue
                // Each candidate is saved as "data_cert" before reloading, because reloadCore
                // imports whatever that key holds. A cert that passes stays stored. When none
                // passes, the last one tried stays stored.
                AppPrefs.putString("data_cert", text)
                reloadCore(service)
                done = measureDelay(service) >= 0
            }
        }
        if (done) {
            reportChecked(service)
            return
        }
        // Example: after three onNewCert calls the count is 3, so the else branch sends 32 instead
        // of making another request.
        if (AppPrefs.getIntValue("serviceReconnectCount") < MAX_RECONNECTS) {
            withContext(VpnState.dispatcher) {
                requestServerConfigDefault(service, CertRequestRunnable(service, 2), CertRequestRunnable(service, 1))
            }
        } else {
            Logger.debug("Core: no working cert, giving up")
            MessageUtil.sendMessage(service, 32, "")
        }
    }

    /** Polls condition every second until it holds (true) or the deadline passes (false). */
    suspend fun waitUntil(startTime: Long, timeout: Long, callback: () -> Boolean): Boolean {
        // Example: a 15000 ms timeout from now polls about 15 times. The call after the loop gives
        // the condition one last try at the deadline.
        val deadline = startTime + timeout
        while (System.currentTimeMillis() < deadline) {
            if (callback()) {
                return true
            }
            delay(POLL_MS)
        }
        return callback()
    }

    /** A new cert arrived: count the reconnect, reload the core with it and check again later. */
    @JvmStatic
    fun onNewCert(service: V2RayVpnService) {
        // The count rises before the reload job starts, so checkSuccessConnectionLater compares
        // the new value with MAX_RECONNECTS.
        AppPrefs.primaryStore().encode("serviceReconnectCount", AppPrefs.getIntValue("serviceReconnectCount") + 1)
        // Cancelling the previous job first leaves one recovery sequence running. The new job is
        // stored so that the next call can cancel it.
        VpnState.serviceJob?.cancel()
        VpnState.serviceJob = VpnState.coroutineScope.launch {
            CoreReloadTask(service).run()
            checkSuccessConnectionLater(service)
        }
    }

    /** Parameters of the "StartVPN Failed" event. */
    @JvmStatic
    fun buildFailParams(reason: String): HashMap<String, Any?> {
        val params = HashMap<String, Any?>()
        params["reason"] = reason
        params["server"] = AppPrefs.getStringValue("data_selectedServerCountryAlphaCode")
        params["cert_server"] = AppPrefs.getStringValue("data_certCountryAlphaCode")
        params["reconnects_count"] = AppPrefs.getIntValue("serviceReconnectCount")
        params["is_any_data_skipped"] = AppData.instance.IsAnyDataSkipped()
        return params
    }

    private suspend fun reportChecked(service: V2RayVpnService) {
        withContext(VpnState.dispatcher) {
            // The flag is set before message 131 goes out, so receivers of 131 already see it set.
            AppPrefs.putBoolean("isConnectionStartAndChecked", true)
            MessageUtil.sendMessage(service, 131, "")
        }
    }
}
