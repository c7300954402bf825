/*
 * Forwards medium rectangle banner events from BannerAdCallbacks to constructor lambdas. It
 * differs from LoadBannerCallbacks only in requiring a failure lambda, so a failed load always
 * reaches the caller. The other optional lambdas are skipped when null, and close is not
 * overridden.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.brilaro.adssdk.callbacks.BannerAdCallbacks

/**
 * Internal callback implementation for medium rectangle banner ad lifecycle events.
 */
internal class LoadRectangleBannerCallbacks(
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

    /**
     * Called without a safe call because the failure lambda is non-null.
     */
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
}
