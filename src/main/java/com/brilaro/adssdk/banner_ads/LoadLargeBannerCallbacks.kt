/*
 * Forwards large banner events from BannerAdCallbacks to constructor lambdas, keeping the same
 * parameter order as the other banner callback classes. The failure and load lambdas are required,
 * the optional ones are skipped when null, and close events are left to the interface's own
 * implementation.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.brilaro.adssdk.callbacks.BannerAdCallbacks

/**
 * Internal callback implementation for large banner ad lifecycle events.
 */
internal class LoadLargeBannerCallbacks(
    private val onAdClicked: (() -> Unit)?,
    private val onAdFailedToLoads: (() -> Unit),
    private val onAdValidate: (() -> Unit)?,
    private val onAdImpression: (() -> Unit)?,
    private val onAdLoaded: ((AdView?, BannerAd) -> Unit),
    private val onAdOpened: (() -> Unit)?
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

    /**
     * Hands the possibly null adView and the BannerAd straight to the caller.
     */
    override fun onAdLoaded(adView: AdView?, ad: BannerAd) {
        onAdLoaded.invoke(adView, ad)
    }

    override fun onAdOpened() {
        onAdOpened?.invoke()
    }
}
