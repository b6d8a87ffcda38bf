/*
 * Wraps a V2RayVpnService so a coroutine can start its connection check through a task object.
 */
package com.torbetec.vpn

import app.vpn.core.CoreRecoveryTasks
import com.torbetec.vpn.service.V2RayVpnService

class ConnectionCheckTask(
    private val service: V2RayVpnService
) {

    /**
     * Makes the same call as VpnServiceRestartTask.run: checkConnection on this service.
     */
    suspend fun run() {
        CoreRecoveryTasks.checkConnection(service)
    }
}
