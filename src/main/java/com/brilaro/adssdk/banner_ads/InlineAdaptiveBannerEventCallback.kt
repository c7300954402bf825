/*
 * Receives event callbacks from the inline adaptive banner ad. Clicks and impressions run on the
 * given scope, where they log and forward to the shared inline listener. An impression also hides
 * the shimmer because the ad is now showing. Paid events go straight to handleAdPaid with the
 * banner paid listener.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.handleAdPaid
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [BannerAdEventCallback] for the inline adaptive banner: hides the shimmer on impression,
 * forwards clicks and impressions to the inline adaptive listener and reports paid events.
 */
internal class InlineAdaptiveBannerEventCallback(
    private val scope: CoroutineScope,
    private val bannerAds: BannerAds
) : BannerAdEventCallback {

    override fun onAdClicked() {
        scope.launch {
            Logger.log(Level.DEBUG, Category.BannerAd, "InLine Adaptive Clicked")
            AppUtils.inlineAdaptiveAdViewListener?.onAdClicked()
        }
    }

    override fun onAdImpression() {
        scope.launch {
            AppUtils.inlineAdaptiveShimmerLayoutView?.get()?.visibility = View.GONE
            Logger.log(Level.DEBUG, Category.BannerAd, "InLine Adaptive Impression")
            AppUtils.inlineAdaptiveAdViewListener?.onAdImpression()
        }
    }

    override fun onAdPaid(adValue: AdValue) {
        // Runs on the calling thread rather than through the scope, tagged "banner" for this
        // inline kind as well.
        handleAdPaid(
            adType = "banner",
            adValue = adValue,
            listener = bannerAds.paidEventListener
        )
    }
}
