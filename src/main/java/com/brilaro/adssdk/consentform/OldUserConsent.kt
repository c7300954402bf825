package com.brilaro.adssdk.consentform

internal suspend fun oldUserConsent(
    notRequired: Boolean,
    consentAccepted: () -> Unit,
    adConsentForm: AdmobConsentForm,
    consentDenied: () -> Unit
) {
    // When the form is not required, consent is taken as accepted without reading stored status.
    if (notRequired) {
        consentAccepted()
        return
    }
    // Reuses the form's own weak activity reference rather than creating a new one.
    sendConsentStatus(
        activity = adConsentForm.activity,
        consentAccepted = consentAccepted,
        consentDenied = consentDenied,
        newUser = false
    )
}
