package com.torbetec.vpn

import app.vpn.core.CoreRecoveryTasks
import com.torbetec.vpn.service.V2RayVpnService

class VpnServiceRestartTask(
    private val service: V2RayVpnService
) {

    /**
     * Makes the same call as ConnectionCheckTask.run: checkConnection on this service.
     */
    suspend fun run() {
        CoreRecoveryTasks.checkConnection(service)
    }
}
