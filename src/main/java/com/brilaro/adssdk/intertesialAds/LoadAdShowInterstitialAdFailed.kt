/*
 * Handles a failed load. It cancels the shared load-and-show timer and, unless adUtils is paused,
 * dismisses the loading dialog without checking that it is showing, then calls adFailed and
 * readyToNavigate in that order.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

internal class LoadAdShowInterstitialAdFailed(private val adUtils: InterstitialAdUtils,
                                              private val adFailed: (() -> Unit)?,
                                              private val readyToNavigate: () -> Unit) {
    suspend operator fun invoke() {
        adUtils.loadAndShowTimer?.cancel()
        if (!adUtils.isPause) {
            loadingAdDialog?.get()?.dismiss()
            adFailed?.invoke()
            readyToNavigate.invoke()
        }
    }
}
