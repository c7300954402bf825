/*
 * Handles a failed full-screen ad load. It first reports the failure timing and error through the
 * owning FullScreenAds. It then clears the shared loading flag and cached ad for the owner's ad
 * type, logs the error and tells the load listener registered for that type. The three branches
 * are the same except for which global slot and listener they touch.
 */
package com.brilaro.adssdk.intertesialAds

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.defaultInterstitialListener
import com.brilaro.adssdk.utils.exitInterstitialListener
import com.brilaro.adssdk.utils.newInstanceInterstitialListener
import kotlin.jvm.internal.Ref

/**
 * The caller supplies the start-time holder, and loadReqMillis.element is read at execute time, so
 * it must be filled before the failure arrives.
 */
internal class AdFailedToLoadAction (
    private val owner: FullScreenAds,
    private val loadReqMillis: Ref.LongRef,
    private val loadAdError: LoadAdError,
) {
    fun execute() {
        // Analytics run before the slot is reset. logAdFailEvent reads the ad id stored by the
        // owner's most recent request, not by this instance's constructor.
        owner.logAdFailEvent(loadReqMillis.element, loadAdError)

        when (owner.adType) {
            InterstitialAdType.DEFAULT_AD -> {
                // Clearing both the flag and the ad reopens the canRequestAd gate in
                // loadFullScreenAd. Without this, every later load for this type would only get
                // adAlreadyLoaded.
                AppUtils.isAdLoading = false
                AppUtils.mInterstitialAd = null
                Logger.log(
                    Level.ERROR, Category.FullScreenAd,
                    "default full screen ad failed:" + loadAdError.message +
                            "default full screen ad failed response Info :" + loadAdError.responseInfo +
                            "default full screen ad failed code :" + loadAdError.code
                )
                // The listener is null when no loadFullScreenAd call stored one for this type;
                // then nobody is told.
                defaultInterstitialListener?.adFailed()
            }

            InterstitialAdType.NEW_INSTANCE_AD -> {
                AppUtils.isAdLoadingNewInstance = false
                AppUtils.mInterstitialAdNewInstance = null
                Logger.log(
                    Level.ERROR, Category.FullScreenAd,
                    "new instance full screen ad failed:" + loadAdError.message
                )
                newInstanceInterstitialListener?.adFailed()
            }

            InterstitialAdType.EXIT_AD -> {
                AppUtils.isLoadingExitInterstitialAd = false
                AppUtils.mInterstitialExitAd = null
                Logger.log(
                    Level.ERROR, Category.FullScreenAd,
                    "exit full screen ad failed:" + loadAdError.message
                )
                exitInterstitialListener?.adFailed()
            }
        }
    }
}
