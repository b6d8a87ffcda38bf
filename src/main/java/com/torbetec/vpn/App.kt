/*
 * Initializes process-wide state when the application starts. It sets the static instance, opens
 * MMKV and starts WorkManager with a custom configuration. It then restores the saved connect time
 * and night mode, seeds the routing ruleset from a bundled asset when none is stored, turns on
 * analytics, and loads or creates the device name and secure ID. attachBaseContext sets instance
 * before onCreate runs, so code in onCreate can already use App.instance. Later steps read and
 * write through AppPrefs and PrefsHolder, which are backed by MMKV, so MMKV.initialize has to run
 * first.
 */
package com.torbetec.vpn

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torbetec.vpn.dto.RoutingType
import com.torbetec.vpn.dto.RulesetItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV
import app.receiver.PrefsHolder
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.ReporterConfig
import com.torbetec.vpn.util.JsonUtil
import util.Utils

class App : android.app.Application() {

    /**
     * Passed to WorkManager.initialize in onCreate; setDefaultProcessName names the process that
     * WorkManager treats as its default one.
     */
    val configuration = Configuration.Builder().apply {
        this.setDefaultProcessName("com.torbetec.vpn:bg")
    }.build()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate() {
        super.onCreate()

        MMKV.initialize(this)

        // WorkManager.initialize throws if WorkManager is already set up in this process, so it is
        // called only when no instance exists yet.
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(this, configuration)
        }

        AppData.instance.connectTime = AppPrefs.getLongValue("connectTime", 0L)

        // Stored values "0", "1" and "2" map to night mode follow-system, no and yes; any other
        // value makes no call.
        PrefsHolder.settingsStorage().decodeString("pref_ui_mode_night", "0")?.let { nightMode ->
            when (nightMode) {
                "0" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                "1" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                "2" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
        }

        // Seeding happens only when the stored ruleset is missing or empty, and a stored one is
        // never overwritten here. The asset for RoutingType index 0 is parsed and written back out
        // as JSON. An empty file or an empty array stores an empty string instead.
        val rulesets = PrefsHolder.decodeRoutingRulesets()
        if (rulesets.isNullOrEmpty()) {

            val routingType = RoutingType.fromIndex(0)
            val assetName = routingType.fileName

            val json = Utils.readAssetText(App.instance, assetName)
            if (TextUtils.isEmpty(json)) {
                PrefsHolder.settingsStorage().encode("pref_routing_ruleset", "")
            } else {
                val ruleset = JsonUtil.fromJson(json, Array<RulesetItem>::class.java)
                    .toMutableList()
                if (ruleset.isEmpty()) {
                    PrefsHolder.settingsStorage().encode("pref_routing_ruleset", "")
                } else {
                    val finalCfg = JsonUtil.toJson(ruleset)
                    PrefsHolder.settingsStorage().encode("pref_routing_ruleset", finalCfg)
                }
            }
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        AppMetrica.activate(
            applicationContext,
            AppMetricaConfig.newConfigBuilder("APPMETRICA_API_KEY")
                .build()
        )

        AppMetrica.activateReporter(
            applicationContext,
            ReporterConfig.newConfigBuilder("APPMETRICA_API_KEY")
                .build()
        )

        AppData.instance.deviceName =
            AppPrefs.getStringFromPrefs(this, "settings_data", "device_id", "null")
        // The device name is built once and saved with putString, which writes to the AppPrefs
        // primary store, so later launches find it in the first lookup tier. For example,
        // manufacturer "Maker X", SDK 33 and model "Model 5" give "MakerX33Model5" once whitespace
        // is stripped.
        if (AppUtils.isEmpty(AppData.instance.deviceName)) {
            AppData.instance.deviceName = (Build.MANUFACTURER + Build.VERSION.SDK_INT
                .toString() + Build.MODEL.toString()).replace("\\s".toRegex(), "")

            AppPrefs.putString(
                "device_id",
                AppData.instance.deviceName
            )
        }

        AppData.instance.deviceSecureId = AppPrefs.getStringFromPrefs(
            this,
            "settings_data",
            "device_secure_id",
            "null"
        )

        if (AppUtils.isEmpty(AppData.instance.deviceSecureId)) {
            AppData.instance.deviceSecureId = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )

            AppPrefs.putString(
                "device_secure_id",
                AppData.instance.deviceSecureId
            )
        }
    }
    companion object {
        lateinit var instance: App

    }
}
