/*
 * Keeps subscriptions as a single JSON array under one key in a multi-process MMKV store. getAll
 * decodes the whole array. save reads it, inserts the subscription or replaces the one with the
 * same id, and writes the whole array back.
 */
package core

import com.tencent.mmkv.MMKV
import com.torbetec.vpn.util.JsonUtil
import config.Subscription

/**
 * The subscriptions the importer found, kept as one JSON list in their own MMKV store.
 */
object SubscriptionStore {
    private const val KEY_SUBSCRIPTIONS = "SUBSCRIPTIONS"

    /**
     * Lazy, so the store opens on first access and not when the object loads; MMKV must already be
     * initialised by then.
     */
    private val storage by lazy {
        MMKV.mmkvWithID("SUB", MMKV.MULTI_PROCESS_MODE)
    }

    @JvmStatic
    fun getAll(): ArrayList<Subscription> {
        val json = storage.decodeString(KEY_SUBSCRIPTIONS)
        if (json.isNullOrEmpty()) {
            return ArrayList()
        }
        return try {
            ArrayList(JsonUtil.fromJson(json, Array<Subscription>::class.java).toList())
        } catch (e: Exception) {
            // A stored value that does not parse reads as an empty list, so the next save writes a
            // list holding only the subscription being saved.
            ArrayList()
        }
    }

    @JvmStatic
    fun save(subscription: Subscription) {
        val all = getAll()
        val index = all.indexOfFirst { it.id == subscription.id }
        // A matching id is replaced in place and keeps its position; otherwise the subscription is
        // appended, so ids stay unique as long as every write goes through here.
        if (index >= 0) all[index] = subscription else all.add(subscription)
        storage.encode(KEY_SUBSCRIPTIONS, JsonUtil.toJson(all))
    }
}
