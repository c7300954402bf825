/*
 * Handles a successful collapsible banner load: logs load timing, clears the loading flag,
 * attaches event and refresh callbacks, shows the banner unless pre-caching, and then notifies the
 * shared listener. Container, frame and shimmer views come from shared AppUtils fields. Any
 * Exception is logged instead of being thrown.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope

internal fun handleCollapsibleBannerLoaded(
    loadReqMillis: Long,
    bannerAds: BannerAds,
    ad: BannerAd,
    isPrecached: Boolean,
    scope: CoroutineScope,
) {
    try {
        logAdLoadEvent(loadReqMillis, bannerAds.bannerProductionId, "Collapsible Banner")

        // Cleared before the later steps, so a failure in them still leaves the flag reset.
        AppUtils.isBannerCollapseAdLoading = false

        Logger.log(Level.DEBUG, Category.BannerAd, "collapsible banner loaded -> isCollapsible:${ad.isCollapsible}")

        ad.adEventCallback = CollapsibleAdEventCallback(
            scope = scope,
            banner = bannerAds,
        )
        ad.bannerAdRefreshCallback = CollapsibleAdRefreshCallback(scope = scope)

        // Pre-cached banners are kept aside and only shown later
        if (!isPrecached) {
            populateBannerIntoLatestContainer(
                adView = AppUtils.collapseAbleAdView,
                container = AppUtils.collapsibleFrameLayoutView?.get(),
                shimmer = AppUtils.collapsibleShimmerLayoutView?.get(),
            )
            // Runs after populating. It is skipped if the frame reference or its view is null.
            AppUtils.collapsibleFrameLayoutView?.get()?.allowCollapsibleOverflow()
        }

        // Called for both pre-cached and displayed banners.
        AppUtils.collapsibleAdViewListener?.onAdLoaded(AppUtils.collapseAbleAdView, ad)
    } catch (ex: Exception) {
        Logger.log(Level.ERROR, Category.BannerAd, "onAdLoaded Error: ${ex.message}")
    }

}
