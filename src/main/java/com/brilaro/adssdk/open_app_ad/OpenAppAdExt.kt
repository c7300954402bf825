/*
 * Decides whether the open-app ad may be loaded or shown by combining global overlay flags,
 * premium and remote switches, WebView and network state, and an excluded-activity list.
 * canLoadORShowAd gates loading and also honours the failed-load capping timestamp.
 * goingToShowOpenAd skips the capping and network checks but needs a cached regular or splash ad.
 * Cached ads count as fresh by comparing their load time with a four-hour window.
 */
package com.brilaro.adssdk.open_app_ad

import android.app.Activity
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.advert.InAppReviewManager
import com.brilaro.adssdk.advert.InAppUpdateManager
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import java.util.Date

var isOpenAdDialogShowing = false

/**
 * True while an open, interstitial or rewarded ad, an in-app review or an in-app update is on
 * screen, so a new open ad would overlap it.
 */
fun anyOtherAdShowing() =
    (AppUtils.isShowingOpenAppAd
            || AppUtils.isShowingInterAd
            || AppUtils.isShowingRewardedAd
            || InAppReviewManager.inAppRatingShowing
            || InAppUpdateManager.inAppUpdateShowing)

fun OpenAppAd.canLoadORShowAd(): Boolean {
    val shouldShowOpen = !Ads.isPremiumUser() && !OpenAppAdState.isAppOpenDisabled()
    val anyOtherAdShowing = (AppUtils.isShowingOpenAppAd
            || AppUtils.isShowingInterAd
            || AppUtils.isShowingRewardedAd
            || InAppReviewManager.inAppRatingShowing
            || InAppUpdateManager.inAppUpdateShowing)
    // With no current activity the name falls back to an empty string, and that string is what
    // gets looked up in excludedActivities.
    val currentActivityStr = currentActivity?.javaClass?.name ?: ""
    val webViewEnabled = application.isWebViewEnabled()
    // True while the failed-load capping window is still open, i.e. the timestamp lies in the
    // future, and that blocks loading.
    val isFailedCappingActive = enableFailedCappingLimit > System.currentTimeMillis()
    return !isFailedCappingActive && webViewEnabled &&  isNetworkConnected()
            && openAdRemote
            && shouldShowOpen
            && !anyOtherAdShowing
            && excludedActivities.contains(currentActivityStr).not()
}
fun OpenAppAd.goingToShowOpenAd(): Boolean {
    val shouldShowOpen = !Ads.isPremiumUser() && !OpenAppAdState.isAppOpenDisabled()
    val anyOtherAdShowing = (AppUtils.isShowingOpenAppAd
            || AppUtils.isShowingInterAd
            || AppUtils.isShowingRewardedAd
            || InAppReviewManager.inAppRatingShowing
            || InAppUpdateManager.inAppUpdateShowing)
    val currentActivityStr = currentActivity?.javaClass?.name ?: ""
    val webViewEnabled = application.isWebViewEnabled()
    // Unlike canLoadORShowAd, this has no capping or network check; showing instead needs an ad
    // already held in the regular or splash slot.
    return webViewEnabled && openAdRemote && shouldShowOpen
            && !anyOtherAdShowing
            && !excludedActivities.contains(currentActivityStr)
            && (AppUtils.appOpenAd != null || OpenAppAdForSplash.splashAppOpenAd != null)
}

// A loaded open ad is treated as usable for 4 hours
fun isOpenAdAvailable(loadTime: Long) = AppUtils.appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4, loadTime)

fun isSplashOpenAdAvailable() = OpenAppAdForSplash.splashAppOpenAd != null
        && wasLoadTimeLessThanNHoursAgo(4, OpenAppAdForSplash.loadTime)

fun Activity.isActivityAlive(): Boolean {
    return !this.isFinishing && !this.isDestroyed
}

/**
 * Example: an ad loaded three hours ago gives 10,800,000 ms, which is below 4 × 3,600,000 =
 * 14,400,000, so the result is true; exactly four hours gives false because the comparison is
 * strict.
 */
private fun wasLoadTimeLessThanNHoursAgo(numHours: Long, loadedTime: Long): Boolean {
    val dateDifference = Date().time - loadedTime
    val numMilliSecondsPerHour: Long = 3600000
    return dateDifference < numMilliSecondsPerHour * numHours
}
