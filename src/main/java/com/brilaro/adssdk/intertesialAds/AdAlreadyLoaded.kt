/*
 * Handles the case where an interstitial ad is already loaded. It stops the load-and-show timer.
 * If isPause is false and the loading dialog still shows, it closes the dialog, runs adLoaded and
 * readyToNavigate, and then passes every show argument to showInterstitialAd.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

fun InterstitialAdUtils.adAlreadyLoaded(
    adLoaded: (() -> Unit)?,
    readyToNavigate: () -> Unit,
    adsKey: String,
    remoteConfig: Boolean,
    adShowCapping: Long,
    exitAdShowCapping: Long,
    fullScreenAdShow: (() -> Unit)?,
    fullScreenAdDismissed: (() -> Unit)?,
    fullScreenAdFailedToShow: (() -> Unit)?,
    fullScreenAdNotAvailable: (() -> Unit)?,
    adType: InterstitialAdType
){
    // The timer is cancelled before the check, so it stops even when nothing further runs.
    loadAndShowTimer?.cancel()
    if (!isPause && loadingAdDialog?.get() != null && loadingAdDialog?.get()?.isShowing == true) {
        loadingAdDialog?.get()?.dismiss()
        adLoaded?.invoke()
        readyToNavigate()
        showInterstitialAd(
            adsKey = adsKey,
            remoteConfig = remoteConfig,
            adShowCapping = adShowCapping,
            exitAdShowCapping = exitAdShowCapping,
            fullScreenAdShow = fullScreenAdShow,
            fullScreenAdDismissed = fullScreenAdDismissed,
            fullScreenAdFailedToShow = fullScreenAdFailedToShow,
            fullScreenAdNotAvailable = fullScreenAdNotAvailable,
            adType = adType
        )
    }
}
