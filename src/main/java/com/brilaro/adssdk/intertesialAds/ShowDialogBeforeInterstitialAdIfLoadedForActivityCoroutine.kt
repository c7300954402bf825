/*
 * Shows the shared loading dialog for a delay, then, when utils is not paused and the dialog was
 * not closed during the wait, dismisses it, calls readyToNavigate and asks utils to show the
 * interstitial.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog
import kotlinx.coroutines.delay

class ShowDialogBeforeInterstitialAdIfLoadedForActivityCoroutine(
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
        // Closes any open dialog without a visibility check before showing it again.
        loadingAdDialog?.get()?.dismiss()
        loadingAdDialog?.get()?.show()
        // Null delays defaults to 2000 ms.
        delay((delays ?: 2000))
        if (!utils.isPause) {
            if (loadingAdDialog?.get()?.isShowing == true) {
                loadingAdDialog?.get()?.dismiss()
                // Navigation is triggered before the show request, so it happens whether or not
                // utils then shows an ad.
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
