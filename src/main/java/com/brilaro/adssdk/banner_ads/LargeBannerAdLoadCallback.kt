/*
 * Handles the result of a large banner load request. On failure it hands off to
 * largeBannerAdFailedToLoad. On success it logs the load, clears the large-ad loading flag,
 * attaches event and refresh callbacks to the ad, places the ad into the shared large container
 * unless it was pre-cached, and notifies the registered listener. Every step runs as a coroutine
 * in the supplied scope and works on shared state held in AppUtils.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRefreshCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.handleAdPaid
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LargeBannerAdLoadCallback(
    private val scope: CoroutineScope,
    private val loadReqMillis: Long,
    private val bannerAds: BannerAds,
    private val isPrecached: Boolean,
) : AdLoadCallback<BannerAd> {
    /**
     * The failure path does not receive isPrecached, so it never varies with pre-caching.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        scope.launch { largeBannerAdFailedToLoad(loadReqMillis, bannerAds.bannerProductionId, adError) }
    }

    override fun onAdLoaded(ad: BannerAd) {
        scope.launch {
            try {
                // loadReqMillis is the request start time, passed to the load log together with
                // the production id.
                logAdLoadEvent(loadReqMillis, bannerAds.bannerProductionId, "Large Banner")
                AppUtils.isLargeAdLoading = false

                ad.adEventCallback = object : BannerAdEventCallback {

                    override fun onAdImpression() {
                        scope.launch { largeBannerAdImpression() }
                    }

                    override fun onAdClicked() {
                        scope.launch { largeBannerAdClicked() }
                    }

                    override fun onAdPaid(adValue: AdValue) {
                        // Unlike the other callbacks, paid events are not launched in the scope;
                        // they are reported straight away as type "banner" to the listener held by
                        // bannerAds.
                        handleAdPaid("banner", adValue, bannerAds.paidEventListener)
                    }
                }

                ad.bannerAdRefreshCallback = object : BannerAdRefreshCallback {

                    override fun onAdRefreshed() {
                        scope.launch { Logger.log(Level.DEBUG, Category.BannerAd, "Large Banner Refresh") }
                    }

                    override fun onAdFailedToRefresh(adError: LoadAdError) {
                        scope.launch { Logger.log(Level.DEBUG, Category.BannerAd, "Large Banner Failed to Refresh") }
                    }
                }

                // Populate the container only for ads that weren't pre-cached.
                if (!isPrecached) {
                    // This uses the shared AppUtils.largeBannerAd holder rather than the ad
                    // parameter. The container and shimmer are read through get() and may be null.
                    populateBannerIntoLatestContainer(
                        AppUtils.largeBannerAd,
                        AppUtils.largeFrameLayoutView?.get(),
                        AppUtils.largeShimmerLayoutView?.get())
                }

                // Runs for pre-cached loads too, passing both the shared holder and the freshly
                // loaded ad.
                AppUtils.largeAdViewListener?.onAdLoaded(AppUtils.largeBannerAd, ad)

            } catch (e: Exception) {
                // If any earlier step throws, the error is only logged and the listener call above
                // is skipped.
                Logger.log(Level.ERROR, Category.BannerAd, "onAdLoaded Error: ${e.message}")
            }
        }
    }
}
