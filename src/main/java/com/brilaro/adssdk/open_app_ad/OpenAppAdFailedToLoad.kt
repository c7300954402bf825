package com.brilaro.adssdk.open_app_ad

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlin.jvm.internal.Ref

/**
 * App Open Ad load failure handling.
 *
 * This method is extending on [OpenAppAd] to provide centralized error handling for failed ad loads.
 *
 * @param loadReqMillis Reference to the timestamp when the ad load request was initiated
 * @param loadAdError The [LoadAdError] containing details about why the ad failed to load
 */
internal fun OpenAppAd.onAdFailedToLoad(
    loadReqMillis: Ref.LongRef,
    loadAdError: LoadAdError
) {
    AppUtils.isOpenAppAdLoading = false
    AppUtils.appOpenAd = null
    // The load time is reset together with the cached ad.
    OpenAppAd.openAdLoadTime = 0
    // Sets the failed-load cap deadline. For example, an adFailedCap of 60000 ms at time T sets
    // the limit to T + 60000.
    enableFailedCappingLimit =
        System.currentTimeMillis() + adFailedCap
    dismissWelcomeDialog()
    // Reports the failure, timed from the original load request.
    sendFailEvent(loadReqMillis.element, loadAdError)
    Logger.log(
        Level.DEBUG,
        Category.OpenAppAd,
        "open app ad failed code:${loadAdError.code} msg:${loadAdError.message}"
    )
    // The callback runs last, after state and the dialog have been reset.
    OpenAppAd.openAdFailedCallback?.invoke()
}
