package com.brilaro.adssdk.open_app_ad

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

/**
 * App Open Ad show failure handling.
 *
 * This method is invoked when the app open ad fails to show.
 * The function represents an extension on [OpenAppAd] and provides comprehensive
 * error handling, logging, and state management for failed ad presentations.
 *
 * @param fullScreenContentError The [FullScreenContentError] containing detailed information
 *   about why the ad failed to show
 */
internal fun OpenAppAd.onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
    // The event records the error code and the screen that tried to show the ad.
    firebaseAnalytics(
        "open_ad_failed_to_show",
        "open_ad_failed_show_ error ${fullScreenContentError.code} screen $adShowActivity",
    )
    AppUtils.openAdWillShow = false
    Logger.log(
        Level.ERROR,
        Category.OpenAppAd,
        "app open ad failed to show code:${fullScreenContentError.code} msg:${fullScreenContentError.message}"
    )
    // Cleared so that the state no longer reports an open ad on screen.
    AppUtils.isShowingOpenAppAd = false

    // Only error codes 0 and 1 discard the cached ad
    when (fullScreenContentError.code.value) {
        0, 1 -> {
            AppUtils.appOpenAd = null
        }

        else -> {}
    }

    // The welcome dialog is closed whether or not the ad was kept.
    dismissWelcomeDialog()
}
