/*
 * Holds app-wide session state in one mutable static instance: user and tariff details, referrer
 * counters, feature flags, connection stage constants, and the server, tariff, routing, offer and
 * button lists. Activities restore it from their saved-state Bundle in onCreate and write it back
 * in onSaveInstanceState, so the keys read in RestoreFromBundle and written in SaveToBundle must
 * stay matched. Scalars go into the Bundle directly, while each list is wrapped in a one-field
 * inner class and stored as a JSON string through JsonUtil. IsAppDataExist is the gate the shown
 * activities use to decide between building their views and returning to WelcomeActivity.
 */
package com.torbetec.vpn;

import android.os.Bundle;

import com.google.gson.JsonParseException;
import com.torbetec.vpn.util.JsonUtil;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppData {
    /**
     * Every caller shares this one instance. Its fields are plain public fields with no locking,
     * which is why IsAppDataExist walks a copy of serverList.
     */
    public static AppData instance = new AppData();
    public String status;
    public static final String CHANNEL_ID = "com.torbetec.vpn";
    /**
     * These are the stages stored in connectionStatus, which starts at DISCONNECT. Their values
     * rise along the connection steps, but this class makes no ordered comparisons on them.
     */
    public static final int NONE = 0;
    public static final int DISCONNECT = 1;
    public static final int INTERNET_CHECK = 5;
    public static final int CERT_LOADING = 10;
    public static final int VPN_CONNECTION = 20;
    public static final int VPN_CONNECTED = 30;
    public static final int TIME_TO_ABORT = 35000;
    public static final int TIME_TO_CANCEL = 5000;
    /**
     * Because it is static and not written to the Bundle, this flag is lost when the process is
     * recreated.
     */
    public static boolean abortConnection = false;
    public int connectionStatus = DISCONNECT;
    public boolean isSkippedSdn = false;
    public boolean isSkippedAuth = false;
    public boolean isSkippedServers = false;
    public boolean isAuthComplete = false;
    public boolean isAppDataLoaded = false;
    /**
     * Text fields use the literal string "null" as their unset marker instead of Java null, and
     * RestoreFromBundle falls back to the same literal. Checks must compare against that string.
     */
    public String googleMail = "null";
    /**
     * googleToken is neither saved nor restored, so after the process is recreated it is back to
     * "null".
     */
    public String googleToken = "null";
    public String userTariffSpeed = "null";
    public String userTariffExpired = "null";
    public String userType = "null";
    public boolean userIsApproved = false;
    /**
     * userIsInPayment and isUserTariffNew are not written to the Bundle, so they reset to false
     * after recreation.
     */
    public boolean userIsInPayment = false;
    public boolean isUserTariffNew = false;
    public String lastUserTariff = "null";
    public String supportLink = "null";
    public int cert_expire_hours = 0;
    public int servers_expire_minutes = 0;
    /**
     * RestoreFromBundle repeats the defaults 96 and 336 as its fallbacks. If only one place
     * changes, a missing key gives a different value than a fresh instance does.
     */
    public int hours_to_first_rate_us = 96;
    public int hours_between_rate_us = 336;
    public String payLink = "null";
    public String website_url = "https://website.example";
    public String premiumLocalizedRu = "Про";
    public boolean showNewReferrer = false;
    public boolean isReferrerEnabled = false;
    public boolean isAutoServerEnabled = false;
    public String referrerDescription = "null";
    public int referrerCount = 0;
    public int referrerCountDelta = 0;
    public int referrerGoldDays = 0;
    public int referrerGoldDaysDelta = 0;
    /**
     * Not written to the Bundle, so it resets to false after recreation.
     */
    public boolean isGoogleConnectionError = false;
    // True while the Google sign-in screen is open, so a second one is not started (not bundled).
    public boolean isInConnectionNow = false;
    public long connectTime = 0;
    /**
     * IsAppDataExist compares this millisecond timestamp with AppUtils.now(). At 0, the computed
     * age equals now() in whole minutes.
     */
    public long dataLoadedTime = 0;
    public boolean isRunningInGBoxEnabled = false;
    public boolean isRoutingOnMainScreen = true;
    public boolean isRoutingEnabled = true;
    public boolean rateUsEnabled = false;
    public String deviceName = "null";
    /**
     * installerName, launchTries and status are not saved or restored with the Bundle.
     */
    public String installerName;
    public int launchTries;
    public String deviceSecureId = "null";
    public String referrerCode = "null";
    public String referrerInviter = "null";
    public String cdnDomain = "null";
    public String cdnDomainEncoded = "null";
    /**
     * Public address of the device, sent with diagnostic events; no code sets it, so it stays "null".
     */
    public String publicIpAddress = "null";
    /**
     * Whenever RestoreFromBundle gets a non-null bundle, it replaces each list with a new
     * ArrayList, so a reference kept to an old list stops seeing updates.
     */
    public List<RoutingItem> routingList = new ArrayList();
    public List<Tariff> tariffsList = new ArrayList();
    public List<ServerInfo> serverList = new ArrayList();
    public List<Offer> offersList = new ArrayList();
    public List<ButtonConfig> buttonsList = new ArrayList();

    /**
     * These wrappers give each list a named field for JsonUtil. SaveToBundle and
     * RestoreFromBundle both go through them, so a change here affects both directions.
     */
    public class Buttons {
        /**
         * With Gson's default naming the field name becomes the JSON key. After a rename, strings
         * saved earlier parse with a null field, and RestoreFromBundle turns that into an empty
         * list.
         */
        List<ButtonConfig> buttons;

        public Buttons(List<ButtonConfig> list) {
            this.buttons = list;
        }
    }

    public class Offers {
        List<Offer> offers;

        public Offers(List<Offer> list) {
            this.offers = list;
        }
    }

    public class Routings {
        List<RoutingItem> routings;

        public Routings(List<RoutingItem> list) {
            this.routings = list;
        }
    }

    public class Servers {
        List<ServerInfo> servers;

        public Servers(List<ServerInfo> list) {
            this.servers = list;
        }
    }

    public class Tariffs {
        List<Tariff> tariffs;

        public Tariffs(List<Tariff> list) {
            this.tariffs = list;
        }
    }

    /**
     * True when any of the three loading steps was skipped; isAppDataLoaded plays no part here.
     */
    public boolean IsAnyDataSkipped() {
        return this.isSkippedSdn || this.isSkippedAuth || this.isSkippedServers;
    }

    /**
     * True only when data is loaded, serverList holds at least one entry with a non-empty country
     * code, and the data is fresh. Null entries and entries with empty codes are skipped; any
     * exception counts as false.
     */
    public boolean IsAppDataExist() {
        try {
            if (!this.isAppDataLoaded) {
                return false;
            }
            List<ServerInfo> list = this.serverList;
            if (list == null || list.isEmpty()) {
                return false;
            }
            // Walking a copy means a change to serverList cannot break the loop partway. A failure
            // while copying lands in the catch and gives false.
            Iterator<ServerInfo> it = new ArrayList<>(this.serverList).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ServerInfo next = it.next();
                if (next != null) {
                    String countryCode = next.countryCode;
                    if (countryCode != null && !countryCode.isEmpty()) {
                        // Only the first usable server decides whether the loaded data is still fresh (4 hours)
                        return TimeUnit.MILLISECONDS.toMinutes(AppUtils.now()) - TimeUnit.MILLISECONDS.toMinutes(this.dataLoadedTime) <= 240;
                    }
                }
            }
            // Reached when every entry is null or has an empty country code.
            return false;
        } catch (Exception unused) {
        }
        return false;
    }

    /**
     * Overwrites the saved fields, using the same defaults as the field initializers for missing
     * keys. Fields it does not read, such as googleToken, status, connectionStatus and
     * publicIpAddress, keep their current values.
     */
    public void RestoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            try {
                this.isSkippedSdn = bundle.getBoolean("isSkippedSdn", false);
                this.isSkippedAuth = bundle.getBoolean("isSkippedAuth", false);
                this.isSkippedServers = bundle.getBoolean("isSkippedServers", false);
                this.isAuthComplete = bundle.getBoolean("isAuthComplete", false);
                this.isAppDataLoaded = bundle.getBoolean("isAppDataLoaded", false);
                // getString with a default returns "null" both when the key is absent and when it
                // was stored as null.
                this.googleMail = bundle.getString("googleMail", "null");
                this.userTariffSpeed = bundle.getString("userTariffSpeed", "null");
                this.userTariffExpired = bundle.getString("userTariffExpired", "null");
                this.userType = bundle.getString("userType", "null");
                this.userIsApproved = bundle.getBoolean("userIsApproved", false);
                this.lastUserTariff = bundle.getString("lastUserTariff", "null");
                this.supportLink = bundle.getString("supportLink", "null");
                this.cert_expire_hours = bundle.getInt("cert_expire_hours", 0);
                this.servers_expire_minutes = bundle.getInt("servers_expire_minutes", 0);
                this.hours_to_first_rate_us = bundle.getInt("hours_to_first_rate_us", 96);
                this.hours_between_rate_us = bundle.getInt("hours_between_rate_us", 336);
                this.website_url = bundle.getString("website_url", "https://website.example");
                this.premiumLocalizedRu = bundle.getString("premiumLocalizedRu", "Про");
                this.showNewReferrer = bundle.getBoolean("showNewReferrer", false);
                this.isReferrerEnabled = bundle.getBoolean("isReferrerEnabled", false);
                this.isAutoServerEnabled = bundle.getBoolean("isAutoServerEnabled", false);
                this.referrerDescription = bundle.getString("referrerDescription", "null");
                this.referrerCount = bundle.getInt("referrerCount", 0);
                this.referrerCountDelta = bundle.getInt("referrerCountDelta", 0);
                this.referrerGoldDays = bundle.getInt("referrerGoldDays", 0);
                this.referrerGoldDaysDelta = bundle.getInt("referrerGoldDaysDelta", 0);
                this.connectTime = bundle.getLong("connectTime", 0);
                this.dataLoadedTime = bundle.getLong("dataLoadedTime", 0);
                this.isRoutingEnabled = bundle.getBoolean("isRoutingEnabled", true);
                this.isRunningInGBoxEnabled = bundle.getBoolean("isRunningInGBoxEnabled", false);
                this.isRoutingOnMainScreen = bundle.getBoolean("isRoutingOnMainScreen", true);
                this.rateUsEnabled = bundle.getBoolean("rateUsEnabled", false);
                this.deviceName = bundle.getString("deviceName", "null");
                this.deviceSecureId = bundle.getString("deviceSecureId", "null");
                this.referrerCode = bundle.getString("referrerCode", "null");
                this.referrerInviter = bundle.getString("referrerInviter", "null");
                this.cdnDomain = bundle.getString("cdnDomain", "null");
                this.cdnDomainEncoded = bundle.getString("cdnDomainEncoded", "null");
                Routings routings = JsonUtil.fromJson(bundle.getString("routingList"), Routings.class);
                // A null wrapper or a null inner list becomes an empty list. Copying into a new
                // ArrayList keeps the field a mutable ArrayList whatever list type the parser
                // produced.
                this.routingList = (routings == null || routings.routings == null) ? new ArrayList<>() : new ArrayList<>(routings.routings);
                Tariffs tariffs = JsonUtil.fromJson(bundle.getString("tariffsList"), Tariffs.class);
                this.tariffsList = (tariffs == null || tariffs.tariffs == null) ? new ArrayList<>() : new ArrayList<>(tariffs.tariffs);
                Servers servers = JsonUtil.fromJson(bundle.getString("serverList"), Servers.class);
                this.serverList = (servers == null || servers.servers == null) ? new ArrayList<>() : new ArrayList<>(servers.servers);
                Offers offers = JsonUtil.fromJson(bundle.getString("offersList"), Offers.class);
                this.offersList = (offers == null || offers.offers == null) ? new ArrayList<>() : new ArrayList<>(offers.offers);
                Buttons buttons = JsonUtil.fromJson(bundle.getString("buttonsList"), Buttons.class);
                this.buttonsList = (buttons == null || buttons.buttons == null) ? new ArrayList<>() : new ArrayList<>(buttons.buttons);
            } catch (Exception e) {
                // On any failure every list is cleared and the data is marked not loaded, so
                // IsAppDataExist returns false and the shown activities redirect to
                // WelcomeActivity. Scalar fields read before the failure keep their new values.
                this.routingList = new ArrayList();
                this.tariffsList = new ArrayList();
                this.serverList = new ArrayList();
                this.offersList = new ArrayList();
                this.buttonsList = new ArrayList();
                this.isAppDataLoaded = false;
                try {
                    // The logging call is wrapped so its own failure cannot escape into the
                    // lifecycle callback that called this method.
                    DebugHandler.LogAppMetrica(App.instance, "RestoreFromBundle Error", "message", e.toString());
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Writes the keys RestoreFromBundle reads. A key on only one side silently loses that value
     * across recreation.
     */
    public void SaveToBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            bundle.putBoolean("isSkippedSdn", this.isSkippedSdn);
            bundle.putBoolean("isSkippedAuth", this.isSkippedAuth);
            bundle.putBoolean("isSkippedServers", this.isSkippedServers);
            bundle.putBoolean("isAuthComplete", this.isAuthComplete);
            bundle.putBoolean("isAppDataLoaded", this.isAppDataLoaded);
            bundle.putString("googleMail", this.googleMail);
            bundle.putString("userTariffSpeed", this.userTariffSpeed);
            bundle.putString("userTariffExpired", this.userTariffExpired);
            bundle.putString("userType", this.userType);
            bundle.putBoolean("userIsApproved", this.userIsApproved);
            bundle.putString("lastUserTariff", this.lastUserTariff);
            bundle.putString("supportLink", this.supportLink);
            bundle.putInt("cert_expire_hours", this.cert_expire_hours);
            bundle.putInt("servers_expire_minutes", this.servers_expire_minutes);
            bundle.putInt("hours_to_first_rate_us", this.hours_to_first_rate_us);
            bundle.putInt("hours_between_rate_us", this.hours_between_rate_us);
            bundle.putString("website_url", this.website_url);
            bundle.putString("premiumLocalizedRu", this.premiumLocalizedRu);
            bundle.putBoolean("showNewReferrer", this.showNewReferrer);
            bundle.putBoolean("isReferrerEnabled", this.isReferrerEnabled);
            bundle.putBoolean("isAutoServerEnabled", this.isAutoServerEnabled);
            bundle.putString("referrerDescription", this.referrerDescription);
            bundle.putInt("referrerCount", this.referrerCount);
            bundle.putInt("referrerCountDelta", this.referrerCountDelta);
            bundle.putInt("referrerGoldDays", this.referrerGoldDays);
            bundle.putInt("referrerGoldDaysDelta", this.referrerGoldDaysDelta);
            bundle.putLong("connectTime", this.connectTime);
            bundle.putLong("dataLoadedTime", this.dataLoadedTime);
            bundle.putBoolean("isRoutingEnabled", this.isRoutingEnabled);
            bundle.putBoolean("isRunningInGBoxEnabled", this.isRunningInGBoxEnabled);
            bundle.putBoolean("isRoutingOnMainScreen", this.isRoutingOnMainScreen);
            bundle.putBoolean("rateUsEnabled", this.rateUsEnabled);
            bundle.putString("deviceName", this.deviceName);
            bundle.putString("deviceSecureId", this.deviceSecureId);
            bundle.putString("referrerCode", this.referrerCode);
            bundle.putString("referrerInviter", this.referrerInviter);
            bundle.putString("cdnDomain", this.cdnDomain);
            bundle.putString("cdnDomainEncoded", this.cdnDomainEncoded);
            bundle.putString("routingList", JsonUtil.toJson(new Routings(this.routingList)));
            bundle.putString("tariffsList", JsonUtil.toJson(new Tariffs(this.tariffsList)));
            bundle.putString("serverList", JsonUtil.toJson(new Servers(this.serverList)));
            bundle.putString("offersList", JsonUtil.toJson(new Offers(this.offersList)));
            bundle.putString("buttonsList", JsonUtil.toJson(new Buttons(this.buttonsList)));
        } catch (JsonParseException | IllegalArgumentException | ConcurrentModificationException e) {
            DebugHandler.LogAppMetrica(App.instance, "SaveToBundle Error", "message", e.getMessage());
        }
    }

    /**
     * Returns a fresh snapshot bundle for Intent extras, which AuthorizeActivity uses when it
     * opens TariffsActivity.
     */
    public Bundle ToBundle() {
        Bundle bundle = new Bundle();
        SaveToBundle(bundle);
        return bundle;
    }
}
