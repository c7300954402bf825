/*
 * Shows the shared loading dialog for a delay, then asks utils to show the interstitial, provided
 * utils is not paused and the dialog is still showing; no navigation callback is involved.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog
import kotlinx.coroutines.delay

class ShowDialogBeforeInterstitialAdIfLoadedCoroutine(
    private val delays: Long?,
    private val utils: InterstitialAdUtils,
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
        // Dismisses without checking visibility so the following show starts from a closed dialog.
        loadingAdDialog?.get()?.dismiss()
        loadingAdDialog?.get()?.show()
        // With delays null the wait is 2000 ms; a value of 500 waits half a second.
        delay((delays ?: 2000))
        if (!utils.isPause) {
            if (loadingAdDialog?.get()?.isShowing == true) {
                loadingAdDialog?.get()?.dismiss()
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
