/*
 * Tracks time-based capping of full-screen ads. isFullScreenCappingEnabled compares the shared
 * deadline in interAndOpenAdShowCapping with the clock. logForCapping reports whether the exit-ad
 * capping or the interstitial/open-app capping blocked an ad.
 */
package com.brilaro.adssdk.utils

import com.brilaro.adssdk.intertesialAds.InterstitialAdType
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

/**
 * Used as an epoch-millisecond deadline. The initial 0 is always in the past, so capping is off.
 */
var interAndOpenAdShowCapping = 0L
var recentAdShowCappingValue = 0L
var exitInterAdShowCapping = 0L
var exitAdShowCappingValue = 0L

fun logForCapping(category: Category, adType: InterstitialAdType?) {
    if (adType != null && adType == InterstitialAdType.EXIT_AD) {
        // The value is divided with integer division, so 90500 ms logs as 90 seconds.
        Logger.log(
            Level.DEBUG,
            category,
            "can't load and show ad due to " + (exitAdShowCappingValue / 1000) + " seconds capping of Exit Interstitial Ad"
        )
    } else {
        Logger.log(
            Level.DEBUG,
            category,
            "can't show ad due to " + (recentAdShowCappingValue / 1000) + " seconds capping of Interstitial / Open App Ad"
        )
    }
}

fun isFullScreenCappingEnabled(): Boolean {
    // True only while the current time is still before the deadline.
    return interAndOpenAdShowCapping > System.currentTimeMillis()
}
