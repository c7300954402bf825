/*
 * Wraps a consent-accepted callback so callers can invoke it as a suspending extension on a
 * CoroutineScope, running it directly.
 */
package com.brilaro.adssdk.consentform

import kotlinx.coroutines.CoroutineScope

internal class LoadAndShowConsentAccepted(private val consentAccepted: () -> Unit) {
    suspend operator fun CoroutineScope.invoke() {
        consentAccepted()
    }
}
