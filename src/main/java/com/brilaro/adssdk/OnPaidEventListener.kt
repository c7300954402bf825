/*
 * Single-method callback that receives the AdValue of a paid ad event.
 */
package com.brilaro.adssdk

import com.google.android.libraries.ads.mobile.sdk.common.AdValue

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
