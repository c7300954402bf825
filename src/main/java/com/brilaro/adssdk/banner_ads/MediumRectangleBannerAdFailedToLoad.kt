/*
 * Cleans up after a failed medium rectangle banner load. It unregisters the held ad, logs the
 * failure, clears the loading flag, fires the removal callback for loads that were not pre-cached,
 * sets container and shimmer visibility, and notifies the listener last.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils

internal suspend fun mediumRectangleBannerAdFailedToLoad(
    loadReqMillis: Long,
    bannerAds: BannerAds,
    adError: LoadAdError,
    isPrecached: Boolean,
) {
    // Clean up the failed ad from the holder
    AppUtils.mediumRectangleAd?.unregisterBannerAd()
    logAdFailEvent(loadReqMillis, bannerAds.bannerProductionId, adError, "medium")

    AppUtils.isMediumAdLoading = false

    // Only a load that wasn't pre-cached invokes the removal callback.
    if (!isPrecached) {
        bannerAds.callbacksRemove?.invoke()
    }

    // Hide the container if it is empty, otherwise keep it visible
    val frameLayout = AppUtils.mediumFrameLayoutView?.get()
    // A missing container takes the else branch, where the safe call does nothing. A container
    // that still holds children stays visible.
    if (frameLayout != null && frameLayout.childCount == 0) {
        frameLayout.removeAllViews()
        frameLayout.visibility = View.GONE
    } else {
        frameLayout?.visibility = View.VISIBLE
    }

    // Hide the shimmer
    AppUtils.mediumShimmerLayoutView?.get()?.visibility = View.GONE

    AppUtils.mediumAdViewListener?.onAdFailedToLoad()
}
