/*
 * Cleans up after a failed inline adaptive banner load. It releases the shared inline view's
 * banner registration, logs the failure with its request time, clears the loading flag, sets
 * container and shimmer visibility, and then notifies the inline listener.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils

/**
 * Handles [LoadAdError] from an inline adaptive banner ad load.
 *
 * An empty container is cleared and hidden; a container that still holds an ad is kept visible.
 * The shimmer is always hidden and the inline adaptive listener is notified.
 */
internal fun handleInlineAdaptiveAdFailure(
    loadReqMillis: Long,
    bannerAds: BannerAds,
    adError: LoadAdError
) {
    AppUtils.inlineAdaptiveAdView?.unregisterBannerAd()
    logAdFailEvent(
        loadReqMillis = loadReqMillis,
        adId = bannerAds.bannerProductionId,
        loadAdError = adError,
        type = "Inline Adaptive"
    )

    AppUtils.isInlineAdaptiveAdLoading = false

    // A missing container or a cleared weak reference counts as zero children, so the else branch
    // runs and its null-safe calls do nothing.
    val adAlreadyShowing = (AppUtils.inlineAdaptiveFrameLayoutView?.get()?.childCount ?: 0) != 0
    if (adAlreadyShowing) {
        AppUtils.inlineAdaptiveFrameLayoutView?.get()?.visibility = View.VISIBLE
    } else {
        AppUtils.inlineAdaptiveFrameLayoutView?.get()?.removeAllViews()
        AppUtils.inlineAdaptiveFrameLayoutView?.get()?.visibility = View.GONE
    }

    AppUtils.inlineAdaptiveShimmerLayoutView?.get()?.visibility = View.GONE

    // Called last, once the views are already in their final state.
    AppUtils.inlineAdaptiveAdViewListener?.onAdFailedToLoad()
}
