/*
 * Binds a V2RayVpnService so a coroutine can reload its core through one task object.
 */
package com.torbetec.vpn

import app.vpn.core.CoreRecoveryTasks
import com.torbetec.vpn.service.V2RayVpnService

class CoreReloadTask(
    private val service: V2RayVpnService
) {

    /**
     * Suspends until CoreRecoveryTasks.reloadCore returns for this service.
     */
    suspend fun run() {
        CoreRecoveryTasks.reloadCore(service)
    }
}
