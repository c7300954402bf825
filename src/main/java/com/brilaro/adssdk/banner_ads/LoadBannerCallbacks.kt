/*
 * Adapts the BannerAdCallbacks interface for standard banners by forwarding each event to a lambda
 * passed at construction, so a caller can wire up only the events it needs. Every optional lambda
 * is invoked with a safe call, so leaving one null simply drops that event, and onAdLoaded is the
 * only required one. Close events are not overridden here and fall to the interface's own
 * implementation.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.brilaro.adssdk.callbacks.BannerAdCallbacks

/**
 * Internal callback implementation for banner ad lifecycle events.
 *
 * Delegates each banner ad callback to the provided lambda functions.
 *
 * @property onAdClicked Called when the ad is clicked.
 * @property onAdFailedToLoads Called when the ad fails to load.
 * @property onAdValidate Called on the validate callback.
 * @property onAdImpression Called when an impression is recorded.
 * @property onAdLoaded Called when the ad loads with the [AdView] and [BannerAd] instances.
 * @property onAdOpened Called when the ad is opened.
 *
 * @see BannerAdCallbacks for callback interface documentation.
 */
internal class LoadBannerCallbacks(
    private val onAdClicked: (() -> Unit)?,
    private val onAdFailedToLoads: (() -> Unit)?,
    private val onAdValidate: (() -> Unit)?,
    private val onAdImpression: (() -> Unit)?,
    private val onAdLoaded: ((AdView?, BannerAd) -> Unit),
    private val onAdOpened: (() -> Unit)?
    ): BannerAdCallbacks {
    override fun onAdClicked() {
        onAdClicked?.invoke()
    }

    /**
     * Unlike the other banner callback classes, the failure lambda here is nullable, so a failed
     * load can go unreported.
     */
    override fun onAdFailedToLoad() {
        onAdFailedToLoads?.invoke()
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
