/*
 * Receives banner ad lifecycle events; every event except onAdClosed must be implemented.
 */
package com.brilaro.adssdk.callbacks

import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd

interface BannerAdCallbacks {
    /**
     * The view may be null even though the loaded ad is not.
     */
    fun onAdLoaded(adView: AdView?,ad: BannerAd)
    fun onAdFailedToLoad()
    fun onAdClicked()
    fun onAdImpression()
    fun onAdOpened()
    fun onAdValidate()
    fun onAdClosed() {}
}
