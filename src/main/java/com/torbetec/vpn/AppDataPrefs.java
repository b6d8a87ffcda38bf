/*
 * Static accessors over the `CustomMmkvManager.INSTANCE` key-value store. Generic typed getters
 * and setters sit beside named accessors for fixed keys: the certificate with its download time
 * and country code, the selected server country, a hidden-reconnect counter, the user token and a
 * stop-self-service flag. Every method forwards straight to the singleton and holds no state of
 * its own, so a read returns whatever the store holds at call time. The named accessors and the
 * generic ones share one store, so `GetString("data_userToken")` and `GetUserToken()` read the
 * same value.
 */
package com.torbetec.vpn;

public class AppDataPrefs
{
    /**
     * Takes no default, so the value returned for a missing key is whatever
     * `CustomMmkvManager.getInt(key)` uses.
     */
    public static int GetInt(String key)
    {
        return CustomMmkvManager.INSTANCE.getInt(key);
    }

    public static int GetInt(String key, int defaultValue)
    {
        return CustomMmkvManager.INSTANCE.getInt(key, defaultValue);
    }

    /**
     * Has no default overload; a missing key yields the store's own fallback, which other classes
     * in this package test with `Utils.IsStringNull`.
     */
    public static String GetString(String key)
    {
        return CustomMmkvManager.INSTANCE.getString(key);
    }

    public static long GetLong(String key, long defaultValue)
    {
        return CustomMmkvManager.INSTANCE.getLong(key, defaultValue);
    }

    public static boolean ContainsKey(String key)
    {
        return CustomMmkvManager.INSTANCE.containsKey(key);
    }

    public static void SetInt(String key, int value)
    {
        CustomMmkvManager.INSTANCE.setInt(key, value);
    }

    public static void SetString(String key, String value)
    {
        CustomMmkvManager.INSTANCE.setString(key, value);
    }

    public static void SetLong(String key, long value)
    {
        CustomMmkvManager.INSTANCE.setLong(key, value);
    }

    // keys

    public static String GetCert()
    {
        return CustomMmkvManager.INSTANCE.getString("data_cert");
    }

    public static void SetCert(String cert)
    {
        // Logs only that a certificate was stored, never its contents, and goes through
        // `DebugHandler.Log` to the debug log.
        DebugHandler.Log("SetCert");
        CustomMmkvManager.INSTANCE.setString("data_cert", cert);
    }

    public static void SetCertDownloadTime(long value)
    {
        CustomMmkvManager.INSTANCE.setLong("data_certDownloadTime", value);
    }

    /**
     * Returns 0 when no download time was ever stored.
     */
    public static long GetCertDownloadTime()
    {
        return CustomMmkvManager.INSTANCE.getLong("data_certDownloadTime", 0L);
    }

    public static String GetCertCountryAlphaCode()
    {
        return CustomMmkvManager.INSTANCE.getString("data_certCountryAlphaCode");
    }

    public static void SetCertCountryAlphaCode(String data)
    {
        CustomMmkvManager.INSTANCE.setString("data_certCountryAlphaCode", data);
    }

    public static String GetSelectedServerCountryAlphaCode()
    {
        return CustomMmkvManager.INSTANCE.getString("data_selectedServerCountryAlphaCode");
    }

    public static void SetSelectedServerCountryAlphaCode(String data)
    {
        CustomMmkvManager.INSTANCE.setString("data_selectedServerCountryAlphaCode", data);
    }

    /**
     * The counter is read with the store's default when unset, and is only persisted through
     * `SetHiddenReconnectsCount`; nothing here increments it.
     */
    public static int GetHiddenReconnectsCount()
    {
        return CustomMmkvManager.INSTANCE.getInt("data_hiddenReconnectsCount");
    }

    public static void SetHiddenReconnectsCount(int value)
    {
        CustomMmkvManager.INSTANCE.setInt("data_hiddenReconnectsCount", value);
    }

    public static String GetUserToken()
    {
        return CustomMmkvManager.INSTANCE.getString("data_userToken");
    }

    public static void SetUserToken(String data)
    {
        CustomMmkvManager.INSTANCE.setString("data_userToken", data);
    }

    /**
     * Uses the store's boolean getter without an explicit default, so an unset flag reads as that
     * getter's fallback.
     */
    public static boolean IsStopSelfService()
    {
        return CustomMmkvManager.INSTANCE.getBool("data_isStopSelfService");
    }

    public static void SetIsStopSelfService(boolean data)
    {
        CustomMmkvManager.INSTANCE.setBool("data_isStopSelfService", data);
    }
}
