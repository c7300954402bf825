/*
 * Resets the shared adaptive-banner state in AppUtils after a failed load. It unregisters the
 * banner, logs the failure with its request time, clears the loading flag, sets the container's
 * visibility and hides the shimmer, then notifies the listener.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils

internal fun handleBannerAdFailedToLoad(
    loadReqMillis: Long, bannerAds: BannerAds, adError: LoadAdError
) {
    AppUtils.adViewAdaptive?.unregisterBannerAd()
    logAdFailEvent(
        loadReqMillis, bannerAds.bannerProductionId, adError, "Default"
    )
    // This is cleared before the listener runs, so the flag already reads false inside
    // onAdFailedToLoad.
    AppUtils.isAdaptiveAdLoading = false
    // Hide the container only when no earlier ad is still shown in it
    if (AppUtils.adaptiveFrameLayoutView?.get()?.childCount == 0) {
        AppUtils.adaptiveFrameLayoutView?.get()?.removeAllViews()
        AppUtils.adaptiveFrameLayoutView?.get()?.visibility = View.GONE
    } else {
        AppUtils.adaptiveFrameLayoutView?.get()?.visibility = View.VISIBLE
    }
    AppUtils.adaptiveShimmerLayoutView?.get()?.visibility = View.GONE
    AppUtils.adaptiveAdViewListener?.onAdFailedToLoad()
}
