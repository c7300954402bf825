/*
 * Returns false when no activity is held, otherwise that activity's web view flag.
 */
package com.brilaro.adssdk.billing

import com.brilaro.adssdk.utils.isWebViewEnabled

internal fun Billing8Play.subscriptionWebViewEnabled(): Boolean {
    val activity = activityRef.get() ?: return false
    return activity.isWebViewEnabled()
}
