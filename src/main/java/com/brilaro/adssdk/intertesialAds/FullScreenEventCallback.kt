/*
 * Adapts the ad library's interstitial callbacks to the shared full-screen handlers, passing along
 * the capping values and remoteConfig fixed when the callback is built. Show and paid events are
 * handled directly on the calling thread. Impression, click, dismiss and show failure run as
 * coroutines on the owner's scope.
 */
package com.brilaro.adssdk.intertesialAds

import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback
import com.brilaro.adssdk.handleAdPaid
import kotlinx.coroutines.launch

/**
 * Event callback of one shown interstitial: each event is handed to its handler on
 * fullScreenAds.scope; paid events go to the listener registered for this ad type.
 */
internal class FullScreenEventCallback(
    private val fullScreenAds: FullScreenAds,
    private val adShowCapping: Long,
    private val exitAdShowCapping: Long,
    private val remoteConfig: Boolean
) : InterstitialAdEventCallback {

    override fun onAdShowedFullScreenContent() {
        fullScreenAds.logFullScreenAdShown()
    }

    override fun onAdImpression() {
        fullScreenAds.scope.launch {
            handleAdImpression(fullScreenAds, adShowCapping, exitAdShowCapping)
        }
    }

    override fun onAdClicked() {
        fullScreenAds.scope.launch {
            // logAdClicked is handed the interface's default onAdClicked as a lambda to call.
            logAdClicked(fullScreenAds) { super.onAdClicked() }
        }
    }

    override fun onAdPaid(adValue: AdValue) {
        // The paid listener is looked up by the owner's adType when the event arrives, not
        // captured at construction.
        handleAdPaid("interstitial", adValue, FullScreenAds.paidListenerFor(fullScreenAds.adType))
    }

    override fun onAdDismissedFullScreenContent() {
        fullScreenAds.scope.launch {
            // remoteConfig is used only here; the other events ignore it.
            handleAdDismissed(fullScreenAds, adShowCapping, exitAdShowCapping, remoteConfig)
        }
    }

    override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
        fullScreenAds.scope.launch {
            handleAdFailedToShow(fullScreenAds, fullScreenContentError)
        }
    }
}
