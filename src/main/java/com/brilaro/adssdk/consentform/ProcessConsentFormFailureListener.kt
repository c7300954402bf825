package com.brilaro.adssdk.consentform

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

internal class ProcessConsentFormFailureListener(
    private val onFormDismiss: (Boolean, Boolean) -> Unit,
) : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override
    fun onConsentInfoUpdateFailure(error: FormError) {
        // Logs the same string as event name and value.
        firebaseAnalytics(
            "GDPR_consent_info_update_failure",
            "GDPR_consent_info_update_failure"
        )
        Logger.log(Level.ERROR, Category.ConsentForm, "Error getting Consent Info Update:" + error.message)
        // Reports a failed consent info update as a form error, onFormDismiss(false, true), after
        // logging, so the caller proceeds from the stored status instead of waiting on a form.
        onFormDismiss(false, true)
    }
}
