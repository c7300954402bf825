package com.brilaro.adssdk.open_app_ad

import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * App Open Ad load success handling.
 *
 * This method is invoked when an app open ad is successfully loaded and ready for display.
 * The function represents an extension on [OpenAppAd] and provides state management,
 * timestamp recording, and load time tracking for successful ad loads.
 *
 * @param ad The loaded [AppOpenAd] instance ready for presentation
 * @param loadReqMillis Reference to the timestamp when the ad load request was initiated
 *
 */
internal fun OpenAppAd.onAdLoaded(
    ad: AppOpenAd,
    loadReqMillis: Ref.LongRef
) {
    // The loading flag is cleared before the ad is cached.
    AppUtils.isOpenAppAdLoading = false
    AppUtils.appOpenAd = ad
    // Records when the ad was cached, in epoch milliseconds.
    OpenAppAd.openAdLoadTime = Date().time
    Logger.log(Level.DEBUG, Category.OpenAppAd, "open app ad loaded")
    val responseTime =
        AppUtils.getAdResponseTime(loadReqMillis.element, openAppAdId.takeLast(4), "load", ResponseAdTypes.OPEN_AD.type)
    firebaseAnalytics(responseTime, responseTime)
    firebaseAnalytics(
        "open_ad_loaded",
        "open_ad_loaded"
    )
}
