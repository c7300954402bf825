/*
 * Handles the result of an inline adaptive banner load request. On success it logs the load time
 * and clears the loading flag. It then attaches event and refresh callbacks, places the banner
 * into the stored container unless it was precached, and notifies the listener. On failure it
 * passes the error to the shared failure handler. All of this work runs in coroutines on the
 * supplied scope.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRefreshCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InlineAdaptiveBannerLoadCallback(
    private val scope: CoroutineScope,
    private val loadReqMillis: Long,
    private val bannerAds: BannerAds,
    private val isPrecached: Boolean,
) : AdLoadCallback<BannerAd> {

    override fun onAdLoaded(ad: BannerAd) {
        // The work is launched on the supplied scope, so this SDK callback returns at once; any
        // exception inside is caught and logged rather than passed on.
        scope.launch {
            try {
                logAdLoadEvent(
                    loadReqMillis,
                    bannerAds.bannerProductionId,
                    "Inline Adaptive"
                )
                // The flag is reset as soon as the load succeeds, before any view work that could
                // throw, so a later failure cannot leave it set.
                AppUtils.isInlineAdaptiveAdLoading = false
                ad.adEventCallback = InlineAdaptiveBannerEventCallback(scope, bannerAds)

                // Refresh results arrive later, on this object. A successful refresh only logs,
                // and a failed one is handled by handleInlineAdaptiveRefreshFailure.
                ad.bannerAdRefreshCallback = object : BannerAdRefreshCallback {
                    override fun onAdRefreshed() {
                        scope.launch {
                            Logger.log(Level.DEBUG, Category.BannerAd, "InLine Adaptive Refresh")
                        }
                    }

                    override fun onAdFailedToRefresh(adError: LoadAdError) {
                        scope.launch {
                            handleInlineAdaptiveRefreshFailure()
                        }
                    }
                }

                // Precached banners are not placed into a container here; they are only passed to
                // the listener below.
                if (!isPrecached) {
                    populateBannerIntoLatestContainer(
                        AppUtils.inlineAdaptiveAdView,
                        AppUtils.inlineAdaptiveFrameLayoutView?.get(),
                        AppUtils.inlineAdaptiveShimmerLayoutView?.get()
                    )
                }

                // The listener receives the stored view together with the loaded ad, whether or
                // not the ad was precached.
                AppUtils.inlineAdaptiveAdViewListener?.onAdLoaded(
                    AppUtils.inlineAdaptiveAdView,
                    ad
                )
            } catch (e: Exception) {
                Logger.log(Level.ERROR, Category.BannerAd, "onAdLoaded Error: ${e.message}")
            }
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        scope.launch {
            handleInlineAdaptiveAdFailure(loadReqMillis, bannerAds, adError)
        }
    }
}
