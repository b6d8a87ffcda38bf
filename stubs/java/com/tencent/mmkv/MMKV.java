// Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv), whose native part fails on the JVM.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Tencent's MMKV key-value store (com.tencent:mmkv), whose native part does not load
 * on the JVM. Each mmapID is kept in the host's SharedPreferences file "mmkv_" + mmapID; values
 * persist like MMKV's, and a read of one numeric type accepts a value stored as another. The crypt
 * key and the process mode are accepted and not used: one instance is kept per mmapID, as MMKV does.
 */
public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static final Map<String, MMKV> INSTANCES = new HashMap<>();
    private static Context appContext;

    private final String mmapID;

    private MMKV(String mmapID) {
        this.mmapID = mmapID;
    }

    /**
     * The file is looked up on each use through the context given to the latest initialize, so an
     * instance kept by a singleton follows a new host (e.g. the next Robolectric test).
     */
    private SharedPreferences store() {
        return appContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE);
    }

    /** Returns the root directory, as MMKV does; here the app's files dir. */
    public static String initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        // Only the path is built here; MMKV's initialize also creates and loads its root
        // directory, which this stub never does.
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID, mode, null);
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        synchronized (INSTANCES) {
            if (appContext == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = INSTANCES.get(mmapID);
            if (kv == null) {
                kv = new MMKV(mmapID);
                INSTANCES.put(mmapID, kv);
            }
            return kv;
        }
    }

    private Object value(String key) {
        return store().getAll().get(key);
    }

    public boolean containsKey(String key) {
        return store().contains(key);
    }

    /**
     * This and the other encode overloads always return true, since apply gives no result; MMKV
     * returns whether its write succeeded.
     */
    public boolean encode(String key, String value) {
        store().edit().putString(key, value).apply();
        return true;
    }

    public boolean encode(String key, int value) {
        store().edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, long value) {
        store().edit().putLong(key, value).apply();
        return true;
    }

    public boolean encode(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
        return true;
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        Object v = value(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int decodeInt(String key, int defaultValue) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object v = value(key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object v = value(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    /** SharedPreferences.Editor-style write that MMKV also offers. */
    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    public MMKV remove(String key) {
        store().edit().remove(key).apply();
        return this;
    }
}
