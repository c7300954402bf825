package com.brilaro.adssdk.rewarded_ads.withLoadingDialog

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.rewarded_ads.RewardedAds
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.loadingAdDialog
import com.brilaro.adssdk.utils.tryCatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Holds at most one loaded rewarded ad for the load-and-show flows of RewardAdUtilsLoading, shared
 * by every screen that loads or shows through this object.
 */
object RewardedAdsWithLoading {

    /**
     * SupervisorJob keeps one failed callback coroutine from cancelling the others; Main
     * dispatcher moves SDK callbacks onto the UI thread before they touch state or invoke caller
     * lambdas.
     */
    internal val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Non-null means an ad is ready to show; it is cleared on dismissal or a show failure, so
     * each loaded ad is shown at most once.
     */
    internal var newRewardedAd: RewardedAd? = null
    internal var onPaidEventListener: OnPaidEventListener? = null

    // Callbacks of the most recent load request; a request made while loading replaces them
    private var latestAdLoaded: (() -> Unit)? = null
    private var latestAdFailedToLoad: (() -> Unit)? = null

    /**
     * Stores the callbacks before any check, so a call made while a load is in flight takes over
     * the pending result: only the last caller's adLoaded or adFailedToLoad runs.
     */
    internal fun loadRewardedAd(
        screenName: String,
        adValidationType: AdValidationType,
        activity: Activity,
        adsKeyLow: String,
        adLoaded: () -> Unit,
        adFailedToLoad: () -> Unit,
        onPaidEventListener: OnPaidEventListener? = null
    ) {

        this@RewardedAdsWithLoading.onPaidEventListener = onPaidEventListener
        this@RewardedAdsWithLoading.latestAdLoaded = adLoaded
        this@RewardedAdsWithLoading.latestAdFailedToLoad = adFailedToLoad

        tryCatch {

            AppUtils.checkAdIdValidity(screenName, adValidationType, adsKeyLow)

            // An ad already in memory is reused instead of requesting another.
            if (newRewardedAd != null) {
                latestAdLoaded?.invoke()
                return@tryCatch
            }

            // Only one reward request may be outstanding; the flag is cleared in both load
            // callbacks.
            if (AppUtils.rewardIsLoading) {
                Logger.log(
                    Level.DEBUG,
                    Category.RewardedAd,
                    "reward ad already loading; attached latest callbacks"
                )
                return@tryCatch
            }

            Logger.log(Level.DEBUG, Category.RewardedAd, "requesting ad id:$adsKeyLow")
            AppUtils.logAdRequestingEvent(adsKeyLow, ResponseAdTypes.REWARDED.type)
            AppUtils.rewardIsLoading = true

            val adRequest = AdRequest.Builder(adsKeyLow).build()
            val loadReqMillis = System.currentTimeMillis()

            RewardedAd.load(
                adRequest,
                object : AdLoadCallback<RewardedAd> {

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        scope.launch {
                            RewardedAds.logAdFailEvent(loadReqMillis, adsKeyLow, adError)
                            AppUtils.rewardIsLoading = false
                            newRewardedAd = null
                            // Closes any loading dialog still open, since no ad will follow.
                            loadingAdDialog?.get()?.dismiss()
                            latestAdFailedToLoad?.invoke()
                        }
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        scope.launch {
                            RewardedAds.logAdLoadEvent(loadReqMillis, adsKeyLow)
                            AppUtils.rewardIsLoading = false
                            // Stored before the callback so adLoaded can show the ad at once.
                            newRewardedAd = ad
                            latestAdLoaded?.invoke()
                        }
                    }
                }
            )
        }
    }

    /**
     * Shows the cached ad through RewardedAds.showAd; when it is not available that reports the
     * premium and WebView state.
     */
    internal fun showRewardedAd(
        activity: Activity,
        onRewardEarned: () -> Unit,
        rewardAdShow: (() -> Unit)?,
        rewardAdImpression: (() -> Unit)?,
        rewardAdClicked: (() -> Unit)?,
        rewardAdDismissed: (() -> Unit)?,
        rewardAdFailedToShow: (() -> Unit)?,
        rewardAdNotAvailable: ((premiumUser: Boolean, webViewEnabled: Boolean) -> Unit)?,
        onPaidEventListener: OnPaidEventListener? = null
    ) {

        // A null listener keeps the one set during load rather than clearing it.
        this@RewardedAdsWithLoading.onPaidEventListener =
            onPaidEventListener ?: this@RewardedAdsWithLoading.onPaidEventListener

        RewardedAds.showAd(
            activity,
            newRewardedAd,
            RewardedAds.RewardAdEventCallback(
                null,
                this@RewardedAdsWithLoading.onPaidEventListener,
                { newRewardedAd = null },
                rewardAdShow,
                rewardAdImpression,
                rewardAdClicked,
                rewardAdDismissed,
                rewardAdFailedToShow
            ),
            onRewardEarned
        ) { rewardAdNotAvailable?.invoke(Ads.isPremiumUser(), activity.isWebViewEnabled()) }
    }
}
