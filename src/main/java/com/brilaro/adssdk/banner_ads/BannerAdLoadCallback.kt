/*
 * Receives banner load results and moves all follow-up work onto the supplied coroutine scope. A
 * failure is handed to handleBannerAdFailedToLoad with the request time. A success is logged,
 * clears the shared adaptive loading flag and attaches new event and refresh callbacks to the ad.
 * Unless the ad is precached, the shared adaptive view is then placed into the current container,
 * and finally the adaptive listener is told.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Concrete [AdLoadCallback] for banner ad load results.
 *
 * On success: wires a fresh [BannerEventCallback] and refresh callback to the new ad,
 * injects the ad into the active frame layout (if not precache), then notifies the caller.
 */
internal class BannerAdLoadCallback(
    private val scope: CoroutineScope,
    private val loadReqMillis: Long,
    private val bannerAds: BannerAds,
    private val isPrecached: Boolean
) : AdLoadCallback<BannerAd> {

    override fun onAdFailedToLoad(adError: LoadAdError) {
        scope.launch {
            handleBannerAdFailedToLoad(
                loadReqMillis = loadReqMillis,
                bannerAds = bannerAds,
                adError = adError
            )
        }
    }

    override fun onAdLoaded(ad: BannerAd) {
        scope.launch {
            try {
                logAdLoadEvent(
                    loadReqMillis = loadReqMillis,
                    bannerProductionId = bannerAds.bannerProductionId,
                    type = "Default Banner"
                )

                // Cleared before the steps below, so it stays cleared even if one of them throws
                // into the catch.
                AppUtils.isAdaptiveAdLoading = false
                // Each loaded ad gets its own new callback instances, bound to this scope and
                // bannerAds.
                ad.adEventCallback = BannerEventCallback(scope, bannerAds)
                ad.bannerAdRefreshCallback = BannerRefreshCallback(scope)

                // A precached ad only gets its callbacks here; no container or shimmer is touched.
                if (!isPrecached) {
                    populateBannerIntoLatestContainer(
                        adView = AppUtils.adViewAdaptive,
                        container = AppUtils.adaptiveFrameLayoutView?.get(),
                        shimmer = AppUtils.adaptiveShimmerLayoutView?.get()
                    )
                }

                // The listener receives both the shared adaptive view and the newly loaded ad.
                AppUtils.adaptiveAdViewListener?.onAdLoaded(AppUtils.adViewAdaptive, ad)
            } catch (e: Exception) {
                // Errors are logged and swallowed, so the listener is not called when an earlier
                // step throws.
                Logger.log(Level.ERROR, Category.BannerAd, "onAdLoaded Error: ${e.message}")
            }
        }
    }
}
