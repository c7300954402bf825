/*
 * Loads a single rewarded interstitial ad through the Google Mobile Ads SDK, keeps it in a shared
 * field until it is shown, and shows it with event handlers that forward to caller lambdas.
 * loadRewardedAd returns the held ad at once, joins a load already in flight through
 * AppUtils.rewardIsLoading, or starts a new request. The load results are moved onto the
 * main-thread scope before any state changes. showRewardedAd attaches a RewardedAdEventCallback
 * and shows the held ad only when every condition is met. Dismissal or a failed show clears the
 * held ad, so the next load requests a fresh one.
 */
package com.brilaro.adssdk.rewarded_inter_ads

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial.RewardedInterstitialAdEventCallback
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.loadingAdDialog
import com.brilaro.adssdk.utils.tryCatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object RewardedInterAdWithLoading {

    /**
     * Dispatchers.Main runs state changes and caller lambdas on the main thread, whatever thread
     * the SDK calls back on. SupervisorJob keeps one failing child from cancelling the scope that
     * later ads also use.
     */
    internal val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Non-null means an ad is loaded and not yet used. It is set on load success and cleared on
     * load failure, on dismissal and on a failed show.
     */
    internal var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * RewardedAdEventCallback.onAdPaid reads this field when each paid event arrives, not when the
     * ad was shown. A later load or show that replaces it therefore changes who receives the
     * report.
     */
    internal var onPaidEventListener: OnPaidEventListener? = null

    // Callbacks of the most recent load request; a request made while loading replaces them
    private var latestAdLoaded: (() -> Unit)? = null
    private var latestAdFailed: (() -> Unit)? = null

    /**
     * Stores the callbacks before any check, so a call made while a load is in flight takes over
     * the pending result: only the last caller's onAdLoaded or loadingFailed runs.
     */
    internal fun loadRewardedAd(
        adValidateScreenName: String,
        adValidationType: AdValidationType,
        mContext: Activity,
        adsKeyLow: String,
        onPaidEventListener: OnPaidEventListener? = null,
        onAdLoaded: () -> Unit,
        loadingFailed: () -> Unit
    ) {

        // Always overwritten, and set to null when the argument is omitted. showRewardedAd, by
        // contrast, keeps the old listener when it is passed null.
        this@RewardedInterAdWithLoading.onPaidEventListener = onPaidEventListener
        this@RewardedInterAdWithLoading.latestAdLoaded = onAdLoaded
        this@RewardedInterAdWithLoading.latestAdFailed = loadingFailed

        // The early exits use return@tryCatch, which leaves only the lambda. This ends the call
        // because the lambda is the last statement of the method.
        tryCatch {

            // Runs before the held-ad check, so validation happens even when no request will be
            // made.
            AppUtils.checkAdIdValidity(adValidateScreenName, adValidationType, adsKeyLow)

            // An ad that is already held is reported as loaded without a new request, so repeated
            // calls before a show all get the same ad.
            if (rewardedInterstitialAd != null) {
                latestAdLoaded?.invoke()
                return@tryCatch
            }

            // The request already in flight will invoke the callbacks just stored, so no second
            // request is made. Nothing here clears this flag except the two load result handlers.
            if (AppUtils.rewardIsLoading) {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    "reward inter ad already loading; attached latest callbacks"
                )
                return@tryCatch
            }

            Logger.log(
                level = Level.DEBUG,
                category = Category.RewardedInterAd,
                "requesting ad id:$adsKeyLow"
            )
            AppUtils.logAdRequestingEvent(adsKeyLow, ResponseAdTypes.REWARDED_INTER.type)
            // Set only after the checks above, so any call made while this request is pending
            // takes the already-loading branch.
            AppUtils.rewardIsLoading = true

            val adRequest = AdRequest.Builder(adsKeyLow).build()

            // Start time passed to getAdResponseTime in both result handlers to measure response
            // latency.
            val loadReqMillis = System.currentTimeMillis()

            RewardedInterstitialAd.load(
                adRequest,
                object : AdLoadCallback<RewardedInterstitialAd> {

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                        // latestAdFailed is read when the coroutine runs, not when the request was
                        // made, so it belongs to whoever called last.
                        scope.launch {

                            logAdFailEvent(loadReqMillis, adsKeyLow, loadAdError)

                            AppUtils.rewardIsLoading = false
                            rewardedInterstitialAd = null
                            // Only the failure path dismisses the loading dialog; the success path
                            // does not touch it.
                            loadingAdDialog?.get()?.dismiss()

                            latestAdFailed?.invoke()
                        }
                    }

                    override fun onAdLoaded(ad: RewardedInterstitialAd) {

                        scope.launch {

                            logAdLoadEvent(loadReqMillis, adsKeyLow)

                            AppUtils.rewardIsLoading = false
                            rewardedInterstitialAd = ad

                            latestAdLoaded?.invoke()
                        }
                    }
                }
            )
        }
    }

    /**
     * The event string is built from the request time, the last four characters of the ad ID (an
     * ID ending in "1234" gives "1234") and the stage "load". It is passed as both arguments to
     * firebaseAnalytics.
     */
    private fun logAdLoadEvent(loadReqMillis: Long, adId: String) {
        val event = AppUtils.getAdResponseTime(
            loadReqMillis,
            adId.takeLast(4),
            "load",
            ResponseAdTypes.REWARDED_INTER.type
        )
        firebaseAnalytics(event, event)
        Logger.log(
            level = Level.DEBUG,
            category = Category.RewardedInterAd,
            "response time:$event"
        )
        Logger.log(
            level = Level.DEBUG,
            category = Category.RewardedInterAd,
            "reward ad loaded",
        )
    }

    /**
     * Sends two analytics events: the failure details first, then the same response-time event as
     * the success path, built with stage "fail".
     */
    private fun logAdFailEvent(
        loadReqMillis: Long,
        adId: String,
        adError: LoadAdError
    ) {
        val event = AppUtils.getAdResponseTime(
            loadReqMillis,
            adId.takeLast(4),
            "fail",
            ResponseAdTypes.REWARDED_INTER.type
        )
        val failEvent = AppUtils.getAdFailError(adId, adError, ResponseAdTypes.REWARDED_INTER.type)
        firebaseAnalytics(failEvent, failEvent)
        firebaseAnalytics(event, event)
        Logger.log(
            level = Level.DEBUG,
            category = Category.RewardedInterAd,
            "response time:$event"
        )
        Logger.log(
            level = Level.ERROR,
            category = Category.RewardedInterAd,
            "reward ad loading failed:${adError.message}",
        )
    }

    /**
     * Forwards SDK full-screen events to nullable caller lambdas on the main scope, adding logs
     * and analytics. A new instance is attached for each show, so the lambdas belong to that show
     * call.
     */
    private class RewardedAdEventCallback(
        private val adShow: (() -> Unit)? = null,
        private val adImpression: (() -> Unit)? = null,
        private val adClicked: (() -> Unit)? = null,
        private val adDismissed: (() -> Unit)? = null,
        private val adFailed: (() -> Unit)? = null
    ) : RewardedInterstitialAdEventCallback {

        override fun onAdShowedFullScreenContent() {
            scope.launch {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    "reward ad shown"
                )
                adShow?.invoke()
            }
        }

        override fun onAdImpression() {
            scope.launch {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    "reward ad impression"
                )
                AppUtils.logAdShowEvent(ResponseAdTypes.REWARDED_INTER.type)
                adImpression?.invoke()
            }
        }

        override fun onAdClicked() {
            scope.launch {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    "reward ad clicked"
                )
                AppUtils.logAdClickedEvent(ResponseAdTypes.REWARDED_INTER.type)
                adClicked?.invoke()
            }
        }

        /**
         * The logged value is valueMicros divided by one million: 1,500,000 logs as 1.5.
         */
        override fun onAdPaid(value: AdValue) {
            scope.launch {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    "paid event: precision type:${value.precisionType}, curr code:${value.currencyCode}, value:${
                        value.valueMicros / 1_000_000.0
                    }"
                )
                onPaidEventListener?.onPaidEvent(value)
            }
        }

        override fun onAdDismissedFullScreenContent() {
            scope.launch {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    "reward ad dismissed"
                )
                AppUtils.logAdDismissedEvent(ResponseAdTypes.REWARDED_INTER.type)
                // Cleared before adDismissed runs, so a load started inside it requests a new ad.
                rewardedInterstitialAd = null
                adDismissed?.invoke()
            }
        }

        override fun onAdFailedToShowFullScreenContent(fullscreenError: FullScreenContentError) {
            scope.launch {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    "reward ad failed to show:${fullscreenError.message}"
                )
                AppUtils.logAdShowFailedEvent(fullscreenError, ResponseAdTypes.REWARDED_INTER.type)
                // As on dismissal, the ad is dropped rather than kept for a retry, so the next
                // load requests a new one.
                rewardedInterstitialAd = null
                adFailed?.invoke()
            }
        }
    }

    /**
     * Shows the held ad only when WebView is enabled, an ad is held, the network is connected and
     * the user is not premium. Otherwise it clears AppUtils.isShowingRewardedAd and reports the
     * premium and WebView flags. Showing does not clear rewardedInterstitialAd; only the dismissed
     * or failed-to-show event does.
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

        // A null argument keeps the listener set earlier, for example the one set at load time.
        this@RewardedInterAdWithLoading.onPaidEventListener =
            onPaidEventListener ?: this@RewardedInterAdWithLoading.onPaidEventListener

        // The outer else handles a disabled WebView with the same reset, log and callback as the
        // inner else.
        val webViewEnabled = activity.isWebViewEnabled()
        if (webViewEnabled) {
            if (rewardedInterstitialAd != null && isNetworkConnected() && !Ads.isPremiumUser()) {
                // The event callback is attached before show is called, so no event is missed.
                rewardedInterstitialAd?.adEventCallback =
                    RewardedAdEventCallback(
                        rewardAdShow,
                        rewardAdImpression,
                        rewardAdClicked,
                        rewardAdDismissed,
                        rewardAdFailedToShow
                    )

                // onRewardEarned is posted to the main scope, while the reward logging below runs
                // directly in the SDK's reward callback.
                rewardedInterstitialAd?.show(activity) { rewardItem ->
                    scope.launch {
                        onRewardEarned()
                    }
                    val rewardAmount = rewardItem.amount
                    val rewardType = rewardItem.type
                    Logger.log(
                        level = Level.DEBUG,
                        category = Category.RewardedInterAd,
                        "User earned the reward amount:$rewardAmount rewardType:$rewardType"
                    )
                }
            } else {
                // This method never sets the flag to true. It only clears it here because no ad
                // will be shown.
                AppUtils.isShowingRewardedAd = false
                val msg = "cannot show reward ad: is Ad loaded:${rewardedInterstitialAd != null} " +
                        "network available:${isNetworkConnected()} premium user:${Ads.isPremiumUser()} " +
                        "web view enabled:$webViewEnabled"
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.RewardedInterAd,
                    msg
                )
                // For example, a premium user with WebView enabled gets (true, true). A
                // non-premium user with no loaded ad or no network gets (false, true).
                rewardAdNotAvailable?.invoke(Ads.isPremiumUser(), webViewEnabled)
            }
        } else {
            AppUtils.isShowingRewardedAd = false
            val msg = "cannot show reward ad: is Ad loaded:${rewardedInterstitialAd != null} " +
                    "network available:${isNetworkConnected()} premium user:${Ads.isPremiumUser()} " +
                    "web view enabled:$webViewEnabled"
            Logger.log(
                level = Level.DEBUG,
                category = Category.RewardedInterAd,
                msg
            )
            // webViewEnabled is always false on this path, so a non-premium user gets (false,
            // false).
            rewardAdNotAvailable?.invoke(Ads.isPremiumUser(), webViewEnabled)
        }
    }
}
