/*
 * Loads one Google Mobile Ads native ad for one of three slots (default, pre-cache, exit screen)
 * and reports the result to that slot's listener. Each slot's listener, cached ad and loading flag
 * are shared global values in the utils and AppUtils objects, so separate instances of this class
 * for the same slot read and change the same state. A call to loadNativeAd checks its gates first,
 * then reuses a cached ad, then stops if a request is already running, and only otherwise sends a
 * new request. The request's callbacks move onto the main thread, and failures or refusals clear
 * the slot's loading flag so a later call can try again.
 */
package com.brilaro.adssdk.native_ad

import android.app.Application
import android.view.ViewGroup
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesPlacement
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions
import com.google.android.libraries.ads.mobile.sdk.nativead.CustomNativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.callbacks.NativeListener
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.utils.defaultNativeListener
import com.brilaro.adssdk.utils.preCacheNativeListener
import com.brilaro.adssdk.utils.typeExitNativeListener
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.toast
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The application is held weakly, so each use goes through get() and is skipped once it has been
 * collected. remoteConfig is a plain on/off gate checked before each request, and
 * onPaidEventListener is null when not given.
 */
class LoadNativeAd(
    val application: WeakReference<Application>,
    internal val nativeAdId: String,
    val remoteConfig: Boolean,
    val frameLayout: WeakReference<ViewGroup>,
    val adType: NativeAdType,
    internal val onPaidEventListener: OnPaidEventListener? = null
) {
    /**
     * The Main dispatcher makes the SDK callbacks touch listeners and AppUtils state on the main
     * thread. SupervisorJob keeps one failing child coroutine from cancelling the scope and the
     * callbacks that come after it.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Returns without waiting; the result reaches the listener later through the callbacks, or at
     * once when a cached ad exists or a gate refuses. The listener is stored for the slot before
     * any check, so it replaces the listener from an earlier call, and a request still in flight
     * reports to this newer one.
     */
    fun loadNativeAd(nativeListener: NativeListener) {
        try {
            when (adType) {
                NativeAdType.DEFAULT_AD -> defaultNativeListener = nativeListener
                NativeAdType.PRE_CACHE_AD -> preCacheNativeListener = nativeListener
                NativeAdType.EXIT_SCREEN_AD -> typeExitNativeListener = nativeListener
            }

            // An application that has been collected counts as WebView disabled, which sends the
            // call to adValidate.
            val webViewEnabled = application.get()?.isWebViewEnabled() ?: false
            // All four gates must pass. For example, a premium user with network and remote config
            // on still goes to adValidate and receives hideAll.
            if (webViewEnabled && isNetworkConnected() && remoteConfig && !Ads.isPremiumUser()) {
                var loadReqMillis = 0L
                when (adType) {
                    // A cached ad for the slot is handed over directly, with no new request and no
                    // change to the loading flag.
                    NativeAdType.DEFAULT_AD -> if (AppUtils.defaultNativeAd != null) {
                        Logger.log(Level.DEBUG, Category.NativeAd, "Default Native already pre cached")
                        defaultNativeListener?.nativeAdLoaded(AppUtils.defaultNativeAd)
                        return
                    }

                    NativeAdType.PRE_CACHE_AD -> if (AppUtils.preCacheNativeAd != null) {
                        Logger.log(Level.DEBUG, Category.NativeAd, "Pre-Cache Native already pre cached")
                        preCacheNativeListener?.nativeAdLoaded(AppUtils.preCacheNativeAd)
                        return
                    }

                    NativeAdType.EXIT_SCREEN_AD -> if (AppUtils.exitNativeAd != null) {
                        Logger.log(Level.DEBUG, Category.NativeAd, "Exit Native already pre cached")
                        typeExitNativeListener?.nativeAdLoaded(AppUtils.exitNativeAd)
                        return
                    }
                }
                // skip if a request for this ad type is already in progress
                val isLoading = when (adType) {
                    NativeAdType.DEFAULT_AD -> AppUtils.isDefaultNativeLoading
                    NativeAdType.PRE_CACHE_AD -> AppUtils.isPreCacheNativeLoading
                    NativeAdType.EXIT_SCREEN_AD -> AppUtils.isExitNativeLoading
                }
                if (isLoading) {
                    Logger.log(Level.DEBUG, Category.NativeAd, "${adType.name} Native Already loading Ad")
                    return
                }
                Logger.log(Level.DEBUG, Category.NativeAd, "native ad requesting with:$nativeAdId")
                AppUtils.logAdRequestingEvent(nativeAdId, ResponseAdTypes.NATIVE.type)

                // The flag is set before load starts and stays true until a failure, a thrown
                // exception, adValidate or handleAdImpression clears it. The success callback here
                // only forwards to handleNativeAdLoaded.
                when (adType) {
                    NativeAdType.DEFAULT_AD -> AppUtils.isDefaultNativeLoading = true
                    NativeAdType.PRE_CACHE_AD -> AppUtils.isPreCacheNativeLoading = true
                    NativeAdType.EXIT_SCREEN_AD -> AppUtils.isExitNativeLoading = true
                }
                // Video creatives start muted. The request asks only for the standard native
                // format, with the AdChoices icon in the top right corner.
                val videoOptions = VideoOptions.Builder()
                    .setStartMuted(true)
                    .build()

                val adRequest = NativeAdRequest.Builder(nativeAdId, listOf(NativeAd.NativeAdType.NATIVE))
                    .setVideoOptions(videoOptions)
                    .setAdChoicesPlacement(AdChoicesPlacement.TOP_RIGHT)
                    .build()

                // Both callbacks in use launch onto the scope instead of running inline, so
                // listener calls and AppUtils writes happen on the main thread.
                NativeAdLoader.load(adRequest, object : NativeAdLoaderCallback {
                    override fun onNativeAdLoaded(nativeAd: NativeAd) {
                        scope.launch {
                            // loadReqMillis is read when the coroutine runs, not when the callback
                            // object was created, so it carries the time stored right after load
                            // returned.
                            handleNativeAdLoaded(loadReqMillis, nativeAd)
                        }
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        scope.launch {
                            // type only labels the error log line written by logAdFailEvent.
                            var type = ""
                            when (adType) {
                                NativeAdType.DEFAULT_AD -> {
                                    AppUtils.isDefaultNativeLoading = false
                                    defaultNativeListener?.nativeAdFailed()
                                    type = "Default"
                                }

                                NativeAdType.PRE_CACHE_AD -> {
                                    AppUtils.isPreCacheNativeLoading = false
                                    preCacheNativeListener?.nativeAdFailed()
                                    type = "Pre-Cache"
                                }

                                NativeAdType.EXIT_SCREEN_AD -> {
                                    AppUtils.isExitNativeLoading = false
                                    typeExitNativeListener?.nativeAdFailed()
                                    type = "Exit"
                                }
                            }
                            // The error toast is shown only while the application is still
                            // reachable.
                            application.get()?.let { context ->
                                context.toast("Native AD Error Native: ${adError.message}")
                            }
                            logAdFailEvent(loadReqMillis, adError, type)
                            Logger.log(Level.DEBUG, Category.NativeAd, "Native AD Error Native: ${adError.message}")
                        }
                    }

                    // These overrides only call the interface defaults; custom native and banner
                    // results are not handled here.
                    override fun onCustomNativeAdLoaded(customNativeAd: CustomNativeAd) {
                        super.onCustomNativeAdLoaded(customNativeAd)
                    }

                    override fun onBannerAdLoaded(bannerAd: BannerAd) {
                        super.onBannerAdLoaded(bannerAd)
                    }

                    override fun onAdLoadingCompleted() {
                        super.onAdLoadingCompleted()
                    }
                })
                // The callbacks read this value as the request start time for the response time
                // event.
                loadReqMillis = System.currentTimeMillis()
            } else {
                adValidate(webViewEnabled)
            }
        } catch (e: Exception) {
            // A request that could not be built or started is reported as failed, and its
            // loading flag is cleared so later calls can load again.
            Logger.log(Level.ERROR, Category.NativeAd, "native ad load error:${e.message}")
            when (adType) {
                NativeAdType.DEFAULT_AD -> AppUtils.isDefaultNativeLoading = false
                NativeAdType.PRE_CACHE_AD -> AppUtils.isPreCacheNativeLoading = false
                NativeAdType.EXIT_SCREEN_AD -> AppUtils.isExitNativeLoading = false
            }
            when (adType) {
                NativeAdType.DEFAULT_AD -> defaultNativeListener?.nativeAdFailed()
                NativeAdType.PRE_CACHE_AD -> preCacheNativeListener?.nativeAdFailed()
                NativeAdType.EXIT_SCREEN_AD -> typeExitNativeListener?.nativeAdFailed()
            }
        }
    }

    /**
     * Clearing the slot's cached ad and loading flag makes the next loadNativeAd for that slot
     * send a fresh request instead of returning an ad that was already shown.
     */
    internal fun handleAdImpression() {
        when (adType) {
            NativeAdType.DEFAULT_AD -> {
                AppUtils.defaultNativeAd = null
                AppUtils.isDefaultNativeLoading = false
                defaultNativeListener?.nativeAdImpression()
            }

            NativeAdType.PRE_CACHE_AD -> {
                AppUtils.preCacheNativeAd = null
                AppUtils.isPreCacheNativeLoading = false
                preCacheNativeListener?.nativeAdImpression()
            }

            NativeAdType.EXIT_SCREEN_AD -> {
                AppUtils.exitNativeAd = null
                AppUtils.isExitNativeLoading = false
                typeExitNativeListener?.nativeAdImpression()
            }
        }
    }

    /**
     * Called when a gate refuses the load. It clears the cached ads of all three slots, but it
     * resets only this slot's loading flag and sends hideAll only to this slot's listener.
     */
    private fun adValidate(webViewEnabled: Boolean) {
        val message =
            "can't load native ad network available:${isNetworkConnected()} remote enabled:$remoteConfig purchased:${Ads.isPremiumUser()} web view enabled:$webViewEnabled"
        Logger.log(Level.DEBUG, Category.NativeAd, message)
        AppUtils.defaultNativeAd = null
        AppUtils.exitNativeAd = null
        AppUtils.preCacheNativeAd = null

        when (adType) {
            NativeAdType.DEFAULT_AD -> AppUtils.isDefaultNativeLoading = false
            NativeAdType.PRE_CACHE_AD -> AppUtils.isPreCacheNativeLoading = false
            NativeAdType.EXIT_SCREEN_AD -> AppUtils.isExitNativeLoading = false
        }
        when (adType) {
            NativeAdType.DEFAULT_AD -> defaultNativeListener?.nativeAdValidate("hideAll")
            NativeAdType.PRE_CACHE_AD -> preCacheNativeListener?.nativeAdValidate("hideAll")
            NativeAdType.EXIT_SCREEN_AD -> typeExitNativeListener?.nativeAdValidate("hideAll")
        }
        application.get()?.let { context ->
            context.toast(message)
        }
    }

    /**
     * Sends two analytics events, one with the failure details and one with the response time. The
     * response time uses the last four characters of the ad id: an id ending in 5678 passes 5678,
     * and an id shorter than four characters is passed whole.
     */
    internal fun logAdFailEvent(reqTime: Long, loadAdError: LoadAdError, type: String) {
        val adFailParams = AppUtils.getAdFailError(nativeAdId, loadAdError, ResponseAdTypes.NATIVE.type)
        val adResponseTime =
            AppUtils.getAdResponseTime(reqTime, nativeAdId.takeLast(4), "fail", ResponseAdTypes.NATIVE.type)
        firebaseAnalytics(adFailParams, adFailParams)
        firebaseAnalytics(adResponseTime, adResponseTime)

        Logger.log(Level.ERROR, Category.NativeAd, "$type Native Ad failed: ${loadAdError.message}")
        Logger.log(Level.DEBUG, Category.NativeAd, "response time:$adResponseTime")
    }
}
