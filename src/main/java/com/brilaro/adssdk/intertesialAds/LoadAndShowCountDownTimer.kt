/*
 * Fires timeoutCallback after the given delay; the one-second ticks do nothing.
 */
package com.brilaro.adssdk.intertesialAds

import android.os.CountDownTimer

class LoadAndShowCountDownTimer(
    delay: Long,
    private val utils: InterstitialAdUtils,
    val timeoutCallback: () -> Unit
) : CountDownTimer(delay, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // no need to any thing here
    }

    override fun onFinish() {
        // Cancels whatever timer utils holds, which may be this one, before the callback runs.
        utils.loadAndShowTimer?.cancel()
        timeoutCallback.invoke()
    }
}
