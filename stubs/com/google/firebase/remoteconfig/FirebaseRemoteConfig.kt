// Stand-in for com.google.firebase.remoteconfig (FirebaseRemoteConfig, get, remoteConfigSettings):
// defaults come from a <defaultsMap><entry><key/><value/></entry></defaultsMap> XML resource; a
// fetch reads a flat JSON object (key -> value) from the file named by the system property
// "remoteconfig.file" and activates it; without that property the defaults stay. Fetches are not
// throttled by the settings' minimum interval.
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.io.File
import org.json.JSONObject

class FirebaseRemoteConfig private constructor(private val context: Context) {
    private val defaults = HashMap<String, String>()
    /**
     * Active values live only in memory and are lost with the process, whereas the library
     * persists activated values across restarts.
     */
    private val active = HashMap<String, String>()
    /** Accepted; the fetch interval is not applied. */
    @Suppress("UNUSED_PARAMETER")
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Task.forResult(null)

    fun setDefaultsAsync(resourceId: Int): Task<Void> = try {
        val parsed = HashMap<String, String>()
        context.resources.getXml(resourceId).use { parser ->
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlResourceParser.START_TAG -> tag = parser.name
                    XmlResourceParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") value = parser.text
                    XmlResourceParser.END_TAG -> {
                        if (parser.name == "entry") {
                            key?.let { parsed[it.trim()] = value ?: "" }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
            }
        }
        synchronized(this) { defaults.clear(); defaults.putAll(parsed) }
        Task.forResult(null)
    } catch (e: Exception) {
        Task.forException(e)
    }

    /** Result: whether the values now active differ from those active before. */
    fun fetchAndActivate(): Task<Boolean> {
        // Without the property nothing is fetched and false is returned; otherwise the file is
        // read synchronously on the calling thread, whereas the library fetches over the network
        // in the background.
        val path = System.getProperty(FILE_PROPERTY) ?: return Task.forResult(false)
        return try {
            val json = JSONObject(File(path).readText())
            val fetched = json.keys().asSequence().associateWith { json.get(it).toString() }
            synchronized(this) {
                val changed = fetched != active
                active.clear(); active.putAll(fetched)
                Task.forResult(changed)
            }
        } catch (e: Exception) {
            Task.forException(e)
        }
    }

    internal fun value(key: String): String? = synchronized(this) { active[key] ?: defaults[key] }

    fun getString(key: String): String = value(key) ?: ""
    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L
    fun getDouble(key: String): Double = value(key)?.trim()?.toDoubleOrNull() ?: 0.0
    fun getBoolean(key: String): Boolean = value(key)?.trim()?.lowercase() in TRUE_VALUES

    companion object {
        const val FILE_PROPERTY = "remoteconfig.file"
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val instances = HashMap<FirebaseApp, FirebaseRemoteConfig>()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = FirebaseApp.getInstance().let { app ->
            synchronized(instances) { instances.getOrPut(app) { FirebaseRemoteConfig(app.applicationContext) } }
        }
    }
}

/**
 * Only asString is offered; the library's value class also has asLong, asDouble, asBoolean and
 * getSource.
 */
class FirebaseRemoteConfigValue internal constructor(private val value: String?) {
    fun asString(): String = value ?: ""
}

class FirebaseRemoteConfigSettings internal constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

operator fun FirebaseRemoteConfig.get(key: String): FirebaseRemoteConfigValue = FirebaseRemoteConfigValue(value(key))

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
