/*
 * One Gson, created with the object, does every conversion, so all stored data share Gson's
 * default field mapping. A Gson instance is thread-safe, so callers on any thread can share it.
 */
package com.torbetec.vpn.util

import com.google.gson.Gson

/**
 * The app's one JSON converter, a thin wrapper over a shared Gson instance. Stored lists
 * and configs go through it in both directions.
 */
object JsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun toJson(src: Any?): String {
        return gson.toJson(src)
    }

    /**
     * Callers read the result directly (never with an empty text); malformed JSON throws Gson's
     * JsonSyntaxException.
     */
    @JvmStatic
    fun <T : Any> fromJson(json: String, classOfT: Class<T>): T {
        return gson.fromJson(json, classOfT)
    }
}
