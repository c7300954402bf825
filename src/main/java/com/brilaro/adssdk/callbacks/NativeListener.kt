/*
 * Receives native ad lifecycle events; the loaded ad may arrive null, and validation carries a
 * message.
 */
package com.brilaro.adssdk.callbacks

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd

interface NativeListener {
    fun nativeAdLoaded(currentNativeAd: NativeAd?)
    fun nativeAdFailed()
    fun nativeAdValidate(message: String)
    fun nativeAdClicked()
    fun nativeAdImpression()
}
