package com.brilaro.adssdk.consentform

internal suspend fun oldUserConsent(
    notRequiredOrLoaded: Boolean,
    consentAccepted: () -> Unit,
    adConsentForm: AdmobConsentForm,
    consentDenied: () -> Unit
) {
    // When the form is not required or is already loaded, consent is taken as accepted without
    // reading stored status.
    if (notRequiredOrLoaded) {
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
