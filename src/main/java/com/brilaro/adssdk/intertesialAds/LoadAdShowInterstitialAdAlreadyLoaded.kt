/*
 * Handles the load-and-show outcome where an interstitial is already loaded. It stops the shared
 * load-and-show timer. If adUtils is not paused and the shared loading dialog is still showing, it
 * closes the dialog, fires the caller's callbacks and hands the ad to adUtils for display.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

internal class LoadAdShowInterstitialAdAlreadyLoaded(private val adUtils: InterstitialAdUtils,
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
        // The timer is cancelled before any check, so it stops even when the pause or dialog
        // checks skip everything else.
        adUtils.loadAndShowTimer?.cancel()
        if (!adUtils.isPause) {
            // Nothing below runs unless the dialog is visible, so a dismissed dialog or a null
            // reference skips the callbacks and the show.
            if (loadingAdDialog?.get()?.isShowing == true) {
                loadingAdDialog?.get()?.dismiss()
                adLoaded?.invoke()
                readyToNavigate.invoke()
                // Navigation is signalled before this call, and the key, capping values, ad type
                // and full-screen callbacks pass through unchanged.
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
