/*
 * Runs when an interstitial records an impression. It starts the show cooldown from that moment
 * and marks an ad as showing. For exit ads it also starts the exit cooldown. It then notifies that
 * type's show listener. Dismissal later rewrites the same deadlines from the close time: an
 * impression at 0 with a capping of 30000 gives 30000, and a dismissal at 12000 moves it to 42000.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.defaultShowInterstitialListener
import com.brilaro.adssdk.utils.exitAdShowCappingValue
import com.brilaro.adssdk.utils.exitInterAdShowCapping
import com.brilaro.adssdk.utils.exitShowInterstitialListener
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.newInstanceShowInterstitialListener

suspend fun handleAdImpression(
    fullScreenAds: FullScreenAds,
    adShowCapping: Long,
    exitAdShowCapping: Long
) {
    Logger.log(
        Level.DEBUG,
        Category.FullScreenAd,
        "${fullScreenAds.adType} full screen ad impression"
    )
    interAndOpenAdShowCapping = System.currentTimeMillis() + adShowCapping
    // This flag is reset to false by handleAdDismissed or handleAdFailedToShow.
    AppUtils.isShowingInterAd = true
    if (fullScreenAds.adType == InterstitialAdType.EXIT_AD) {
        exitInterAdShowCapping = System.currentTimeMillis() + exitAdShowCapping
        exitAdShowCappingValue = exitAdShowCapping
    }
    when (fullScreenAds.adType) {
        InterstitialAdType.DEFAULT_AD -> defaultShowInterstitialListener?.fullScreenAdShow()
        InterstitialAdType.NEW_INSTANCE_AD -> newInstanceShowInterstitialListener?.fullScreenAdShow()
        InterstitialAdType.EXIT_AD -> exitShowInterstitialListener?.fullScreenAdShow()
    }
}
