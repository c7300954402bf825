package com.brilaro.adssdk.consentform

import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

/**
 * Routes a resolved consent configuration to its matching callback. When newUser is true, it first
 * logs the choice and sends an analytics event, so returning users reach the callback without a
 * new event.
 */
fun notifyConsentStatus(
    configuration: AdConfiguration,
    newUser: Boolean,
    consentAccepted: () -> Unit,
    consentDenied: () -> Unit
) {
    when (configuration) {
        AdConfiguration.CONSENT_ACCEPTED -> {
            // The callback below runs whether or not newUser is set; only the log and the event
            // depend on it.
            if (newUser) {
                Logger.log(Level.INFO, Category.ConsentForm, "Consent Accepted by user")
                firebaseAnalytics("GDPR_consent_accepted", "GDPR_consent_accepted")
            }
            consentAccepted()
        }

        AdConfiguration.CONSENT_DENIED -> {
            if (newUser) {
                Logger.log(Level.INFO, Category.ConsentForm, "Consent Denied by user")
                firebaseAnalytics("GDPR_consent_denied", "GDPR_consent_denied")
            }
            consentDenied()
        }
    }
}
