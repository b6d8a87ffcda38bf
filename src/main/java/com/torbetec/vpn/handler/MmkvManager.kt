/*
 * The MMKV instance with id MAIN is opened in multi-process mode the first time mainStorage is
 * read.
 */
package com.torbetec.vpn.handler

import com.tencent.mmkv.MMKV

/**
 * The legacy "data_*" store of CustomMmkvManager, kept apart from AppPrefs' "app_values".
 */
object MmkvManager {
    val mainStorage: MMKV by lazy {
        MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)
    }
}
