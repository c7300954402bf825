package com.brilaro.adssdk.consentform

import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/**
 * Wraps the activity in a WeakReference and passes it to sendConsentStatus with newUser set to
 * true, so the shared status path treats the call as a first-time consent.
 */
internal suspend fun newUserConsent(
    activity: FragmentActivity,
    consentAccepted: () -> Unit,
    consentDenied: () -> Unit
) {
    val activityWeakReference = WeakReference(activity)
    sendConsentStatus(
        activity = activityWeakReference,
        consentAccepted = consentAccepted,
        consentDenied = consentDenied,
        newUser = true
    )
}
