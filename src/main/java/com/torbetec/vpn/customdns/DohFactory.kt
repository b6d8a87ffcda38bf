/*
 * Builds DNS resolvers for the custom DNS setup. doh turns one DNS-over-HTTPS endpoint, plus
 * optional bootstrap IP addresses, into an m_2 resolver. chainDefault puts three such resolvers
 * and m_2.a into a ChainedDns, in list order.
 */
package com.torbetec.vpn.customdns

import X3.m_2
import X3.q_2
import X3.u_2
import X3.v_2
import android.util.Log
import java.net.InetAddress
import java.util.concurrent.TimeUnit

object DohFactory {
    @JvmStatic
    fun chainDefault(): m_2 =
        ChainedDns(
            listOf(
                doh("https://dns.google/dns-query", "8.8.8.8", "8.8.4.4"),
                doh("https://cloudflare-dns.com/dns-query", "1.1.1.1", "1.0.0.1"),
                doh("https://dns.yandex/dns-query"),
                m_2.a
            )
        )

    @JvmStatic
    fun doh(url: String, vararg boot: String): m_2 =
        try {
            val unit = TimeUnit.MILLISECONDS
            val client = v_2(u_2().apply {
                // Four client timeouts are each set to 3000 ms.
                w = Z3.b.b(3000L, unit)
                x = Z3.b.b(3000L, unit)
                y = Z3.b.b(3000L, unit)
                f_2 = false
                v = Z3.b.b(3000L, unit)
            })

            Y3.b().run {
                a = true
                this.b_2 = client
                this.c_2 = q_2(0).apply { e(null, url) }.b()
                this.a = true
                // Bootstrap addresses are set only when some are given; the yandex entry in
                // chainDefault gets none.
                if (boot.isNotEmpty())
                    d = boot.map { ip(it) }
                b()
            }
        } catch (t: Throwable) {
            Log.w("DohFactory", "DoH init failed for $url, fallback to system DNS", t)
            m_2.a
        }

    /**
     * Each boot string is meant to be an IP literal. A malformed one throws, which sends doh to
     * its fallback.
     */
    private fun ip(s: String): InetAddress = InetAddress.getByName(s)
}
