/*
 * Forwards the banner's click, impression and paid events. Click and impression are logged and
 * passed to the shared adaptive listener in AppUtils from a coroutine on the supplied scope. The
 * paid event goes straight to handleAdPaid with the banner's paid listener.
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
 * bannerAds is read only for its paidEventListener when a paid event arrives.
 */
internal class BannerEventCallback(
    private val scope: CoroutineScope, private val bannerAds: BannerAds
) : BannerAdEventCallback {

    override fun onAdClicked() {
        scope.launch {
            Logger.log(Level.DEBUG, Category.BannerAd, "Default Banner Clicked")
            AppUtils.adaptiveAdViewListener?.onAdClicked()
        }
    }

    override fun onAdImpression() {
        scope.launch {
            // Hides the shimmer placeholder once the ad has made an impression; the null-safe
            // chain makes a missing view or listener a no-op.
            AppUtils.adaptiveShimmerLayoutView?.get()?.visibility = View.GONE
            Logger.log(Level.DEBUG, Category.BannerAd, "Default Banner Impression")
            AppUtils.adaptiveAdViewListener?.onAdImpression()
        }
    }

    override fun onAdPaid(adValue: AdValue) {
        handleAdPaid("banner", adValue, bannerAds.paidEventListener)
    }
}
