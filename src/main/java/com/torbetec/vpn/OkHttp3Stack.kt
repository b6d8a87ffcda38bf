/*
 * Turns a j_2 request into an HTTP call on the injected client and converts the reply into an f.
 * executeRequest copies the URL and the caller's extra headers into a builder, and picks GET or
 * POST from the numeric method. It then reads the status code, headers, content length and body
 * stream from the response. EMPTY is shared by every POST whose request has no body.
 */
package com.torbetec.vpn

import P0.a_2
import R4.P0_2
import X3.B
import X3.D_2
import X3.d_2
import X3.o_2
import X3.p_2
import X3.v_2
import X3.z_2
import a1.e_2
import a1.j_2
import b1.f
import c4.i_2
import java.io.InputStream
import java.util.Collections
import java.util.TreeSet

/**
 * HTTP-стек на OkHttp3 с интерфейсом, совместимым с Volley (BaseHttpStack).
 */
class OkHttp3Stack(
    private val client: d_2
) : b1.a_2() {

    override fun executeRequest(
        request: j_2<*>,
        additionalHeaders: Map<String, String>
    ): f {
        val builder = a_2()
        val url = request.c
        val method = request.b
        builder.f(url)

        val all = LinkedHashMap<String, String>()
        all.putAll(additionalHeaders)
        all.putAll(Collections.emptyMap<String, String>())
        for ((key, value) in all) {
            val headersBuilder = builder.b_2 as o_2
            P0_2.b(key)
            P0_2.c(value, key)
            headersBuilder.a(key, value)
        }

        try {
            S1.a_2.m("application/x-www-form-urlencoded; charset=UTF-8")
        } catch (e: IllegalArgumentException) {
        }

        // 0 — GET, 1 — POST (коды методов Volley)
        when (method) {
            0 -> builder.d("GET", null)
            // POST carries the request's own body, or the shared zero-length EMPTY body when it
            // has none.
            1 -> builder.d("POST", request.body?.let { X3.b.c(6, it) } ?: EMPTY)
            else -> throw IllegalStateException(g1.i_2.e(method, "Unknown method "))
        }

        val httpRequest = builder.a()
        // The constructor accepts any d_2, but this cast requires the client to be a v_2 at run
        // time, otherwise a ClassCastException is thrown.
        val response: B = i_2(client as v_2, httpRequest).e()
        val headers: p_2 = response.f
        val body: D_2? = response.g

        // Уникальные имена заголовков без учёта регистра, затем все значения каждого
        val headersList = ArrayList<e_2>()
        // The case-insensitive TreeSet keeps one spelling per header name, the first one seen, so
        // Content-Type and content-type yield a single name in the output.
        val names = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        val size = headers.size()
        for (i in 0 until size) {
            names.add(headers.c(i))
        }
        for (name in Collections.unmodifiableSet(names)) {
            for (value in headers.g(name)) {
                headersList.add(e_2(name, value))
            }
        }

        // A missing body or a negative length maps to -1: a() returning 512 gives 512, and a()
        // returning -1 gives -1.
        val bodyLen = if (body != null && body.a() >= 0L) body.a().toInt() else -1
        val stream: InputStream? = if (body != null) body.h().F() else null

        return f(
            /* statusCode = */ response.d,
            /* headers = */ headersList,
            /* contentLength = */ bodyLen,
            /* content = */ stream
        )
    }

    companion object {
        private val EMPTY: z_2 = X3.b.c(6, ByteArray(0))
    }
}
