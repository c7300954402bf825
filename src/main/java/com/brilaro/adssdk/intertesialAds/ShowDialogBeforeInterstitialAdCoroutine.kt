/*
 * Shows the shared loading dialog for a delay, then, if utils is not paused and the dialog is
 * still up, hides it, calls readyToNavigate and asks utils to show the interstitial.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog
import kotlinx.coroutines.delay

class ShowDialogBeforeInterstitialAdCoroutine(
    private val delays: Long?,
    private val utils: InterstitialAdUtils,
    private val readyToNavigate: () -> Unit,
    private val adsKey: String,
    private val remoteConfig: Boolean,
    private val adShowCapping: Long,
    private val exitAdShowCapping: Long,
    private val fullScreenAdShow: (() -> Unit)?,
    private val fullScreenAdDismissed: (() -> Unit)?,
    private val fullScreenAdFailedToShow: (() -> Unit)?,
    private val fullScreenAdNotAvailable: (() -> Unit)?,
    private val adType: InterstitialAdType
) {
    suspend fun execute() {
        // Closes an already open dialog before showing it again.
        if (loadingAdDialog?.get()?.isShowing == true) {
            loadingAdDialog?.get()?.dismiss()
        }
        loadingAdDialog?.get()?.show()
        // A null delays means 2000 ms.
        delay((delays ?: 2000))
        if (!utils.isPause) {
            // A dialog dismissed during the wait skips both navigation and the ad.
            if (loadingAdDialog?.get()?.isShowing == true) {
                loadingAdDialog?.get()?.dismiss()
                // readyToNavigate runs before the show request, not after the ad.
                readyToNavigate()
                utils.showInterstitialAd(
                    adsKey,
                    remoteConfig, adShowCapping, exitAdShowCapping,
                    fullScreenAdShow,
                    fullScreenAdDismissed,
                    fullScreenAdFailedToShow,
                    fullScreenAdNotAvailable, adType
                )
            }
        }
    }
}
