/*
 * Builds DNS resolvers: chainDefault wraps three DoH resolvers and m_2.a in a ChainedDns in a
 * fixed order, and doh assembles each resolver from its own client, a parsed endpoint URL and
 * optional bootstrap addresses. Any failure while building a resolver yields m_2.a instead, so
 * chainDefault always receives four entries.
 */
package com.torbetec.vpn

import X3.m_2
import X3.q_2
import X3.u_2
import X3.v_2
import android.util.Log
import java.net.InetAddress
import java.util.concurrent.TimeUnit

object DohFactory {
    @JvmStatic
    fun chainDefault(): m_2 {
        // Порядок: Google -> Cloudflare -> Yandex -> системный
        return ChainedDns(
            listOf(
                doh("https://dns.google/dns-query", "8.8.8.8", "8.8.4.4"),
                doh("https://cloudflare-dns.com/dns-query", "1.1.1.1", "1.0.0.1"),
                doh("https://dns.yandex/dns-query"),
                m_2.a
            )
        )
    }

    /**
     * Exceptions from URL parsing, address parsing or the final build all reach the catch below,
     * so callers of doh never see them.
     */
    @JvmStatic
    fun doh(
        endpoint: String,
        vararg bootstrapIps: String
    ): m_2 = try {
        // Клиент для запросов к DoH-серверу: все таймауты по 3 с, без повторов при сбое соединения
        val clientBuilder = u_2()
        val unit = TimeUnit.MILLISECONDS
        clientBuilder.w = Z3.b.b(3000L, unit)
        clientBuilder.x = Z3.b.b(3000L, unit)
        clientBuilder.y = Z3.b.b(3000L, unit)
        clientBuilder.f_2 = false
        clientBuilder.v = Z3.b.b(3000L, unit)
        val bootstrapClient = v_2(clientBuilder)

        val dohBuilder = Y3.b()
        dohBuilder.a = true
        dohBuilder.b_2 = bootstrapClient
        val urlBuilder = q_2(0)
        urlBuilder.e(null, endpoint)
        dohBuilder.c_2 = urlBuilder.b()
        dohBuilder.a = true
        // Only endpoints given bootstrap IPs get a fixed address list; the third endpoint in
        // chainDefault passes none, so dohBuilder.d stays unset for it.
        if (bootstrapIps.isNotEmpty()) {
            val addresses = ArrayList<InetAddress>()
            for (bootstrapIp in bootstrapIps) {
                addresses.add(ip(bootstrapIp))
            }
            dohBuilder.d = addresses
        }
        dohBuilder.b()
    } catch (t: Throwable) {
        // DoH недоступен — откат на системный
        Log.w("DohFactory", "DoH init failed for $endpoint, fallback to system DNS", t)
        m_2.a
    }

    private fun ip(s: String): InetAddress = InetAddress.getByName(s)
}
