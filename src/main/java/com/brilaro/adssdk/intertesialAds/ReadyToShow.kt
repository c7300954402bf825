/*
 * Shows a ready interstitial ad once the loading dialog is still on screen. If isPause is false
 * and the dialog is showing, it dismisses the dialog, calls readyToNavigate, then forwards every
 * argument to showInterstitialAd. Unlike the other handlers, it neither cancels loadAndShowTimer
 * nor takes an adLoaded callback.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

fun InterstitialAdUtils.readyToShow(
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
    // When paused or the dialog is already closed, nothing happens and the caller is not told to
    // navigate.
    if (!isPause && loadingAdDialog?.get()!=null && loadingAdDialog?.get()?.isShowing == true) {
        loadingAdDialog?.get()?.dismiss()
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
