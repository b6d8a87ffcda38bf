/*
 * Resolves which server country code is selected and keeps AppData, AppDataPrefs and the
 * "app_values" preferences in step. At startup, CheckSelectedServer retries the code saved in
 * preferences through TrySelectServer. If that code no longer matches, it drops the saved code and
 * falls back to auto or to a list entry. SelectNewServer persists a user's choice only when it
 * matches. The auto entry is a lazily built Server held in a static field and matched by its code,
 * separately from serverList.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public class SelectServerHelper {
    public static final String AUTO = "auto";

    private static Server _autoServer;

    public static void CheckSelectedServer(Context context) {
        // Yields the string "null", not null, when nothing has been saved.
        String savedCode = SelectServerHelper.GetSavedServerCountryCode(context);

        // On success, TrySelectServer has already set AppData and AppDataPrefs, and the saved
        // preference is left as it is.
        if (!TrySelectServer(context, savedCode)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_values", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("serverCountryCode2.8.1172");
            editor.apply();

            if(AppData.instance.isAutoServerEnabled) {
                AppData.instance.selectedServerCountryAlphaCode = AUTO;
                AppDataPrefs.SetSelectedServerCountryAlphaCode(AUTO);
            }
            else{
                boolean assigned = false;
                // приложение не должно дефолтно выбирать ru
                for (Server s: AppData.instance.serverList) {
                    // Entries with a null code are skipped, and the comparison ignores case, so
                    // "RU" is passed over too.
                    if(s.country_alpha_code != null && !Objects.equals(s.country_alpha_code.toLowerCase(),"ru")) {
                        AppData.instance.selectedServerCountryAlphaCode = s.country_alpha_code;
                        AppDataPrefs.SetSelectedServerCountryAlphaCode(AppData.instance.selectedServerCountryAlphaCode);
                        assigned = true;
                        break;
                    }
                }

                if(!assigned){
                    // Если вдруг на сервере не оставили ни одной страны кроме россии
                    AppData.instance.selectedServerCountryAlphaCode = AppData.instance.serverList.get(0).country_alpha_code;
                    AppDataPrefs.SetSelectedServerCountryAlphaCode(AppData.instance.selectedServerCountryAlphaCode);
                }
            }
        }
    }

    /**
     * Returns true and updates AppData and AppDataPrefs only when server equals the auto code with
     * auto enabled, or equals some serverList entry's code exactly; it never writes the
     * "app_values" preferences.
     */
    private static boolean TrySelectServer(Context context, String server) {
        if (Utils.IsStringNull(server))
            return false;

        boolean isSelected = false;

        Server autoServer = GetAutoServer(context);

        if (AppData.instance.isAutoServerEnabled && Objects.equals(autoServer.country_alpha_code, server)) {
            isSelected = true;
        }

        if (!isSelected) {
            for (Server s : AppData.instance.serverList) {
                if (Objects.equals(s.country_alpha_code, server)) {
                    isSelected = true;
                    break;
                }
            }
        }

        if (isSelected) {
            AppData.instance.selectedServerCountryAlphaCode = server;
            AppDataPrefs.SetSelectedServerCountryAlphaCode(server);
        }

        return isSelected;
    }

    /**
     * Built once and cached, so the label comes from the resources of the first call's context and
     * quality stays fixed at 4.
     */
    public static Server GetAutoServer(Context context){
        if(_autoServer == null) {
            _autoServer = new Server(); // create fake server for auto choosing
            _autoServer.city = "";
            _autoServer.country = "";
            _autoServer.country_label_ru = context.getString(R.string.global_auto_server);
            _autoServer.country_alpha_code = AUTO;
            _autoServer.quality = 4;
        }

        return _autoServer;
    }

    /**
     * Returns the auto server for the auto code even while auto is disabled; otherwise returns the
     * first list entry with an equal code, or null when none matches.
     */
    public static Server GetServer(Context context, String server) {
        Server autoServer = GetAutoServer(context);

        if (autoServer.country_alpha_code.equals(server)) {
            return autoServer;
        }

        for (Server s : AppData.instance.serverList) {
            if(s.country_alpha_code == null)
            {
                DebugHandler.LogAppMetrica(context, "GetSelectServer Error");
            }
            else{
                if (s.country_alpha_code.equals(server)) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * Every entry with the code is updated, not just the first; the cached auto server is not
     * touched by this loop.
     */
    public static void SetServerQuality(String countryCode, int quality){
        for (Server s : AppData.instance.serverList) {
            if(Objects.equals(s.country_alpha_code, countryCode)){
                s.quality = quality;
            }
        }
    }

    public static String GetSavedServerCountryCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_values", Context.MODE_PRIVATE);
        return sharedPreferences.getString("serverCountryCode2.8.1172", "null");
    }

    /**
     * An unknown code changes nothing: both the selection and the saved value stay as they were.
     */
    public static void SelectNewServer(Context context, String server) {
        TrySelectServerWithSave(context, server);
    }

    private static void TrySelectServerWithSave(Context context, String server) {
        if (TrySelectServer(context, server)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_values", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Saved only after TrySelectServer succeeded, so CheckSelectedServer accepts this code
            // next run unless the server list changes.
            editor.putString("serverCountryCode2.8.1172", server);
            editor.apply();
        }
    }
}
