/*
 * Runs after an interstitial closes. It restarts the show cooldowns from the time of dismissal and
 * clears the showing flag. It then drops the stored ad for this type and tells that type's show
 * listener. Finally it starts a fresh load, but only when a reload was requested.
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
import com.brilaro.adssdk.utils.recentAdShowCappingValue

suspend fun handleAdDismissed(
    fullScreenAds: FullScreenAds,
    adShowCapping: Long,
    exitAdShowCapping: Long,
    remoteConfig: Boolean
) {
    Logger.log(
        Level.DEBUG,
        Category.FullScreenAd,
        "${fullScreenAds.adType} full screen ad dismiss"
    )
    // The cooldown is kept both as a raw duration and as an absolute deadline; for example, a
    // capping of 30000 at time 1,000,000 ms gives a deadline of 1,030,000.
    recentAdShowCappingValue = adShowCapping
    interAndOpenAdShowCapping = System.currentTimeMillis() + adShowCapping
    AppUtils.isShowingInterAd = false
    // Only exit ads also restart the separate exit cooldown, using the same
    // deadline-plus-raw-value pair.
    if (fullScreenAds.adType == InterstitialAdType.EXIT_AD) {
        exitInterAdShowCapping = System.currentTimeMillis() + exitAdShowCapping
        exitAdShowCappingValue = exitAdShowCapping
    }
    when (fullScreenAds.adType) {
        InterstitialAdType.DEFAULT_AD -> {
            // The slot is cleared before the listener is called, so the listener sees no stored ad
            // of this type.
            AppUtils.mInterstitialAd = null
            defaultShowInterstitialListener?.fullScreenAdDismissed()
        }

        InterstitialAdType.NEW_INSTANCE_AD -> {
            AppUtils.mInterstitialAdNewInstance = null
            newInstanceShowInterstitialListener?.fullScreenAdDismissed()
        }

        InterstitialAdType.EXIT_AD -> {
            AppUtils.mInterstitialExitAd = null
            exitShowInterstitialListener?.fullScreenAdDismissed()
        }
    }
    // The reload flag is switched off before loading, so a reload request is used up once per
    // dismissal. The anonymous listener overrides nothing, so only FullScreenAdListener's default
    // members react to this load.
    if (!fullScreenAds.canReloadAd()) return
    fullScreenAds.setReloadAd(false)
    fullScreenAds.loadFullScreenAd(object : FullScreenAdListener {}, remoteConfig)
}
