/*
 * Forwards collapsible banner events from BannerAdCallbacks to constructor lambdas, adding close
 * handling on top of the standard set. The load and failure lambdas are required and always
 * called, while the rest are optional and silently skipped when null.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.brilaro.adssdk.callbacks.BannerAdCallbacks

/**
 * Internal callback implementation for collapsible banner ad lifecycle events.
 *
 * Similar to [LoadBannerCallbacks] but includes an additional [onAdClosed] callback
 * for when collapsible banners are closed.
 */
internal class LoadCollapsableBannerCallbacks(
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

    /**
     * The adView may be null and is passed through unchanged alongside the BannerAd, leaving the
     * null check to the lambda.
     */
    override fun onAdLoaded(adView: AdView?, ad: BannerAd) {
        onAdLoaded.invoke(adView, ad)
    }

    override fun onAdOpened() {
        onAdOpened?.invoke()
    }

    /**
     * Close is forwarded through onAdClose, an event that LoadBannerCallbacks leaves to the
     * interface.
     */
    override fun onAdClosed() {
        onAdClose?.invoke()
    }
}
