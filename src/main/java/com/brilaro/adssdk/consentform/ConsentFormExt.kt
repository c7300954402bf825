/*
 * Extensions on AdmobConsentForm that run the consent flow on the UMP SDK: they read and store
 * consent flags through prefHelper, choose IO or Main for each step, and send timing, state and
 * time zone events to the log and Firebase Analytics. oldUser reads the stored not-required flag
 * and hands it to oldUserConsent. newUser builds a (notRequired, formError) callback for
 * processConsentFormRequest. showConsentFormIfRequired reports outcomes through that same
 * two-Boolean shape. If prefHelper is null, flags are neither read nor written.
 */
package com.brilaro.adssdk.consentform

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.getTimeDifference
import com.brilaro.adssdk.utils.preferences.PrefEnums
import java.lang.ref.WeakReference
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The flag is read on the IO dispatcher and becomes false when prefHelper is null. oldUserConsent
 * is then called on Main, so its callbacks start on the main thread.
 */
suspend fun AdmobConsentForm.oldUser(
    consentAccepted: () -> Unit,
    consentDenied: () -> Unit
) {
    withContext(Dispatchers.IO) {
        val notRequired = prefHelper?.getBoolean(PrefEnums.CONSENT_NOT_REQUIRED.toString()) ?: false
        withContext(Dispatchers.Main) {
            oldUserConsent(notRequired, consentAccepted, this@oldUser, consentDenied)
        }
    }
}

suspend fun AdmobConsentForm.newUser(
    activity: WeakReference<FragmentActivity>,
    consentAccepted: () -> Unit,
    consentDenied: () -> Unit,
    consentFormShow: () -> Unit
) {
    // Taken before the request starts, so the response event measures the elapsed time from this
    // moment.
    val consentRequestedTime = System.currentTimeMillis()

    // Storing the flags is launched in the activity's lifecycle scope and runs apart from the
    // branch below. So consentAccepted may run before the flags are written. If the activity has
    // been collected, nothing is stored, but consentAccepted still runs when notRequired is true.
    val consentFormRequestResult: (Boolean, Boolean) -> Unit = { notRequired, formError ->
        activity.get()?.lifecycleScope?.launch(Dispatchers.IO) {
            logConsentResponseEvent(consentRequestedTime)

            // CONSENT_SHOWN is set only when no form error was reported. CONSENT_NOT_REQUIRED is
            // written on every call.
            if (!formError) {
                prefHelper?.putBoolean(PrefEnums.CONSENT_SHOWN.toString(), true)
            }
            prefHelper?.putBoolean(PrefEnums.CONSENT_NOT_REQUIRED.toString(), notRequired)
        }

        if (notRequired) {
            Logger.log(Level.INFO, Category.ConsentForm, "Consent not required so marked as Accepted")
            consentAccepted()
        } else {
            logTimeZone()
            activity.get()?.let {
                // No dispatcher is given, so lifecycleScope starts newUserConsent on the main
                // thread. It is cancelled if the activity is destroyed.
                it.lifecycleScope.launch {
                    newUserConsent(it, consentAccepted, consentDenied)
                }
            }

        }
    }
    processConsentFormRequest(consentFormRequestResult, consentFormShow)
}

fun logConsentResponseEvent(consentRequestedTime: Long) {
    // The difference becomes part of the event name, so each distinct value produces a separate
    // event name.
    val diff = getTimeDifference(consentRequestedTime)

    Logger.log(Level.DEBUG, Category.ConsentForm, "GDPR_consent_response_$diff")

    firebaseAnalytics("GDPR_consent_response_$diff", "GDPR_consent_response_$diff")
}

fun logTimeZone() {
    // A new, unscoped IO coroutine: nothing waits for it or cancels it.
    CoroutineScope(Dispatchers.IO).launch {
        try{
            val tz = TimeZone.getDefault().id
            // Separators become underscores and the result is cut to 30 characters. For example,
            // "Etc/GMT+5" becomes "Etc_GMT_5", and the event name stays within 38 characters after
            // the "GDPR_tz_" prefix.
            val eventTimeZone: String =
            tz.replace("/", "_")
                .replace("-", "_")
                .replace("+", "_")
                .replace(" ", "_")
                .let { if (it.length > 30) it.substring(0, 30) else it }
            Logger.log(Level.DEBUG, Category.ConsentForm, "GDPR_tz_$eventTimeZone")

            firebaseAnalytics("GDPR_tz_$eventTimeZone", "GDPR_tz_$eventTimeZone")

        }catch (e: java.lang.Exception){
            // Time zone logging is best effort; failures are ignored.
        }

    }
}

suspend fun sendConsentStatus(
    activity: WeakReference<FragmentActivity>,
    consentAccepted: () -> Unit,
    consentDenied: () -> Unit,
    newUser: Boolean
): AdConfiguration = withContext(Dispatchers.IO) {
    // The status is fetched on IO, the callbacks are notified on Main, and the same status is
    // returned to the caller.
    val status = ConsentHelper.getConsentStatus(activity)
    withContext(Dispatchers.Main) {
        notifyConsentStatus(status, newUser, consentAccepted, consentDenied)
    }
    status
}

fun AdmobConsentForm.getConsentParams(): ConsentRequestParameters? {
    return if (isDebugEnabled) {
        // If the activity has been collected, the whole function returns null, not the non-debug
        // parameters.
        val debugSettings = ConsentDebugSettings.Builder(activity.get() ?: return null)
            .addTestDeviceHashedId(testID)
            .setDebugGeography(debugGeography)
            .build()

        ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(tagForUnderAge)
            .setConsentDebugSettings(debugSettings)
            .build()
    } else {
        ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(tagForUnderAge)
            .build()
    }
}

fun AdmobConsentForm.showConsentFormIfRequired(
    consentForm: ConsentForm, formDismiss: (Boolean, Boolean) -> Unit,
    consentFormShow: () -> Unit
) {
    when {
        // Only a REQUIRED status shows the form. Any other status, or a null consentInformation,
        // goes to the else branch and is reported as not required.
        consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED -> {
            Logger.log(Level.DEBUG, Category.ConsentForm, "Consent Form Required")
            consentFormShow()
            Logger.log(Level.DEBUG, Category.ConsentForm, "Consent Form Show")
            // If the activity is gone, the function returns without calling formDismiss, even
            // though consentFormShow has already run.
            consentForm.show(activity.get() ?: return, object : ConsentForm.OnConsentFormDismissedListener {
                override fun onConsentFormDismissed(formError: FormError?) {
                    // A status still REQUIRED, e.g. after a form error, is reported as consent
                    // not given, so the caller decides from the stored status.
                    when (consentInformation?.consentStatus) {
                        ConsentInformation.ConsentStatus.OBTAINED -> {
                            Logger.log(Level.DEBUG, Category.ConsentForm, "Consent State Obtained")
                            firebaseAnalytics("GDPR_consent_state_obtained", "GDPR_consent_state_obtained")
                            formDismiss(false, false)
                        }
                        ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                            Logger.log(Level.DEBUG, Category.ConsentForm, "Consent State Not Required")
                            firebaseAnalytics("GDPR_consent_state_not_required", "GDPR_consent_state_not_required")
                            formDismiss(true, false)
                        }
                        ConsentInformation.ConsentStatus.UNKNOWN -> {
                            Logger.log(Level.DEBUG, Category.ConsentForm, "Consent State Unknown")
                            firebaseAnalytics("GDPR_consent_state_unknown", "GDPR_consent_state_unknown")
                            formDismiss(false, false)
                        }
                        else -> formDismiss(false, formError != null)
                    }
                }
            })
        }
        else -> {
            firebaseAnalytics("GDPR_consent_not_required", "GDPR_consent_not_required")
            Logger.log(Level.DEBUG, Category.ConsentForm, "Consent Form Not Required")
            formDismiss(true, false)
        }
    }
}
