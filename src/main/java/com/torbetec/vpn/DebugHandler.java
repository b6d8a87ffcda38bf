/*
 * Debug output to Logcat and analytics events to AppMetrica. Every `LogAppMetrica` overload builds
 * or receives a parameter map and funnels into the map-taking overload. That overload drops the
 * event when the context is null, adds shared device and user fields through
 * `PutParametersToParams`, then reports through `LogAppMetricaInner`. The constant flags are read
 * by other classes to gate their own logging; `DomainHandler.Log` checks
 * `IsLogsDomainsHandlerEnabled`.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.util.Log;

import io.appmetrica.analytics.AppMetrica;

import java.util.HashMap;

public class DebugHandler
{
    /**
     * Compile-time constants, so code guarded by them is fixed per build rather than switchable at
     * run time.
     */
    public static final boolean IsLogsAppMetricaEnabled = false;
    public static final boolean IsLogsVpnServiceEnabled = false;
    public static final boolean IsLogsDomainsHandlerEnabled = false;
    public static final boolean IsLogsServerConnectionEnabled = false;

    public static void Log(String msg)
    {
        Log.d("ErrorYesVpn", "[debug] " + msg);
    }

    /**
     * Wraps one key/value pair in a map so it receives the same shared fields as any other event.
     */
    public static void LogAppMetrica(Context context, String type, String key, String value)
    {
        HashMap<String,Object> params = new HashMap<>();
        params.put(key, value);
        DebugHandler.LogAppMetrica(context, type, params);
    }

    private static void LogAppMetricaInner(Context context, String type, HashMap<String,Object> params)
    {
        if (context == null)
            return;

        AppMetrica.getReporter(context, "YOUR_APPMETRICA_API_KEY").reportEvent(type, params);
    }

    /**
     * Mutates the caller's map, and runs after the caller's own entries are added. A caller key
     * such as "ip" or "status" is therefore overwritten by the shared value.
     */
    public static void PutParametersToParams(Context c, HashMap<String,Object> params)
    {
        params.put("ip", AppData.instance.publicIpAddress);
        params.put("uuid", AppMetrica.getUuid(c));
        params.put("deviceId", AppData.instance.deviceName);
        params.put("version", "2.8.1172");
        params.put("userMail", AppPrefs.getStringValue("userMail"));
        params.put("userTariffName", AppPrefs.getStringValue("userTariffName"));
        params.put("isTV", AppUtils.isTv(c));
        params.put("status", AppUtils.getStatusString());
    }

    /**
     * The message is taken from the first non-empty of getMessage, getLocalizedMessage and
     * toString. The domain is logged in its stored encoded form. key and value add one field,
     * e.g. isProxyAlive.
     */
    public static void LogAppMetrica(Context c, String type, Throwable exception, String key, String value)
    {
        // The caller's pair goes in first, so a key of "message" or "domain" would be replaced by
        // the values set below.
        HashMap<String,Object> params = new HashMap<>();
        params.put(key, value);
        String message = exception.getMessage();
        if (AppUtils.isEmpty(message))
        {
            message = exception.getLocalizedMessage();
        }
        if (AppUtils.isEmpty(message))
        {
            message = exception.toString();
        }
        params.put("message", message);
        params.put("domain", AppPrefs.getStringValue("domainInUseEncoded"));

        DebugHandler.LogAppMetrica(c, type, params);
    }

    /**
     * Even an event without its own parameters carries the shared device and user fields.
     */
    public static void LogAppMetrica(Context c, String type)
    {
        DebugHandler.LogAppMetrica(c, type, new HashMap<String,Object>());
    }

    public static void LogAppMetrica(Context context, String type, HashMap<String,Object> params)
    {
        // Checked here, before `PutParametersToParams`, because that method passes the context to
        // `AppMetrica.getUuid` and `AppUtils.isTv`.
        if (context == null)
            return;
        DebugHandler.PutParametersToParams(context, params);
        DebugHandler.LogAppMetricaInner(context, type, params);
    }
}
