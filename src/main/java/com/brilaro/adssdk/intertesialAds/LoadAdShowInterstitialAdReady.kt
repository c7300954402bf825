/*
 * Handles the case where an ad is ready to show. If adUtils is not paused and the loading dialog
 * is still showing, it dismisses the dialog, signals navigation and asks adUtils to show the
 * interstitial. It has no adLoaded callback to call.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

internal class LoadAdShowInterstitialAdReady(private val adUtils: InterstitialAdUtils,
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
        // Unlike the other handlers, this one never cancels adUtils.loadAndShowTimer. It only
        // reads isPause.
        if (!adUtils.isPause) {
            // If the dialog is already gone or null, neither navigation nor the show happens.
            if (loadingAdDialog?.get()?.isShowing == true) {
                loadingAdDialog?.get()?.dismiss()
                readyToNavigate.invoke()
                // Every display setting given to the constructor is forwarded here as is.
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
