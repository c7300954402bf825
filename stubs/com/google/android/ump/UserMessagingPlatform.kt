// Stand-in for the UMP form (com.google.android.ump: UserMessagingPlatform, ConsentForm): the form
// is an AlertDialog with Accept and Decline. Answering writes IABTCF_PurposeConsents and
// IABTCF_PurposeLegitimateInterests (eleven "1"s or "0"s) and the OBTAINED status into the default
// shared preferences, then calls the dismissed listener.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

object UserMessagingPlatform {
    private const val FORM_UNAVAILABLE = 2

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = ConsentInformation(context.applicationContext)

    @JvmStatic
    fun loadConsentForm(
        context: Context,
        onSuccess: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener,
    ) {
        if (getConsentInformation(context).isConsentFormAvailable) onSuccess.onConsentFormLoadSuccess(ConsentForm())
        else onFailure.onConsentFormLoadFailure(FormError(FORM_UNAVAILABLE, "No consent form available"))
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        if (getConsentInformation(activity).privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            ConsentForm().show(activity, listener)
        } else {
            listener.onConsentFormDismissed(FormError(FORM_UNAVAILABLE, "Privacy options are not required"))
        }
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}

class ConsentForm internal constructor() {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        AlertDialog.Builder(activity)
            .setTitle("Your privacy")
            .setMessage("This app and its partners use your data to show personalised ads.")
            .setCancelable(false)
            .setPositiveButton("Accept") { _, _ -> answer(activity, true, listener) }
            .setNegativeButton("Decline") { _, _ -> answer(activity, false, listener) }
            .show()
    }

    private fun answer(context: Context, accepted: Boolean, listener: OnConsentFormDismissedListener) {
        val purposes = (if (accepted) "1" else "0").repeat(PURPOSES)
        // Only these two TCF keys and the status are written, with every purpose set alike; a real
        // consent form also stores keys such as IABTCF_TCString and IABTCF_gdprApplies.
        ConsentInformation.defaultPreferences(context).edit()
            .putString("IABTCF_PurposeConsents", purposes)
            .putString("IABTCF_PurposeLegitimateInterests", purposes)
            .putInt(ConsentInformation.STATUS_KEY, ConsentInformation.ConsentStatus.OBTAINED)
            .apply()
        listener.onConsentFormDismissed(null)
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }

    private companion object {
        const val PURPOSES = 11
    }
}
