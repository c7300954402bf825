/*
 * Reads the IAB TCF purpose consent and legitimate interest strings from the default shared
 * preferences and reduces them to CONSENT_ACCEPTED or CONSENT_DENIED. It falls back to
 * CONSENT_ACCEPTED when the activity has been released or tryCatch yields null.
 */
package com.brilaro.adssdk.consentform

import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.brilaro.adssdk.consentform.AdConfiguration.CONSENT_ACCEPTED
import com.brilaro.adssdk.consentform.AdConfiguration.CONSENT_DENIED
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.tryCatch
import java.lang.ref.WeakReference

object ConsentHelper {
    fun getConsentStatus(context: WeakReference<FragmentActivity>): AdConfiguration {
        return tryCatch {

            var purposeConsents: String? = "00000000000"
            var legitimateInterests: String? = "00000000000"
            // A cleared weak reference leaves no context to read preferences from, so the result
            // is CONSENT_ACCEPTED.
            val activityContext = context.get() ?: return@tryCatch CONSENT_ACCEPTED
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(activityContext)

            purposeConsents = sharedPref.getString("IABTCF_PurposeConsents", purposeConsents)
            legitimateInterests =
                sharedPref.getString("IABTCF_PurposeLegitimateInterests", legitimateInterests)
            Logger.log(Level.DEBUG,Category.ConsentForm,msg = "consent:" + purposeConsents + " interest:" + legitimateInterests)
            // Denied only when every purpose consent and every legitimate interest is '0';
            // otherwise, return CONSENT_ACCEPTED.

            val isConsentDenied = purposeConsents?.all { it == '0' } ?: false
            // A null string yields false here, so it can never cause denial. For example, consents
            // "10000000000" with all-'0' interests give false && true, so the result is
            // CONSENT_ACCEPTED.
            val isInterestDenied = legitimateInterests?.all { it == '0' } ?: false
            return@tryCatch if (isConsentDenied && isInterestDenied) CONSENT_DENIED else CONSENT_ACCEPTED

        } ?: CONSENT_ACCEPTED
    }
}
