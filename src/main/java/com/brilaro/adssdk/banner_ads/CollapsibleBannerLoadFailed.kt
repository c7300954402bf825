/*
 * Handles a failed collapsible banner load by logging the failure with its request time and
 * clearing the shared loading state. It then settles the container and shimmer views and tells the
 * listener last.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils

internal fun collapsibleBannerLoadFailed(loadReqMillis: Long, banner: BannerAds, adError: LoadAdError) {
    AppUtils.collapseAbleAdView?.unregisterBannerAd()
    logAdFailEvent(loadReqMillis, banner.bannerProductionId, adError, "Collapsible")
    // Clears the shared loading flag, whichever branch below is taken.
    AppUtils.isBannerCollapseAdLoading = false
    // Hide the container when nothing was shown before, otherwise keep the previous ad visible
    AppUtils.collapsibleFrameLayoutView?.get()?.apply {
        if (childCount == 0) {
            removeAllViews()
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
        }
    }
    // The shimmer placeholder is hidden in both branches, since no new ad is coming from this
    // request.
    AppUtils.collapsibleShimmerLayoutView?.get()?.visibility = View.GONE
    // Called after the views are updated, so the listener sees the final visibility.
    AppUtils.collapsibleAdViewListener?.onAdFailedToLoad()
}
