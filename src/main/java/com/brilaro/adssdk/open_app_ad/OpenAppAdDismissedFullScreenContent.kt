package com.brilaro.adssdk.open_app_ad

import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.recentAdShowCappingValue

/**
 * App Open Ad dismissal handling.
 *
 * This method is invoked when the app open ad is dismissed and gets ready for next app open ad.
 * The function represents an extension on [OpenAppAd] and provides logging, state management,
 * and next ad loading capabilities.
 *
 */
internal fun OpenAppAd.onAdDismissedFullScreenContent() {
    AppUtils.openAdDismissCallback?.invoke()
    AppUtils.openAdWillShow = false
    // The cap is stored both as the recent capping value and as an absolute deadline.
    recentAdShowCappingValue = adShowCappingForInterAndOpenAd
    interAndOpenAdShowCapping = System.currentTimeMillis() + adShowCappingForInterAndOpenAd
    Logger.log(
        Level.DEBUG,
        Category.OpenAppAd,
        "app open ad dismissed"
    )
    // Both cached ads are cleared, so the next show needs a fresh load.
    AppUtils.appOpenAd = null
    OpenAppAdForSplash.splashAppOpenAd = null
    AppUtils.isShowingOpenAppAd = false
    dismissWelcomeDialog()
    firebaseAnalytics(
        "open_ad_dismiss",
        "open_ad_dismiss"
    )
    // The reload runs last, after all show state has been reset.
    if (canReloadOnDismiss())
        loadOpenAd("from canReloadOnDismiss")
}
