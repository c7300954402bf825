/*
 * Waits the given delay in milliseconds, ignoring each one-second tick, then runs the timeout
 * callback once.
 */
package com.brilaro.adssdk.rewarded_ads.withLoadingDialog

import android.os.CountDownTimer

class LoadAndShowTimer(delay:Long,private val owner: RewardAdUtilsLoading,private val timeoutCallback:()->Unit) : CountDownTimer(delay, 1000){
    override fun onTick(currentMillis: Long) {

    }

    override fun onFinish() {
        // Cancels whatever timer the owner holds, if any, before the callback runs.
        owner.loadAndShowTimer?.cancel()
        timeoutCallback.invoke()
    }
}
