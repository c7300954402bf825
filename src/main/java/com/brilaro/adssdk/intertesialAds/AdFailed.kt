/*
 * Ends a failed load: cancels the timer and, unless paused, dismisses the dialog and calls back.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

fun InterstitialAdUtils.adFailed(
    adFailed: (() -> Unit)?,
    readyToNavigate: () -> Unit
){
    loadAndShowTimer?.cancel()
    if(!isPause){
        loadingAdDialog?.get()?.dismiss()
        adFailed?.invoke()
        readyToNavigate()
    }
}
