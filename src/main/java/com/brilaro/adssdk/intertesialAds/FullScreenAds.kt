/*
 * Loads and shows interstitial ads for one of three slots: default, new instance and exit. Each
 * slot's cached ad, loading flag and listeners live in shared global fields, so every instance
 * with the same adType works on the same slot. loadFullScreenAd stores the load listener, checks
 * network, remote config, premium status and WebView, and requests an ad only while the slot is
 * empty and idle, handing this instance and a start-time holder to FullScreenAdLoadCallback.
 * showAndLoad takes whatever ad that slot holds, attaches FullScreenEventCallback and shows it
 * under a single "showing" flag. The two log methods report timing and errors using the ad id of
 * the last request.
 */
package com.brilaro.adssdk.intertesialAds

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.defaultInterstitialListener
import com.brilaro.adssdk.utils.defaultShowInterstitialListener
import com.brilaro.adssdk.utils.exitInterstitialListener
import com.brilaro.adssdk.utils.exitShowInterstitialListener
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.newInstanceInterstitialListener
import com.brilaro.adssdk.utils.newInstanceShowInterstitialListener
import com.brilaro.adssdk.utils.showSnackBar
import com.brilaro.adssdk.utils.tryCatch
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The activity is held weakly so a pending ad doesn't keep it alive, and adType alone decides
 * which shared slot and listeners every method uses.
 */
class FullScreenAds(
    screenName:String,
    validationAdType: AdValidationType,
    internal val activity: WeakReference<Activity>?,
    private var adId: String,
    val adType: InterstitialAdType
) {
    /**
     * The scope runs on the main thread, and SupervisorJob keeps one failing child coroutine from
     * cancelling the others.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * This holds the id of the most recent request, set in loadFullScreenAd. Both log methods read
     * it, so they describe the last request rather than the constructor's adId.
     */
    private var interstitialProductionIds: String = ""
    init {
        // The id is checked once at construction; screenName and validationAdType are used only
        // here and are not stored.
        AppUtils.checkAdIdValidity(screenName,validationAdType,adId)
    }
    private var reloadAd: Boolean = false
    /**
     * This is a builder-style setter; other classes in the module read the value only through
     * canReloadAd.
     */
    fun setReloadAd(value: Boolean): FullScreenAds {
        reloadAd = value
        return this
    }

    internal var onPaidEventListener: OnPaidEventListener? = null
    /**
     * The listener is also written to the companion map under adType, so the last listener set for
     * a type replaces earlier ones from every instance. Passing null stores a null entry.
     */
    fun setOnPaidEventListener(listener: OnPaidEventListener?): FullScreenAds {
        onPaidEventListener = listener
        paidListeners[adType] = listener
        return this
    }

    internal fun canReloadAd(): Boolean {
        return reloadAd
    }

    companion object {
        /**
         * This map is shared by all instances for the life of the process. paidListenerFor returns
         * null both when a type was never set and when null was stored.
         */
        private val paidListeners = mutableMapOf<InterstitialAdType, OnPaidEventListener?>()
        internal fun paidListenerFor(adType: InterstitialAdType): OnPaidEventListener? = paidListeners[adType]
    }


    /**
     * The outer catch drops any exception in the body, and then no listener method is called.
     */
    fun loadFullScreenAd(adsListener: FullScreenAdListener, remoteConfig: Boolean) {

        try {
            // A null reference returns before the listener is registered, so adsListener gets no
            // callback at all.
            if (activity == null) {
                return
            } else {
                val context = activity.get()
                // If the activity has been collected, isWebView stays false and the call falls
                // into the adValidate branch below.
                var isWebView = false
                if (context != null) {
                    isWebView = context.isWebViewEnabled()
                }
                when (adType) {
                    // The listener goes into a per-type global, replacing any earlier one. The
                    // load outcome is later reported to whatever listener is stored there.
                    InterstitialAdType.DEFAULT_AD -> defaultInterstitialListener = adsListener
                    InterstitialAdType.NEW_INSTANCE_AD -> newInstanceInterstitialListener =
                        adsListener

                    InterstitialAdType.EXIT_AD -> exitInterstitialListener = adsListener
                }
                if (isNetworkConnected()
                    && remoteConfig
                    && !Ads.isPremiumUser()
                    && isWebView
                ) {
                    // requesting ad
                    val startTime = Ref.LongRef()
                    // A request goes out only when the slot has no cached ad and no load in
                    // flight. For example, DEFAULT_AD with isAdLoading true gives false, so the
                    // caller gets adAlreadyLoaded instead of a second request.
                    val canRequestAd = when (adType) {
                        InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd == null && !AppUtils.isAdLoading
                        InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance == null && !AppUtils.isAdLoadingNewInstance
                        InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd == null && !AppUtils.isLoadingExitInterstitialAd
                    }
                    if (canRequestAd) {
                        Logger.log(Level.DEBUG,Category.FullScreenAd,"full screen ad requesting with:${adId}")
                        AppUtils.logAdRequestingEvent(adId, ResponseAdTypes.FULL_SCREEN.type)
                        tryCatch {
                            when (adType) {
                                // The loading flag is set before the request so that a repeat call
                                // made before the callback arrives is turned away by the gate
                                // above.
                                InterstitialAdType.DEFAULT_AD -> AppUtils.isAdLoading = true
                                InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.isAdLoadingNewInstance = true
                                InterstitialAdType.EXIT_AD -> AppUtils.isLoadingExitInterstitialAd =
                                    true
                            }
                            val adRequest = AdRequest.Builder(adId).build()
                            interstitialProductionIds = adId
                            // The start time is taken right before load, so the reported response
                            // time covers only the request until its callback.
                            startTime.element = System.currentTimeMillis()
                            // The callback receives this instance and the same LongRef, which is
                            // already filled by this point.
                            InterstitialAd.load(adRequest, FullScreenAdLoadCallback(this,startTime))
                        }
                    } else {
                        Logger.log(Level.DEBUG,Category.FullScreenAd,"$adType full screen ad already loaded or processing load request")
                        when (adType) {
                            InterstitialAdType.DEFAULT_AD -> defaultInterstitialListener?.adAlreadyLoaded()
                            InterstitialAdType.NEW_INSTANCE_AD -> newInstanceInterstitialListener?.adAlreadyLoaded()
                            InterstitialAdType.EXIT_AD -> exitInterstitialListener?.adAlreadyLoaded()
                        }
                    }

                } else {
                    // The message lists each condition, so the log shows which check failed. If
                    // the activity is still alive, the same text is shown to the user as a
                    // snackbar.
                    val errorMessage =
                        "can't load $adType full screen ad network connected:${isNetworkConnected()} remote:${remoteConfig} purchased:${Ads.isPremiumUser()} web view enabled:${isWebView}"
                    Logger.log(Level.DEBUG, Category.FullScreenAd, errorMessage)
                    activity.get()?.let {
                        it.showSnackBar(errorMessage)
                    }
                    when (adType) {
                        InterstitialAdType.DEFAULT_AD -> defaultInterstitialListener?.adValidate()
                        InterstitialAdType.NEW_INSTANCE_AD -> newInstanceInterstitialListener?.adValidate()
                        InterstitialAdType.EXIT_AD -> exitInterstitialListener?.adValidate()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    internal fun logAdLoadEvent(startTime: Long) {
        // The response-time string is built from the start time, the last four characters of the
        // last requested id and status "load". It is logged and passed to firebaseAnalytics as
        // both arguments.
        val responseTime: String = AppUtils.getAdResponseTime(
            loadReqMillis = startTime,
            adIdLast4 = interstitialProductionIds.takeLast(4),
            status = "load",
            adType = ResponseAdTypes.FULL_SCREEN.type
        )
        Logger.log(
            Level.DEBUG,
            Category.FullScreenAd,
            "response time:${responseTime}"
        )

        firebaseAnalytics(
            responseTime,
            responseTime
        )
    }

    internal fun logAdFailEvent(startTime: Long, adError: LoadAdError) {
        // This works the same as logAdLoadEvent but with status "fail". The error details are
        // built by getAdFailError from the full stored id and are sent before the timing string.
        val responseTime: String = AppUtils.getAdResponseTime(
            loadReqMillis = startTime,
            adIdLast4 = interstitialProductionIds.takeLast(4),
            status = "fail",
            adType = ResponseAdTypes.FULL_SCREEN.type
        )

        Logger.log(
            Level.DEBUG,
            Category.FullScreenAd,
            "response time:${responseTime}"
        )

        val errorJson = AppUtils.getAdFailError(
            adId = interstitialProductionIds,
            adError = adError,
            adType = ResponseAdTypes.FULL_SCREEN.type
        )
        firebaseAnalytics(
            errorJson,
            errorJson
        )
        firebaseAnalytics(
            responseTime,
            responseTime
        )
    }

    fun showAndLoad(
        adMobAdListener: AdMobFullScreenListener,
        remoteConfig: Boolean,
        adShowCapping: Long,
        exitAdShowCapping: Long
    ) {

        try {
            val hostActivity = activity?.get()
            // Only one full-screen ad is shown at a time. An open app ad on screen also blocks
            // this one, and a missing activity is reported first among the reasons.
            if (hostActivity == null || AppUtils.isShowingInterAd || AppUtils.isShowingOpenAppAd) {
                val reason = if (hostActivity == null) {
                    "activity not available"
                } else if (AppUtils.isShowingInterAd) {
                    "another full screen ad is already showing"
                } else {
                    "an open app ad is already showing"
                }

                Logger.log(
                    Level.DEBUG,
                    Category.FullScreenAd,
                    "can't show $adType full screen ad, $reason"
                )
                // The listener passed in is called directly because the per-type show listener is
                // registered only after this guard.
                adMobAdListener.fullScreenAdNotAvailable()
                return
            }

            // The show listener is stored before the ad is checked, so both the not-available path
            // and later ad events reach this adMobAdListener.
            val ad = when (adType) {
                InterstitialAdType.DEFAULT_AD -> {
                    defaultShowInterstitialListener = adMobAdListener
                    AppUtils.mInterstitialAd
                }
                InterstitialAdType.NEW_INSTANCE_AD -> {
                    newInstanceShowInterstitialListener = adMobAdListener
                    AppUtils.mInterstitialAdNewInstance
                }
                InterstitialAdType.EXIT_AD -> {
                    exitShowInterstitialListener = adMobAdListener
                    AppUtils.mInterstitialExitAd
                }
            }

            val isWebView = hostActivity.isWebViewEnabled()

            if (ad != null
                && remoteConfig
                && !Ads.isPremiumUser()
                && isWebView
            ) {
              // The event callback is attached before show so that events raised by show reach it,
              // carrying both capping values and the remote flag.
              ad.setAdEventCallback(FullScreenEventCallback(
                  this,
                  adShowCapping,
                  exitAdShowCapping,
                  remoteConfig
              ))
                // The flag is set before show so that overlapping show calls hit the guard above.
                // It is cleared here only if show throws.
                AppUtils.isShowingInterAd = true
                try {
                    ad.show(hostActivity)
                }catch (e: Exception){
                    AppUtils.isShowingInterAd = false
                    Logger.log(
                        Level.ERROR,
                        Category.FullScreenAd,
                        "error showing $adType full screen ad:${e.message}"
                    )
                    // On a show failure the cached ad is dropped, which makes canRequestAd true
                    // again for the next loadFullScreenAd.
                    when (adType) {
                        InterstitialAdType.DEFAULT_AD -> {
                            AppUtils.mInterstitialAd = null
                            defaultShowInterstitialListener?.fullScreenAdFailedToShow()
                        }
                        InterstitialAdType.NEW_INSTANCE_AD -> {
                            AppUtils.mInterstitialAdNewInstance = null
                            newInstanceShowInterstitialListener?.fullScreenAdFailedToShow()
                        }
                        InterstitialAdType.EXIT_AD -> {
                            AppUtils.mInterstitialExitAd = null
                            exitShowInterstitialListener?.fullScreenAdFailedToShow()
                        }
                        }
                    }
            } else {
                AppUtils.isShowingInterAd = false
                // This uses the stored per-type listener, which at this point is the
                // adMobAdListener just registered.
                when (adType) {
                    InterstitialAdType.DEFAULT_AD -> defaultShowInterstitialListener?.fullScreenAdNotAvailable()
                    InterstitialAdType.NEW_INSTANCE_AD -> newInstanceShowInterstitialListener?.fullScreenAdNotAvailable()
                    InterstitialAdType.EXIT_AD -> exitShowInterstitialListener?.fullScreenAdNotAvailable()
                }

            }
        } catch (e: Exception) {
        }
    }
}
