/*
 * Ticks every 500 ms while the welcome-back dialog is up, feeding the remaining time to the
 * dialog's callback and finishing early once an open ad is cached. Finishing then shows the ad or
 * dismisses the dialog.
 */
package com.brilaro.adssdk.open_app_ad

import android.os.CountDownTimer
import com.brilaro.adssdk.constants.AppUtils

internal class OpenAppAdCountDownTimer(
    millisInFuture: Long,
    private val openAppAd: OpenAppAd,
    private val fromWaitForResponse: Boolean,
) : CountDownTimer(millisInFuture, 500L) {

    override fun onTick(millisUntilFinished: Long) {
        openAppAd.welcomeBackDialog?.countDownCallback?.invoke(millisUntilFinished)

        val anyOpenAdCached =
            AppUtils.appOpenAd != null || OpenAppAdForSplash.splashAppOpenAd != null
        // While waiting for a response, a cached splash ad also ends the countdown.
        if (fromWaitForResponse && anyOpenAdCached) {
            onFinish()
        } else if (AppUtils.appOpenAd != null) {
            onFinish()
        }
    }

    override fun onFinish() {
        openAppAd.loadingCountDownTimer?.cancel()
        // Once the dialog is gone, a later finish only cancels the loading timer.
        if (openAppAd.welcomeBackDialog?.isShowing == true) {
            if (openAppAd.goingToShowOpenAd()) {
                openAppAd.showOpenAd(true)
            } else {
                openAppAd.dismissWelcomeDialog()
            }
        }
    }
}
