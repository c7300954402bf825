/*
 * Cancels the timer. While not paused and the dialog is showing, it closes the dialog and runs
 * adValidate, then readyToNavigate, without showing an ad.
 */
package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.utils.loadingAdDialog

fun InterstitialAdUtils.adValidate(
    adValidate: (() -> Unit)?,
    readyToNavigate: () -> Unit
){
    loadAndShowTimer?.cancel()
    if(!isPause) {
        if (loadingAdDialog?.get()!=null && loadingAdDialog?.get()?.isShowing == true) {
            loadingAdDialog?.get()?.dismiss()
            adValidate?.invoke()
            readyToNavigate()
        }
    }
}
