/*
 * Two-state value recording whether the user accepted or denied consent.
 */
package com.brilaro.adssdk.consentform

enum class AdConfiguration {
    CONSENT_ACCEPTED,
    CONSENT_DENIED
}
