// Stand-in for UMP consent information (com.google.android.ump: ConsentInformation,
// ConsentRequestParameters, ConsentDebugSettings, FormError). With the EEA debug geography
// consent is REQUIRED until the form is answered (then OBTAINED), otherwise NOT_REQUIRED. The
// status lives in the default shared preferences (<package>_preferences), so every
// ConsentInformation sees the same answer. An update calls its success listener right away.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class ConsentInformation internal constructor(context: Context) {
    private val prefs = defaultPreferences(context)

    val consentStatus: Int get() = prefs.getInt(STATUS_KEY, ConsentStatus.UNKNOWN)

    val isConsentFormAvailable: Boolean get() = consentStatus == ConsentStatus.REQUIRED

    val privacyOptionsRequirementStatus: Int
        get() = prefs.getInt(PRIVACY_KEY, PrivacyOptionsRequirementStatus.UNKNOWN)

    @Suppress("UNUSED_PARAMETER")
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        val eea = params.consentDebugSettings?.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
        val status = when {
            !eea -> ConsentStatus.NOT_REQUIRED
            consentStatus == ConsentStatus.OBTAINED -> ConsentStatus.OBTAINED
            else -> ConsentStatus.REQUIRED
        }
        val privacy = if (eea) PrivacyOptionsRequirementStatus.REQUIRED else PrivacyOptionsRequirementStatus.NOT_REQUIRED
        prefs.edit().putInt(STATUS_KEY, status).putInt(PRIVACY_KEY, privacy).apply()
        onSuccess.onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    object PrivacyOptionsRequirementStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
    }

    internal companion object {
        const val STATUS_KEY = "ump_consent_status"
        const val PRIVACY_KEY = "ump_privacy_options_status"

        fun defaultPreferences(context: Context): SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}

/** The under-age tag is accepted and has no effect here. */
class ConsentRequestParameters private constructor(val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var debugSettings: ConsentDebugSettings? = null

        @Suppress("UNUSED_PARAMETER")
        fun setTagForUnderAgeOfConsent(value: Boolean) = this
        fun setConsentDebugSettings(settings: ConsentDebugSettings?) = apply { debugSettings = settings }
        fun build() = ConsentRequestParameters(debugSettings)
    }
}

/** Test device ids are accepted; every device is treated as a test device. */
class ConsentDebugSettings private constructor(val debugGeography: Int) {
    @Suppress("UNUSED_PARAMETER")
    class Builder(context: Context) {
        private var geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED

        fun addTestDeviceHashedId(hashedId: String) = this
        fun setDebugGeography(geography: Int) = apply { this.geography = geography }
        fun build() = ConsentDebugSettings(geography)
    }

    object DebugGeography {
        const val DEBUG_GEOGRAPHY_DISABLED = 0
        const val DEBUG_GEOGRAPHY_EEA = 1
    }
}

class FormError internal constructor(val errorCode: Int, val message: String)
