package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

/**
 * Logs the show and sets the shared AppUtils.isShowingInterAd flag, which stays true until other
 * code clears it.
 */
fun FullScreenAds.logFullScreenAdShown() {
    Logger.log(Level.DEBUG, Category.FullScreenAd, "$adType full screen ad show")
    AppUtils.isShowingInterAd = true
}
