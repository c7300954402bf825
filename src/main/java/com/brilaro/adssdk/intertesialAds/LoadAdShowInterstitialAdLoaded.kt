/*
 * Handles the outcome where an interstitial has just loaded during a load-and-show wait. It runs
 * the same steps as the already-loaded handler: it cancels the timer, then does nothing further
 * while paused or once the loading dialog has gone. Otherwise it dismisses the dialog, calls
 * adLoaded and readyToNavigate, and asks adUtils to show the ad.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

internal class LoadAdShowInterstitialAdLoaded(private val adUtils: InterstitialAdUtils,
                                              private val adLoaded: (() -> Unit)?,
                                              private val readyToNavigate: () -> Unit,
                                              private val adsKey: String,
                                              private val remoteConfig: Boolean,
                                              private val adShowCapping: Long,
                                              private val exitAdShowCapping: Long,
                                              private val fullScreenAdShow: (() -> Unit)?,
                                              private val fullScreenAdDismissed: (() -> Unit)?,
                                              private val fullScreenAdFailedToShow: (() -> Unit)?,
                                              private val fullScreenAdNotAvailable: (() -> Unit)?,
                                              private val adType: InterstitialAdType) {
    suspend operator fun invoke() {
        // Cancelling first means the timer stops even if the pause or dialog checks skip the rest.
        adUtils.loadAndShowTimer?.cancel()
        if (!adUtils.isPause) {
            // A null dialog reference or a hidden dialog compares unequal to true, so this outcome
            // is then dropped silently.
            if (loadingAdDialog?.get()?.isShowing == true) {
                loadingAdDialog?.get()?.dismiss()
                adLoaded?.invoke()
                readyToNavigate.invoke()
                // This is reached only after readyToNavigate has run, so navigation never waits on
                // the show call.
                adUtils.showInterstitialAd(
                    adsKey,
                    remoteConfig,
                    adShowCapping,
                    exitAdShowCapping,
                    fullScreenAdShow,
                    fullScreenAdDismissed,
                    fullScreenAdFailedToShow,
                    fullScreenAdNotAvailable,
                    adType
                )
            }
        }
    }
}
