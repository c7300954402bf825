/*
 * Writes only a debug log entry when the inline adaptive banner fails to refresh, leaving views
 * and listeners untouched.
 */
package com.brilaro.adssdk.banner_ads

import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

/** Logs a failed refresh of the inline adaptive banner. */
internal fun handleInlineAdaptiveRefreshFailure() {
    Logger.log(Level.DEBUG, Category.BannerAd, "InLine Adaptive Failed to Refresh")
}
