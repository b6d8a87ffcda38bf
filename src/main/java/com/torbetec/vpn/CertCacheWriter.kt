/*
 * Runs validateCertificateCache on the given cache string on the IO dispatcher.
 */
package com.torbetec.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CertCacheWriter {

    suspend fun run(cache: String) = withContext(Dispatchers.IO) {

        validateCertificateCache(cache)
    }
}
