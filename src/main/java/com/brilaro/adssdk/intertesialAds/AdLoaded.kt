/*
 * Runs when an interstitial ad finishes loading. The load-and-show timer is cancelled first. The
 * remaining steps run only while isPause is false and the referenced loading dialog exists and is
 * showing. In that case it dismisses the dialog, notifies the caller and asks showInterstitialAd
 * to display the ad.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

fun InterstitialAdUtils.adLoaded(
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
    loadAndShowTimer?.cancel()
    // If the dialog is gone or no longer showing, all callbacks and the show are skipped.
    if(!isPause && loadingAdDialog?.get()!=null && loadingAdDialog?.get()?.isShowing==true) {
        loadingAdDialog?.get()?.dismiss()
        adLoaded?.invoke()
        // This runs before showInterstitialAd is called.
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
