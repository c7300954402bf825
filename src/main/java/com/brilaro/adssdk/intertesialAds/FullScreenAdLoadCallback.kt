/*
 * Receives the ad SDK's result for an interstitial load request and moves the handling onto the
 * owning FullScreenAds' coroutine scope. A failure goes to AdFailedToLoadAction, along with the
 * shared request-time holder and the SDK error. A success logs the load timing and stores the ad
 * in the AppUtils slot that matches adType. It then clears that type's loading flag and notifies
 * that type's load listener.
 */
package com.brilaro.adssdk.intertesialAds

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.defaultInterstitialListener
import com.brilaro.adssdk.utils.exitInterstitialListener
import com.brilaro.adssdk.utils.newInstanceInterstitialListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * loadReqMillis is a shared mutable holder, so the value it carries is whatever the caller wrote
 * before the callback fires.
 */
class FullScreenAdLoadCallback(
    private val fullScreenAds: FullScreenAds,
    private val loadReqMillis: Ref.LongRef
) : AdLoadCallback<InterstitialAd> {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // Failure handling runs as a coroutine in fullScreenAds.scope, using that scope's context
        // instead of running directly inside the SDK callback.
        fullScreenAds.scope.launch {
            AdFailedToLoadAction(fullScreenAds, loadReqMillis, loadAdError).execute()
        }
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        fullScreenAds.scope.launch {
            // element is read only when this coroutine runs, so the event uses the request time
            // the holder has at that moment.
            fullScreenAds.logAdLoadEvent(loadReqMillis.element)
            when (fullScreenAds.adType) {
                InterstitialAdType.DEFAULT_AD -> {
                    // The loading flag and the stored ad are both set before adLoaded() fires, so
                    // a listener reacting to it finds loading finished and the ad already in
                    // AppUtils.
                    AppUtils.isAdLoading = false
                    AppUtils.mInterstitialAd = interstitialAd
                    Logger.log(Level.DEBUG, Category.FullScreenAd, "default full screen ad loaded")
                    defaultInterstitialListener?.adLoaded()
                }

                InterstitialAdType.NEW_INSTANCE_AD -> {
                    AppUtils.isAdLoadingNewInstance = false
                    AppUtils.mInterstitialAdNewInstance = interstitialAd
                    Logger.log(Level.DEBUG, Category.FullScreenAd, "new instance full screen ad loaded")
                    newInstanceInterstitialListener?.adLoaded()
                }

                InterstitialAdType.EXIT_AD -> {
                    AppUtils.isLoadingExitInterstitialAd = false
                    AppUtils.mInterstitialExitAd = interstitialAd
                    Logger.log(Level.DEBUG, Category.FullScreenAd, "exit full screen ad loaded")
                    exitInterstitialListener?.adLoaded()
                }
            }
        }
    }
}
