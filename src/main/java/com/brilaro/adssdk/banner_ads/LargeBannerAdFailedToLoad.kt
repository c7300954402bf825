/*
 * Cleans up after a large banner fails to load. It unregisters the stored ad, logs the failure
 * with its request time, clears the loading flag, hides the shimmer and notifies the listener.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils

internal fun largeBannerAdFailedToLoad(
    loadReqMillis: Long,
    bannerProductionId: String,
    adError: LoadAdError,
) {
    AppUtils.largeBannerAd?.unregisterBannerAd()
    logAdFailEvent(
        loadReqMillis,
        bannerProductionId,
        adError,
        "large"
    )
    AppUtils.isLargeAdLoading = false

    // An empty container is collapsed so it takes no space; a container that still holds a child
    // stays visible.
    if (AppUtils.largeFrameLayoutView?.get()?.childCount == 0) {
        AppUtils.largeFrameLayoutView?.get()?.removeAllViews()
        AppUtils.largeFrameLayoutView?.get()?.visibility = View.GONE
    } else {
        AppUtils.largeFrameLayoutView?.get()?.visibility = View.VISIBLE
    }

    AppUtils.largeShimmerLayoutView?.get()?.visibility = View.GONE
    AppUtils.largeAdViewListener?.onAdFailedToLoad()
}
