/*
 * Reports whether web view is enabled for the held activity, or false when none is held.
 */
package com.brilaro.adssdk.billing

import com.brilaro.adssdk.utils.isWebViewEnabled

internal fun Billing8Play.oneTimeWebViewEnabled(): Boolean {
    val activity = activityRef.get() ?: return false
    return activity.isWebViewEnabled()
}
