/*
 * Builds the same navigate_<from>_to_<to> event name as trackNavigateITZ, using identical
 * truncation. Any failure is swallowed by runCatching.
 */
package com.brilaro.adssdk.utils

import com.brilaro.adssdk.advert.firebaseAnalytics

// Track navigate_** to custom events
internal fun trackStartActivityITZ(from: String, to: String) {
    runCatching {
        // Only the first 13 characters are kept, so "SettingsActivity" becomes "settingsactiv".
        val modFrom = if (from.length > 13) {
            from.substring(0, 13).lowercase()
        } else {
            from.lowercase()
        }

        val modTo = if (to.length > 13) {
            to.substring(0, 13).lowercase()
        } else {
            to.lowercase()
        }

        firebaseAnalytics(
            "navigate_${modFrom}_to_$modTo",
            "navigate_${modFrom}_to_$modTo"
        )
    }
}
