/*
 * Logs each paid ad event at debug level with its type, micros value, currency and precision, then
 * hands the AdValue to an optional listener.
 */
package com.brilaro.adssdk

import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val paidEventScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
fun handleAdPaid(adType: String, adValue: AdValue, listener: OnPaidEventListener? = null) {
    Logger.log(
        Level.DEBUG,
        Category.General,
        "paid event type:$adType valueMicros:${adValue.valueMicros} currency:${adValue.currencyCode} precision:${adValue.precisionType}"
    )
    listener?.let {
        // The listener runs on the main thread, and SupervisorJob keeps one failed launch from
        // cancelling the shared scope.
        paidEventScope.launch {
            it.onPaidEvent(adValue)
        }
    }
}
