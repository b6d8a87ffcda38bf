package com.torbetec.vpn

import com.torbetec.vpn.service.V2RayVpnService

class VpnServiceStartTask(
    private val service: V2RayVpnService
) {

    /**
     * Suspends until coreRecoveryTasks.reloadCore returns for this service.
     */
    suspend fun run() {
        coreRecoveryTasks.reloadCore(service)
    }
}
