/*
 * Logs a large banner click and forwards it to the registered listener, if one is set.
 */
package com.brilaro.adssdk.banner_ads

import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

internal fun largeBannerAdClicked() {
    Logger.log(Level.DEBUG, Category.BannerAd, "Large Banner Clicked")
    AppUtils.largeAdViewListener?.onAdClicked()
}
