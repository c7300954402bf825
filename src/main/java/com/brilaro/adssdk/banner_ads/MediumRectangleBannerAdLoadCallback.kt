/*
 * Receives the outcome of a medium-rectangle banner load and handles it on the supplied coroutine
 * scope. A failure goes to mediumRectangleBannerAdFailedToLoad along with the request time and the precache flag.
 * On success the code logs the load and clears the shared loading flag in AppUtils. It then
 * attaches event and refresh callbacks to the ad and, unless precaching, places
 * AppUtils.mediumRectangleAd into the frame and shimmer views held in AppUtils. The registered
 * medium listener is notified last.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View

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

// For Medium rectangle ad loads
internal class MediumRectangleBannerAdLoadCallback(
    private val scope: CoroutineScope,
    private val loadReqMillis: Long,
    private val bannerAds: BannerAds,
    private val isPrecached: Boolean
) : AdLoadCallback<BannerAd> {

    override fun onAdFailedToLoad(adError: LoadAdError) {

        // The handling is launched on the scope, so this callback returns at once.
        scope.launch {
            mediumRectangleBannerAdFailedToLoad(loadReqMillis, bannerAds, adError, isPrecached)
        }

    }

    override fun onAdLoaded(ad: BannerAd) {

        scope.launch {
            try {

                // The request timestamp and production id are passed so the logged event is tied
                // to this particular request.
                logAdLoadEvent(loadReqMillis,bannerAds.bannerProductionId,"Medium Banner")

                // The flag is cleared before the callbacks are attached, so it stays cleared even
                // if a later step throws.
                AppUtils.isMediumAdLoading = false

                // Ad event callback
                ad.adEventCallback = object : BannerAdEventCallback {
                    override fun onAdImpression() {

                        scope.launch {
                            // The view is read through get() with safe calls, so a shimmer view
                            // that was never set or is already gone is skipped rather than
                            // failing.
                            AppUtils.mediumShimmerLayoutView?.get()?.visibility = View.GONE

                            Logger.log(
                                Level.DEBUG, Category.BannerAd,
                                "Medium Banner Impression"
                            )
                            AppUtils.mediumAdViewListener?.onAdImpression()
                        }
                    }

                    override fun onAdClicked() {
                        scope.launch {
                            Logger.log(
                                Level.DEBUG, Category.BannerAd,
                                "Medium Banner Clicked"
                            )
                            AppUtils.mediumAdViewListener?.onAdClicked()
                        }
                    }

                    override fun onAdPaid(adValue: AdValue) {
                        // Unlike the other callbacks, this runs directly and is not launched on
                        // the scope.
                        handleAdPaid("banner", adValue, bannerAds.paidEventListener)
                    }
                }

                // Ad Refresh Callback
                ad.bannerAdRefreshCallback = object : BannerAdRefreshCallback {
                    override fun onAdRefreshed() {
                        scope.launch {
                            Logger.log(
                                Level.DEBUG,Category.BannerAd,
                                "Medium Banner Refresh"
                            )
                        }
                    }

                    // The error is not recorded; only a fixed message is logged.
                    override fun onAdFailedToRefresh(adError: LoadAdError) {
                        scope.launch {
                            Logger.log(
                                Level.DEBUG, Category.BannerAd,
                                "Medium Banner Failed to Refresh"
                            )
                        }
                    }
                }

                // A precached ad is not placed into any container here.
                if (!isPrecached) {
                    populateBannerIntoLatestContainer(
                        AppUtils.mediumRectangleAd,
                        AppUtils.mediumFrameLayoutView?.get(),
                        AppUtils.mediumShimmerLayoutView?.get()
                    )
                }

                // The listener receives the stored AppUtils.mediumRectangleAd together with the ad
                // that was just loaded.
                AppUtils.mediumAdViewListener?.onAdLoaded(AppUtils.mediumRectangleAd, ad)

            } catch (ex: Exception) {
                // Any exception thrown during setup ends up here, and the listener's onAdLoaded is
                // then skipped.
                Logger.log(Level.ERROR, Category.BannerAd, "onAdLoaded Error: ${ex.message}")
            }
        }

    }

}
