/*
 * Runs the Google User Messaging Platform consent flow for a host activity that is held through a
 * weak reference. A nested builder collects test, geography, under-age and debug settings and
 * creates the instance. loadAndShowAdmobConsentForm reads a stored "shown" flag off the main
 * thread, then on the main thread hands off to a returning-user or first-time path.
 * processConsentFormRequest refreshes consent information, checkFormAvailable checks whether a
 * form exists, and loadAndDisplayConsentForm loads it, each reporting through a (isNotRequired,
 * failedToLoad) callback. Companion helpers check for and open the privacy options form on their
 * own.
 */
package com.brilaro.adssdk.consentform

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.brilaro.adssdk.utils.preferences.PrefEnums
import com.brilaro.adssdk.utils.tryCatch
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from ConsentBuilder.build(). Each step calls
 * activity.get() again instead of caching the activity, so work stops quietly once the activity
 * has been collected.
 */
class AdmobConsentForm private constructor(
    internal val activity: WeakReference<FragmentActivity>,
    internal val testID: String,
    internal val debugGeography: Int,
    internal val tagForUnderAge: Boolean,
    internal val isDebugEnabled: Boolean,
) {

    internal var prefHelper: MyPrefHelper? = null
    /**
     * processConsentFormRequest sets this and checkFormAvailable reads it, so the consent update
     * has to run before the availability check.
     */
    internal var consentInformation: ConsentInformation? = null

    fun loadAndShowAdmobConsentForm(consentAccepted:()->Unit,consentDenied:()->Unit,consentFormShow:()->Unit) {
        // If the activity is already gone, nothing is launched and none of the three callbacks
        // runs. Because the job lives in the activity's lifecycleScope, it is cancelled when that
        // lifecycle ends.
        activity.get()?.lifecycleScope?.launch(Dispatchers.IO) {
            try {
                val hostActivity = activity.get() ?: return@launch
                prefHelper = MyPrefHelper.getInstance(hostActivity)
                // A missing helper or a missing stored value reads as false, which sends the user
                // down the first-time path.
                val isConsentFormShown = prefHelper?.getBoolean(PrefEnums.CONSENT_SHOWN.toString())?:false

                // The rest of the flow, including the caller's callbacks, runs on the main thread.
                withContext(Dispatchers.Main) {
                    if (isConsentFormShown) {
                        oldUser(consentAccepted, consentDenied)
                    } else {
                        newUser(activity, consentAccepted, consentDenied, consentFormShow)
                    }
                }
            } catch (e: Exception) {
                // On any failure the flow continues as if consent was given
                withContext(Dispatchers.Main) {
                    consentAccepted.invoke()
                }
            }
        }
    }

    /**
     * If getConsentParams returns null, or the activity is gone when the request is made, this
     * returns early and neither callback is invoked.
     */
    internal fun processConsentFormRequest(
        onFormDismiss: (Boolean, Boolean) -> Unit,
        consentFormShown: () -> Unit
    ) {
        if (activity.get() == null) {
            Logger.log(Level.ERROR,Category.ConsentForm,"Provided Activity is null")
            return
        }
        val params = getConsentParams()
        activity.get()?.let {
            consentInformation = UserMessagingPlatform.getConsentInformation(it)

            consentInformation?.let { consentInfo ->
                consentInfo.requestConsentInfoUpdate(activity.get()?:return, params?:return,
                    object : ConsentInformation.OnConsentInfoUpdateSuccessListener {
                        override fun onConsentInfoUpdateSuccess() {
                            firebaseAnalytics("GDPR_consent_info_update_success", "GDPR_consent_info_update_success")
                            checkFormAvailable(onFormDismiss, consentFormShown)
                        }
                    },
                    ProcessConsentFormFailureListener(onFormDismiss)
                )
            }
        }
    }

    fun checkFormAvailable(
        onFormDismiss: (Boolean, Boolean) -> Unit,
        consentFormShown: () -> Unit
    ) {
        // Comparing with == true makes a null consentInformation, for example before any update,
        // take the not-available branch.
        if (consentInformation?.isConsentFormAvailable == true) {
            Logger.log(Level.DEBUG,Category.ConsentForm,"Consent Form Available")
            firebaseAnalytics("GDPR_consent_loaded", "GDPR_consent_loaded")
            loadAndDisplayConsentForm(onFormDismiss, consentFormShown)
        } else {
            Logger.log(Level.DEBUG,Category.ConsentForm,"Consent Form Not Available")
            firebaseAnalytics("GDPR_consent_not_available", "GDPR_consent_not_available")
            // (true, false) reports that no form is needed rather than a failure.
            onFormDismiss(true, false)
        }
    }

    private fun loadAndDisplayConsentForm(
        callback: (isNotRequired:Boolean, failedToLoad:Boolean) -> Unit,
        consentFormShown: () -> Unit
    ) {
        // A collected activity ends the flow here without calling the callback.
        val hostActivity = activity.get() ?: return
        UserMessagingPlatform.loadConsentForm(hostActivity,
            object : UserMessagingPlatform.OnConsentFormLoadSuccessListener {
                override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
                    showConsentFormIfRequired(consentForm, callback,consentFormShown)
                }
            },
            object : UserMessagingPlatform.OnConsentFormLoadFailureListener {
                override fun onConsentFormLoadFailure(formError: FormError) {
                    // The event name carries the numeric error code. For example, code 1 gives
                    // "GDPR_consent_load_error_1".
                    firebaseAnalytics("GDPR_consent_load_error_" + formError.errorCode,"GDPR_consent_load_error_" + formError.errorCode)
                    Logger.log(Level.ERROR,Category.ConsentForm,"Failed to load consent form:${formError.message}")
                    // (false, true) means a form was needed but could not be loaded.
                    callback(false, true)
                }
            })
    }

    class ConsentBuilder(private val activity: WeakReference<FragmentActivity>) {
        private var testDeviceID: String = ""
        /**
         * Unless setDebugGeography is called, the geography defaults to the EEA value.
         */
        private var debugGeography: Int = ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
        private var tagForUnderAge: Boolean = false
        private var debugEnabled: Boolean = false

        /**
         * Each setter returns the builder through apply, so calls can be chained. build() also
         * works with nothing set, giving an empty test ID and both flags false.
         */
        fun setTestDeviceID(testID: String) = apply { this.testDeviceID = testID }
        fun setDebugGeography(debugGeography: Int) = apply { this.debugGeography = debugGeography }
        fun setTagForUnderAgeConsent(value: Boolean) = apply { this.tagForUnderAge = value }
        fun setDebugEnabled(value: Boolean) = apply { this.debugEnabled = value }

        fun build() = AdmobConsentForm(activity, testDeviceID, debugGeography, tagForUnderAge, debugEnabled)
    }
    companion object{
        fun getInstance(activity: FragmentActivity): ConsentBuilder {
            return ConsentBuilder(WeakReference(activity))
        }
        /**
         * Checks if you are required to show a privacy options form.
         */
        fun canShowPrivacyOptions(context: FragmentActivity): Boolean {
            // A null result from tryCatch turns into false, so a failure reads as "options not
            // required".
            return tryCatch {
                val consentInfo = UserMessagingPlatform.getConsentInformation(context)
                consentInfo.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            }?:false
        }

        /**
         * Presents a privacy options form. If presenting it fails, the callback gets null.
         */
        fun showPrivacyConsentForm(activity: FragmentActivity, callback: ((FormError?) -> Unit)? = null) {
            tryCatch {
                // The callback receives the FormError, or null when the form closes without error.
                // Any error is logged after the callback has run.
                UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                    callback?.invoke(formError)
                    formError?.let { Logger.log(Level.ERROR,Category.ConsentForm,"error showing privacy consent:${it.message}") }
                }
            }?:callback?.invoke(null)
        }
    }
}
