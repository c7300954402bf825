/*
 * Forwards inline adaptive banner events from BannerAdCallbacks to constructor lambdas, with the
 * same shape as the collapsible variant, including close handling. The load and failure lambdas
 * are required, and every other lambda is optional; a null one makes its event a no-op.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.brilaro.adssdk.callbacks.BannerAdCallbacks

/**
 * Internal callback implementation for inline adaptive banner ad lifecycle events.
 */
internal class LoadInlineAdaptiveBannerCallbacks(
    private val onAdClicked: (() -> Unit)?,
    private val onAdFailedToLoads: (() -> Unit),
    private val onAdValidate: (() -> Unit)?,
    private val onAdImpression: (() -> Unit)?,
    private val onAdLoaded: ((AdView?, BannerAd) -> Unit),
    private val onAdOpened: (() -> Unit)?,
    private val onAdClose: (() -> Unit)?
): BannerAdCallbacks {
    override fun onAdClicked() {
        onAdClicked?.invoke()
    }

    override fun onAdFailedToLoad() {
        onAdFailedToLoads.invoke()
    }

    override fun onAdValidate() {
        onAdValidate?.invoke()
    }

    override fun onAdImpression() {
        onAdImpression?.invoke()
    }

    override fun onAdLoaded(adView: AdView?, ad: BannerAd) {
        onAdLoaded.invoke(adView, ad)
    }

    override fun onAdOpened() {
        onAdOpened?.invoke()
    }

    /**
     * Close is forwarded only when a close lambda was supplied.
     */
    override fun onAdClosed() {
        onAdClose?.invoke()
    }
}
