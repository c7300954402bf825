/*
 * Forwards rewarded interstitial ad events from the Google Mobile Ads SDK to optional caller
 * lambdas. Every event except paid and metadata changes launches a coroutine in
 * RewardedInterAdWithLoading.scope, logs, updates the shared AppUtils.isShowingRewardedAd flag,
 * then invokes the matching lambda. Dismissal and show failure also set the shared
 * RewardedInterAdWithLoading.rewardedInterstitialAd to null.
 */
package com.brilaro.adssdk.rewarded_inter_ads

import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAdEventCallback
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.handleAdPaid
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.launch

/**
 * Every lambda is optional; a null one is skipped by the safe call.
 */
class RewardedAdCallback(
    private val rewardAdShow: (() -> Unit)?,
    private val rewardAdImpression: (() -> Unit)?,
    private val rewardAdClicked: (() -> Unit)?,
    private val rewardAdDismissed: (() -> Unit)?,
    private val rewardAdFailedToShow: (() -> Unit)?
) : RewardedInterstitialAdEventCallback {
    override fun onAdPaid(adValue: AdValue) {
        // Runs directly rather than in the scope, tagging the event "rewarded_inter" and passing
        // the listener stored on RewardedInterAdWithLoading.
        handleAdPaid("rewarded_inter", adValue, RewardedInterAdWithLoading.onPaidEventListener)
    }

    override fun onAdShowedFullScreenContent() {

        RewardedInterAdWithLoading.scope.launch {
            Logger.log(Level.DEBUG, Category.RewardedInterAd, "reward ad show")
            // Show, impression and click all set the flag true, so it is true whichever of them
            // arrives first.
            AppUtils.isShowingRewardedAd = true
            rewardAdShow?.invoke()
        }
    }

    override fun onAdImpression() {
        RewardedInterAdWithLoading.scope.launch {

            Logger.log(Level.DEBUG, Category.RewardedInterAd, "reward ad impression")
            AppUtils.isShowingRewardedAd = true
            rewardAdImpression?.invoke()
        }
    }

    override fun onAdClicked() {
        RewardedInterAdWithLoading.scope.launch {

            Logger.log(Level.DEBUG, Category.RewardedInterAd, "reward ad clicked")
            AppUtils.isShowingRewardedAd = true
            rewardAdClicked?.invoke()
        }
    }

    override fun onAdDismissedFullScreenContent() {
        RewardedInterAdWithLoading.scope.launch {

            Logger.log(Level.DEBUG, Category.RewardedInterAd, "reward ad dismiss")
            // The ad reference and flag are reset before the caller's lambda runs, so the lambda
            // already sees them cleared.
            RewardedInterAdWithLoading.rewardedInterstitialAd = null
            AppUtils.isShowingRewardedAd = false
            rewardAdDismissed?.invoke()
        }
    }

    override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
        RewardedInterAdWithLoading.scope.launch {

            Logger.log(
                Level.ERROR,
                Category.RewardedInterAd,
                "reward ad failed to show:${fullScreenContentError.message}"
            )
            // Same reset order as dismissal.
            RewardedInterAdWithLoading.rewardedInterstitialAd =
                null
            AppUtils.isShowingRewardedAd = false
            rewardAdFailedToShow?.invoke()
        }
    }

    /**
     * Only delegates to the interface default.
     */
    override fun onAdMetadataChanged() {
        super.onAdMetadataChanged()
    }
}
