/*
 * Finishes a successful native ad load. It reports the response time, attaches an event callback,
 * and stores the ad in the AppUtils slot that matches adType. It then clears that slot's loading
 * flag and makes the container visible. The callback forwards impressions and clicks through scope
 * and sends paid events to handleAdPaid. Its other overrides only call super. The state involved
 * lives in AppUtils: the three ad slots, keepsOldAd, isOpenNative and the per-type loading flags.
 * All of these are written on the calling thread, and only the visibility change is moved to Main.
 */
package com.brilaro.adssdk.native_ad

import android.view.View
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.handleAdPaid
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.utils.defaultNativeListener
import com.brilaro.adssdk.utils.preCacheNativeListener
import com.brilaro.adssdk.utils.typeExitNativeListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun LoadNativeAd.handleNativeAdLoaded(
    loadReqMillis: Long,
    nativeAd: NativeAd
) {
    // The measurement uses loadReqMillis, the last four characters of nativeAdId, the "load" stage
    // and the native type. The single result is then passed as both arguments to
    // firebaseAnalytics.
    val responseTime = AppUtils.getAdResponseTime(
        loadReqMillis,
        nativeAdId.takeLast(4),
        "load",
        ResponseAdTypes.NATIVE.type
    )
    Logger.log(Level.DEBUG,Category.NativeAd,"response time:$responseTime")
    firebaseAnalytics(
        responseTime,
        responseTime,
    )
    // The callback is set before any listener receives the ad, so it is already in place when the
    // listener starts working with that ad.
    nativeAd.adEventCallback = object : NativeAdEventCallback {
        override fun onAdImpression() {
            scope.launch {
                handleAdImpression()
                Logger.log(Level.DEBUG,Category.NativeAd,"Native Ad impression")
            }
        }

        override fun onAdClicked() {
            scope.launch {
                // A click of any type sets isOpenNative to true. Only the matching type's loading
                // flag is cleared, and only that type's listener is notified.
                AppUtils.isOpenNative = true
                when (adType) {
                    NativeAdType.DEFAULT_AD -> {
                        AppUtils.isDefaultNativeLoading = false
                        defaultNativeListener?.nativeAdClicked()
                    }
                    NativeAdType.PRE_CACHE_AD -> {
                        AppUtils.isPreCacheNativeLoading = false
                        preCacheNativeListener?.nativeAdClicked()
                    }
                    NativeAdType.EXIT_SCREEN_AD -> {
                        AppUtils.isExitNativeLoading = false
                        typeExitNativeListener?.nativeAdClicked()
                    }
                }
                Logger.log(Level.DEBUG,Category.NativeAd,"Native Ad clicked")
            }
        }

        override fun onAdPaid(adValue: AdValue) {
            // This runs directly on the callback's thread rather than through scope, and it tags
            // the revenue with "native".
            handleAdPaid("native", adValue, onPaidEventListener)
        }

        override fun onAdSwipeGestureClicked() {
            super.onAdSwipeGestureClicked()
        }

        override fun onCustomMuteThisAdReported() {
            super.onCustomMuteThisAdReported()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
        }

        override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
            super.onAdFailedToShowFullScreenContent(fullScreenContentError)
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
        }
    }
    when (adType) {
        NativeAdType.DEFAULT_AD -> {
            Logger.log(Level.DEBUG,Category.NativeAd,"Default Native Loaded")
            // Any previous ad in the slot is destroyed before the new one replaces it, so the slot
            // holds one ad at a time. keepsOldAd then refers to that same instance.
            AppUtils.defaultNativeAd?.destroy()
            AppUtils.defaultNativeAd = nativeAd
            AppUtils.keepsOldAd = AppUtils.defaultNativeAd
            defaultNativeListener?.nativeAdLoaded(currentNativeAd = AppUtils.defaultNativeAd)
        }

        NativeAdType.PRE_CACHE_AD -> {
            Logger.log(Level.DEBUG,Category.NativeAd,"Pre-Cache Native Loaded")
            AppUtils.preCacheNativeAd?.destroy()
            AppUtils.preCacheNativeAd = nativeAd
            AppUtils.keepsOldAd = AppUtils.preCacheNativeAd
            preCacheNativeListener?.nativeAdLoaded(currentNativeAd = AppUtils.preCacheNativeAd)
        }

        NativeAdType.EXIT_SCREEN_AD -> {
            Logger.log(Level.DEBUG,Category.NativeAd,"Exit Native Loaded")
            // The exit ad follows the same destroy-then-replace step but leaves keepsOldAd
            // unchanged, unlike the other two types.
            AppUtils.exitNativeAd?.destroy()
            AppUtils.exitNativeAd = nativeAd
            typeExitNativeListener?.nativeAdLoaded(currentNativeAd = AppUtils.exitNativeAd)

        }
    }
    // Each type's loading flag is cleared only after its listener has received the new ad.
    when (adType) {
        NativeAdType.DEFAULT_AD -> {
            AppUtils.isDefaultNativeLoading = false
        }

        NativeAdType.PRE_CACHE_AD -> {
            AppUtils.isPreCacheNativeLoading = false
        }

        NativeAdType.EXIT_SCREEN_AD -> {
            AppUtils.isExitNativeLoading = false
        }
    }
    // The view is changed on the main dispatcher, the thread Android requires for UI work. If
    // frameLayout.get() returns null, the change is skipped.
    CoroutineScope(Dispatchers.Main).launch {
        frameLayout.get()?.visibility = View.VISIBLE
    }
    Logger.log(Level.DEBUG,Category.NativeAd,"Native Ad loaded")
}
