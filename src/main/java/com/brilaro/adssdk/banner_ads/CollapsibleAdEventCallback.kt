/*
 * Receives collapsible banner events and passes them on to the shared listener held in AppUtils.
 * Click and impression handling is launched as coroutines in the supplied scope, so listener calls
 * run on that scope's dispatcher. Paid events are handled directly in the calling thread.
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

internal class CollapsibleAdEventCallback(
    private val scope: CoroutineScope,
    private val banner: BannerAds,
) : BannerAdEventCallback {
    override fun onAdClicked() {
        scope.launch {
            Logger.log(Level.DEBUG, Category.BannerAd, "Collapsible Banner Clicked")
            AppUtils.collapsibleAdViewListener?.onAdClicked()
        }
    }

    override fun onAdImpression() {
        scope.launch {
            // The shimmer is hidden only when an impression is recorded, not when loading
            // finishes.
            AppUtils.collapsibleShimmerLayoutView?.get()?.visibility = View.GONE
            Logger.log(Level.DEBUG, Category.BannerAd, "Collapsible Banner Impression")
            AppUtils.collapsibleAdViewListener?.onAdImpression()
        }
    }

    override fun onAdPaid(adValue: AdValue) {
        // Tags the revenue as banner and routes it to the paid listener configured on this
        // BannerAds instance.
        handleAdPaid("banner", adValue, banner.paidEventListener )
    }
}
