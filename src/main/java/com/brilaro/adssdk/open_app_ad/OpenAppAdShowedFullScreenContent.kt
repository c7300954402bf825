package com.brilaro.adssdk.open_app_ad

import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

/**
 * App Open Ad display success handling.
 *
 * This method is invoked when the app open ad is successfully shown on screen.
 * The function represents an extension on [OpenAppAd] and provides Firebase Analytics
 * tracking, state management, and screen-specific analytics for successful ad presentations.
 *
 */
internal fun OpenAppAd.onAdShowedFullScreenContent() {
    AppUtils.openAdShowCallback?.invoke()
    // The screen name is cut to 26 characters. For example, a 30-character name keeps its first
    // 26, so the event name is "open_ad_show_" plus 26, which is 39 characters.
    val truncatedScreenName = if (adShowActivity.length > 26) adShowActivity.substring(0, 26) else adShowActivity
    firebaseAnalytics(
        "open_ad_show_$truncatedScreenName",
        "open_ad_show_$truncatedScreenName",
    )
    AppUtils.openAdWillShow = false
    Logger.log(
        Level.DEBUG,
        Category.OpenAppAd,
        "app open ad show"
    )
    // This is the only place here that marks an open ad as on screen.
    AppUtils.isShowingOpenAppAd = true
}
