package com.brilaro.adssdk.rewarded_ads

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.recentAdShowCappingValue
import com.brilaro.adssdk.utils.tryCatch
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Holds at most one preloaded rewarded ad for the whole process; RewardAdUtils loads into it and
 * shows from it.
 */
object RewardedAds {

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
    internal var rewardedAd: RewardedAd? = null
    internal var onPaidEventListener: OnPaidEventListener? = null

    // Callback of the most recent load request; a request made while loading replaces it
    private var latestLoadCallback: ((isLoaded: Boolean, msg: String) -> Unit)? = null

    /**
     * The one shared instance handed out by Ads.rewardedAd().
     */
    internal fun instance(): RewardedAds = this

    /**
     * Stores the callback before any check, so a call made while a load is in flight takes over
     * the pending result: only the last caller's callback runs.
     */
    internal fun loadRewardedAd(
        screenName: String,
        validationAdType: AdValidationType,
        activity: WeakReference<Activity>,
        adId: String,
        onPaidEventListener: OnPaidEventListener? = null,
        callback: (isLoaded: Boolean, msg: String) -> Unit
    ) {

        this@RewardedAds.onPaidEventListener = onPaidEventListener
        this@RewardedAds.latestLoadCallback = callback

        tryCatch {

            AppUtils.checkAdIdValidity(screenName, validationAdType, adId)

            // An ad already in memory is reused instead of requesting another.
            if (rewardedAd != null) {
                latestLoadCallback?.invoke(true, "reward ad already loaded")
                return@tryCatch
            }

            // Only one reward request may be outstanding; the flag is cleared in both load
            // callbacks.
            if (AppUtils.rewardIsLoading) {
                Logger.log(
                    Level.DEBUG,
                    Category.RewardedAd,
                    "reward ad already loading; attached latest callback"
                )
                return@tryCatch
            }

            Logger.log(Level.DEBUG, Category.RewardedAd, "requesting ad id:$adId")
            AppUtils.logAdRequestingEvent(adId, ResponseAdTypes.REWARDED.type)
            AppUtils.rewardIsLoading = true

            val adRequest = AdRequest.Builder(adId).build()
            val loadReqMillis = System.currentTimeMillis()

            RewardedAd.load(
                adRequest,
                object : AdLoadCallback<RewardedAd> {

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        scope.launch {
                            logAdFailEvent(loadReqMillis, adId, adError)
                            AppUtils.rewardIsLoading = false
                            rewardedAd = null
                            latestLoadCallback?.invoke(false, "reward ad loading failed:${adError.message}")
                        }
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        scope.launch {
                            logAdLoadEvent(loadReqMillis, adId)
                            AppUtils.rewardIsLoading = false
                            // Stored before the callback so the caller can show the ad at once.
                            rewardedAd = ad
                            latestLoadCallback?.invoke(true, "reward ad loaded")
                        }
                    }
                }
            )
        }
    }

    internal fun logAdLoadEvent(loadReqMillis: Long, adId: String) {
        val event = AppUtils.getAdResponseTime(
            loadReqMillis,
            adId.takeLast(4),
            "load",
            ResponseAdTypes.REWARDED.type
        )
        firebaseAnalytics(event, event)
        Logger.log(Level.DEBUG, Category.RewardedAd, "response time:$event")
        Logger.log(Level.DEBUG, Category.RewardedAd, "reward ad loaded")
    }

    internal fun logAdFailEvent(loadReqMillis: Long, adId: String, adError: LoadAdError) {
        val event = AppUtils.getAdResponseTime(
            loadReqMillis,
            adId.takeLast(4),
            "fail",
            ResponseAdTypes.REWARDED.type
        )
        val failEvent = AppUtils.getAdFailError(adId, adError, ResponseAdTypes.REWARDED.type)
        firebaseAnalytics(failEvent, failEvent)
        firebaseAnalytics(event, event)
        Logger.log(Level.DEBUG, Category.RewardedAd, "response time:$event")
        Logger.log(Level.ERROR, Category.RewardedAd, "reward ad loading failed:${adError.message}")
    }

    /**
     * Shared by both rewarded holders: clearAd empties the holder's slot, and a null adShowCapping
     * leaves the inter and open ad capping as it is.
     */
    internal class RewardAdEventCallback(
        private val adShowCapping: Long?,
        private val paidListener: OnPaidEventListener?,
        private val clearAd: () -> Unit,
        private val adShow: (() -> Unit)? = null,
        private val adImpression: (() -> Unit)? = null,
        private val adClicked: (() -> Unit)? = null,
        private val adDismissed: (() -> Unit)? = null,
        private val adFailed: (() -> Unit)? = null
    ) : RewardedAdEventCallback {

        override fun onAdShowedFullScreenContent() {
            scope.launch {
                Logger.log(Level.DEBUG, Category.RewardedAd, "reward ad shown")
                AppUtils.isShowingRewardedAd = true
                adShow?.invoke()
            }
        }

        override fun onAdImpression() {
            scope.launch {
                Logger.log(Level.DEBUG, Category.RewardedAd, "reward ad impression")
                AppUtils.logAdShowEvent(ResponseAdTypes.REWARDED.type)
                adImpression?.invoke()
            }
        }

        override fun onAdClicked() {
            scope.launch {
                Logger.log(Level.DEBUG, Category.RewardedAd, "reward ad clicked")
                AppUtils.logAdClickedEvent(ResponseAdTypes.REWARDED.type)
                adClicked?.invoke()
            }
        }

        override fun onAdPaid(adValue: AdValue) {
            scope.launch {
                Logger.log(
                    Level.DEBUG,
                    Category.RewardedAd,
                    "paid event: precision type:${adValue.precisionType}, curr code:${adValue.currencyCode}, value:${
                        adValue.valueMicros / 1_000_000.0
                    }"
                )
                paidListener?.onPaidEvent(adValue)
            }
        }

        override fun onAdDismissedFullScreenContent() {
            scope.launch {
                Logger.log(Level.DEBUG, Category.RewardedAd, "reward ad dismissed")
                AppUtils.logAdDismissedEvent(ResponseAdTypes.REWARDED.type)
                // adShowCapping 30000 at dismiss time T blocks the next inter or open ad until
                // T+30000 ms.
                adShowCapping?.let {
                    recentAdShowCappingValue = it
                    interAndOpenAdShowCapping = System.currentTimeMillis() + it
                }
                // Cleared before adDismissed runs, so a load started inside it requests a new ad.
                clearAd()
                AppUtils.isShowingRewardedAd = false
                adDismissed?.invoke()
            }
        }

        override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
            scope.launch {
                Logger.log(
                    Level.DEBUG,
                    Category.RewardedAd,
                    "reward ad failed to show:${fullScreenContentError.message}"
                )
                AppUtils.logAdShowFailedEvent(fullScreenContentError, ResponseAdTypes.REWARDED.type)
                clearAd()
                AppUtils.isShowingRewardedAd = false
                adFailed?.invoke()
            }
        }
    }

    /**
     * Shows the cached ad through showAd.
     */
    internal fun showRewardedAd(
        activity: Activity,
        onRewardEarned: () -> Unit,
        adShowCapping: Long,
        rewardAdShow: (() -> Unit)? = null,
        rewardAdImpression: (() -> Unit)? = null,
        rewardAdClicked: (() -> Unit)? = null,
        rewardAdDismissed: (() -> Unit)? = null,
        rewardAdFailedToShow: (() -> Unit)? = null,
        rewardAdNotAvailable: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ) {

        // A null listener keeps the one set during load rather than clearing it.
        this@RewardedAds.onPaidEventListener =
            onPaidEventListener ?: this@RewardedAds.onPaidEventListener

        showAd(
            activity,
            rewardedAd,
            RewardAdEventCallback(
                adShowCapping,
                this@RewardedAds.onPaidEventListener,
                { rewardedAd = null },
                rewardAdShow,
                rewardAdImpression,
                rewardAdClicked,
                rewardAdDismissed,
                rewardAdFailedToShow
            ),
            onRewardEarned
        ) { rewardAdNotAvailable?.invoke() }
    }

    /**
     * Shared by both rewarded holders: shows ad only when WebView is enabled, it is loaded, the
     * network is connected and the user is not premium; otherwise it reports notAvailable.
     */
    internal fun showAd(
        activity: Activity,
        ad: RewardedAd?,
        eventCallback: RewardAdEventCallback,
        onRewardEarned: () -> Unit,
        notAvailable: () -> Unit
    ) {
        val webViewEnabled = activity.isWebViewEnabled()
        if (webViewEnabled && ad != null && isNetworkConnected() && !Ads.isPremiumUser()) {
            ad.adEventCallback = eventCallback
            // The reward lambda can fire from an SDK thread; onRewardEarned is posted to the
            // main scope.
            ad.show(activity) { rewardItem ->
                scope.launch {
                    onRewardEarned()
                }
                Logger.log(
                    Level.DEBUG,
                    Category.RewardedAd,
                    "User earned the reward amount:${rewardItem.amount} rewardType:${rewardItem.type}"
                )
            }
        } else {
            // No ad will be displayed and no dismiss callback will follow.
            AppUtils.isShowingRewardedAd = false
            Logger.log(
                Level.DEBUG,
                Category.RewardedAd,
                "cannot show reward ad: is Ad loaded:${ad != null} " +
                        "network available:${isNetworkConnected()} premium user:${Ads.isPremiumUser()} " +
                        "web view enabled:$webViewEnabled"
            )
            notAvailable()
        }
    }
}
