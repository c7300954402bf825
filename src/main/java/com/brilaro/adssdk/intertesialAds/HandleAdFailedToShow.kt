/*
 * Handles an interstitial that failed to show. It logs the SDK error and clears the showing flag.
 * It shows the error message on the activity, if one is still available. It then drops the stored
 * ad for this type and tells that type's show listener. Unlike dismissal, it leaves the cooldowns
 * untouched and starts no reload.
 */
package com.brilaro.adssdk.intertesialAds

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.defaultShowInterstitialListener
import com.brilaro.adssdk.utils.exitShowInterstitialListener
import com.brilaro.adssdk.utils.newInstanceShowInterstitialListener
import com.brilaro.adssdk.utils.showSnackBar

suspend fun handleAdFailedToShow(
    fullScreenAds: FullScreenAds,
    fullScreenContentError: FullScreenContentError
) {
    Logger.log(
        Level.ERROR,
        Category.FullScreenAd,
        "${fullScreenAds.adType} full screen ad failed to show:${fullScreenContentError.message}"
    )
    AppUtils.isShowingInterAd = false
    // If the activity reference is null or already cleared, the snackbar is skipped and the rest
    // of the handling still runs.
    fullScreenAds.activity?.get()?.let {
        it.showSnackBar("AD Error : ${fullScreenContentError.message}")
    }
    when (fullScreenAds.adType) {
        InterstitialAdType.DEFAULT_AD -> {
            // The failed ad is removed from its slot before the listener is told, matching the
            // order used on dismissal.
            AppUtils.mInterstitialAd = null
            defaultShowInterstitialListener?.fullScreenAdFailedToShow()
        }

        InterstitialAdType.NEW_INSTANCE_AD -> {
            AppUtils.mInterstitialAdNewInstance = null
            newInstanceShowInterstitialListener?.fullScreenAdFailedToShow()
        }

        InterstitialAdType.EXIT_AD -> {
            AppUtils.mInterstitialExitAd = null
            exitShowInterstitialListener?.fullScreenAdFailedToShow()
        }
    }
}
