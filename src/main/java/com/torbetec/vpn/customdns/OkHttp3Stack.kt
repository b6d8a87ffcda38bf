/*
 * Turns a j_2 request into an HTTP call through the given client and converts the reply into an f
 * result. The extra headers are copied onto a builder and the method code picks GET or POST. After
 * the call runs, response headers are regrouped by name and the body's length and stream are
 * passed on.
 */
package com.torbetec.vpn.customdns

import R4.P0_2
import X3.B
import X3.D_2
import X3.b
import X3.d_2
import X3.o_2
import X3.p_2
import X3.v_2
import X3.x_2
import X3.z_2
import a1.e_2
import a1.j_2
import b1.a_2
import b1.f
import java.io.InputStream
import java.util.Collections
import java.util.TreeSet

open class OkHttp3Stack(private val client: d_2) : a_2() {

    override fun executeRequest(request: j_2, additionalHeaders: Map<String, String>): f {
        val builder = P0.a_2()
        val url = request.c
        val method = request.b
        builder.f(url)
        val allHeaders = LinkedHashMap<String, String>()
        allHeaders.putAll(additionalHeaders)
        allHeaders.putAll(emptyMap())

        // Header names and values are checked before adding. They are added in the map's insertion
        // order, so each name appears once.
        for ((name, value) in allHeaders) {
            val headersBuilder = builder.b_2 as o_2
            // validate header name and value before adding
            P0_2.b(name)
            P0_2.c(value, name)
            headersBuilder.a(name, value)
        }

        try {
            S1.a_2.m("application/x-www-form-urlencoded; charset=UTF-8")
        } catch (e: IllegalArgumentException) {
            // invalid media type is ignored
        }

        // Only method codes 0 and 1 are accepted. POST sends the request's own body, or the
        // shared zero-length EMPTY body when it has none.
        when (method) {
            // A GET carries no body.
            0 -> builder.d("GET", null)
            1 -> builder.d("POST", request.body?.let { b.c(6, it) } ?: EMPTY)
            else -> throw IllegalStateException("Unknown method $method")
        }

        val okHttpRequest: x_2 = builder.a()
        // The client must really be a v_2, or this cast throws ClassCastException.
        val response: B = c4.i_2(client as v_2, okHttpRequest).e()

        val okHttpHeaders: p_2 = response.f
        val body: D_2? = response.g

        val headers = ArrayList<e_2>()
        // Names that differ only in case collapse into one key, and the first spelling seen is
        // kept. Names then come out in sorted order, not arrival order, and each name's values are
        // collected once.
        val keys = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        val size = okHttpHeaders.size()
        for (i in 0 until size) {
            keys.add(okHttpHeaders.c(i))
        }

        for (name in Collections.unmodifiableSet(keys)) {
            for (value in okHttpHeaders.g(name)) {
                headers.add(e_2(name, value))
            }
        }

        // Gives -1 when there is no body or its length is negative. For example, a reported 512
        // becomes 512.
        val responseBodyContentLength = if (body != null && body.a() >= 0L) body.a().toInt() else -1

        // With no body the stream is null.
        val responseInputStream: InputStream? = if (body != null) body.h().F() else null

        return f(response.d, headers, responseBodyContentLength, responseInputStream)
    }

    private companion object {
        /**
         * One zero-length body shared by every POST without a body of its own.
         */
        val EMPTY: z_2 = b.c(6, ByteArray(0))
    }
}
