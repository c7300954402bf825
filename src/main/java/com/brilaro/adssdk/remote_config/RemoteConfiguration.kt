/*
 * Wraps FirebaseRemoteConfig: typed getters read already-activated values, and the two initialize
 * methods apply a fetch interval, register defaults, then fetchAndActivate and hand the string
 * stored under jsonKey to onSuccess. Completion callbacks hold the activity only weakly and are
 * skipped once it is gone, finishing or destroyed, so they never run against a dead screen.
 * initializeConfig takes a caller's defaults XML with a 1-hour fallback; initializeSDKConfig uses
 * the SDK's bundled defaults with a 6-hour fallback.
 */
package com.brilaro.adssdk.remote_config

import android.app.Activity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.get
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.quametor.sdk.R
import java.lang.ref.WeakReference

class RemoteConfiguration(private val activity: Activity) {
    /**
     * Never reassigned here, so getters return the active or default value for a key; missing keys
     * yield Firebase's static defaults such as false, 0 or an empty string.
     */
    private var remoteConfig: FirebaseRemoteConfig? = FirebaseRemoteConfig.getInstance()
    fun getRemoteConfigBoolean(booleanKey:String):Boolean?{
        return remoteConfig?.getBoolean(booleanKey)
    }
    fun getRemoteConfigLong(longKey:String):Long?{
        return remoteConfig?.getLong(longKey)
    }
    fun getRemoteConfigDouble(doubleKey:String):Double?{
        return remoteConfig?.getDouble(doubleKey)
    }
    fun getRemoteConfigString(stringKey:String):String?{
        return remoteConfig?.getString(stringKey)
    }

    fun initializeConfig(
        defaultXmlFile: Int,
        jsonKey: String,
        onSuccess: (String) -> Unit,
        onFailure: (Exception) -> Unit,
        minimumFetchIntervalInHours: Long = 1L,
    ) {

        // For example, -3 or 0 becomes 1 hour; AppUtils.getFetchInterval then turns the hour count
        // into seconds.
        val fetchInterval = if (minimumFetchIntervalInHours > 0) minimumFetchIntervalInHours else 1L  // Ensure fetch interval is positive

        try {
            val configSettings = remoteConfigSettings {
                minimumFetchIntervalInSeconds = AppUtils.getFetchInterval(fetchInterval)
               Logger.log(Level.DEBUG,Category.General, "remote fetch interval in debug 60 seconds and in release $fetchInterval hours")
            }
            remoteConfig?.setConfigSettingsAsync(configSettings)

            // Defaults cover keys the fetch does not deliver and are what the getters return
            // before any activation.
            remoteConfig?.setDefaultsAsync(defaultXmlFile)

            // The weak reference lets the activity be collected while the fetch is pending; the
            // listener checks it before invoking either callback.
            val activityRef = WeakReference(activity)
            remoteConfig?.fetchAndActivate()?.addOnCompleteListener { task ->
                val activity = activityRef.get()
                // When the activity is gone, neither onSuccess nor onFailure runs, so the caller
                // gets no signal at all.
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    Logger.log(Level.WARN,Category.General, "Activity is no longer valid, skipping callback.")
                    return@addOnCompleteListener
                }

                try {
                    if (task.isSuccessful) {
                        val updated = task.result
                        Logger.log(Level.DEBUG,Category.General, "Config params updated: $updated")
                        val adsJson = remoteConfig?.get(jsonKey)?.asString()
                        // task.result only tells whether new values were activated; the JSON is
                        // read either way, so cached or default values still reach onSuccess.
                        adsJson?.let { onSuccess.invoke(it) }
                    } else {
                        val exception = task.exception
                        // A failed task with no exception skips onFailure but is still logged.
                        exception?.let { onFailure.invoke(it) }
                        Logger.log(Level.ERROR, Category.General,"Remote Fetch failed:${exception?.message}", task.exception)
                    }
                } catch (e: Exception) {
                    // Exceptions thrown while reading the value or inside onSuccess also land
                    // here, so a single fetch can reach both callbacks.
                    onFailure.invoke(e)
                    Logger.log(Level.ERROR,Category.General, "Remote Fetch failed:${e.message}", e)
                }
            }
        } catch (e: Exception) {
            // Only setup errors thrown synchronously reach here; they are logged and neither
            // callback is invoked.
            Logger.log(Level.ERROR,Category.General, "Error initializing config: ${e.message}", e)
        }
    }
    /**
     * Same flow as initializeConfig, but defaults come from the SDK's bundled XML and zero or
     * negative hours become 6.
     */
    fun initializeSDKConfig(
        jsonKey: String,
        onSuccess: (String) -> Unit,
        onFailure: (Exception) -> Unit,
        minimumFetchIntervalInHours: Long = 6L,
    ) {
        val fetchInterval = if (minimumFetchIntervalInHours > 0) minimumFetchIntervalInHours else 6L  // Ensure fetch interval is positive

        try {
            val configSettings = remoteConfigSettings {
                minimumFetchIntervalInSeconds = AppUtils.getFetchInterval(fetchInterval)
                Logger.log(Level.DEBUG,Category.General, "remote fetch interval in debug 60 seconds and in release $fetchInterval hours")
            }
            remoteConfig?.setConfigSettingsAsync(configSettings)

            // These defaults replace any registered earlier on the shared FirebaseRemoteConfig
            // instance.
            remoteConfig?.setDefaultsAsync(R.xml.ads_sdk_remote_config_defaults)

            val activityRef = WeakReference(activity)
            remoteConfig?.fetchAndActivate()?.addOnCompleteListener { task ->
                val activity = activityRef.get()
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    Logger.log(Level.WARN,Category.General, "Activity is no longer valid, skipping callback.")
                    return@addOnCompleteListener
                }

                try {
                    if (task.isSuccessful) {
                        val updated = task.result
                        Logger.log(Level.DEBUG,Category.General, "Config params updated: $updated")
                        val adsJson = remoteConfig?.get(jsonKey)?.asString()
                        adsJson?.let { onSuccess.invoke(it) }
                    } else {
                        val exception = task.exception
                        exception?.let { onFailure.invoke(it) }
                        Logger.log(Level.ERROR, Category.General,"Remote Fetch failed:${exception?.message}", task.exception)
                    }
                } catch (e: Exception) {
                    onFailure.invoke(e)
                    Logger.log(Level.ERROR,Category.General, "Remote Fetch failed:${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Logger.log(Level.ERROR,Category.General, "Error initializing SDK config: ${e.message}", e)
        }
    }
}
