/*
 * Handles the validate outcome. It cancels the timer, then, if not paused and the loading dialog
 * is showing, dismisses the dialog and calls adValidate before readyToNavigate, without showing
 * any ad.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

internal class LoadAdShowInterstitialAdValidate(private val adUtils: InterstitialAdUtils,
                                                private val adValidate: (() -> Unit)?,
                                                private val readyToNavigate: () -> Unit) {
    suspend operator fun invoke() {
        adUtils.loadAndShowTimer?.cancel()
        if (!adUtils.isPause) {
            if (loadingAdDialog?.get()?.isShowing == true) {
                loadingAdDialog?.get()?.dismiss()
                adValidate?.invoke()
                readyToNavigate.invoke()
            }
        }
    }
}
