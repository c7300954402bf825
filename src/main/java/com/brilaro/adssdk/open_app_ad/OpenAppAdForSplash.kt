/*
 * Loads and shows one app open ad for a splash screen. The loaded ad, its load time, a loading
 * flag and the latest load listeners live in companion state shared by every instance. loadAd
 * checks web view, network, the remote flag and premium status, then either reports an unused
 * fresh ad as loaded, lets a load in flight report to the newest listeners, or starts a new load.
 * showAdIfAvailable shows that ad only when nothing else full-screen is showing, and clears it on
 * dismissal or failure so the next loadAd fetches a new one.
 */
package com.brilaro.adssdk.open_app_ad

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.handleAdPaid
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.recentAdShowCappingValue
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.showSnackBar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * remoteValue only gates loading, not showing. adShowCappingForInterAndOpenAd is added to
 * System.currentTimeMillis() on dismissal, so it is in milliseconds.
 */
class OpenAppAdForSplash(
    val context: Activity,
    private val remoteValue: Boolean,
    private val openAppAdId: String,
    private val adShowCappingForInterAndOpenAd: Long,
    private val onPaidEventListener: OnPaidEventListener? = null,
) {

    /**
     * Used only for ad id validation in loadAd. When null, a fixed placeholder name is passed
     * instead.
     */
    private var adValidateScreenName: String? = null
    /**
     * Main dispatcher so ad callbacks update shared state and invoke listeners on the main thread.
     * SupervisorJob keeps one failing coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        // Registered on the application context rather than on the activity passed in.
        context.applicationContext.registerNetworkObserver()
    }

    /**
     * Returns this so it can be chained before loadAd.
     */
    fun setAdValidationScreenName(name: String): OpenAppAdForSplash {
        this.adValidateScreenName = name
        return this
    }

    private fun getAdValidationScreenName(): String =
        adValidateScreenName ?: "NO_SCREEN_NAME_PROVIDED"

    /**
     * Shared by all instances, so an ad loaded through one OpenAppAdForSplash can be shown through
     * another.
     */
    companion object {
        var splashAppOpenAd: AppOpenAd? = null
        var isLoadingSplashOpenAppAd = false
        /**
         * Epoch milliseconds of the last successful load. It stays 0 until the first load.
         */
        var loadTime: Long = 0
        /** The latest loadAd call's listeners, which a load in flight reports to. */
        private var loadedListener: (() -> Unit)? = null
        private var failedToLoadListener: (() -> Unit)? = null
    }

    /**
     * Strict comparison. With 4 hours, an ad loaded at 10:00 is fresh at 13:59 (difference below
     * 14,400,000 ms) but not at exactly 14:00.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < (numMilliSecondsPerHour * numHours)
    }

    /**
     * An ad older than 4 hours, or any ad while the user is premium, counts as unavailable, even
     * though it is still held.
     */
    private fun isAdAvailable(): Boolean =
        (!Ads.isPremiumUser() && splashAppOpenAd != null && wasLoadTimeLessThanNHoursAgo(4))

    fun loadAd(
        onOpenAdLoaded: () -> Unit,
        onOpenAdFailedToLoadListener: () -> Unit,
        onOpenAdValidateListener: () -> Unit,
    ) {
        try {
            // Validated here rather than at construction, so a name set after it is used.
            AppUtils.checkAdIdValidity(getAdValidationScreenName(), AdValidationType.APP_OPEN_AD_SPLASH, openAppAdId)
            val webViewEnabled = context.isWebViewEnabled()

            // Any one failing condition skips loading. The caller hears through the validate
            // listener, not the failed-to-load listener.
            if (webViewEnabled.not() || isNetworkConnected().not() || remoteValue.not() || Ads.isPremiumUser()) {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.SplashOpenAd,
                    msg = ("can't load splash open ad network available:${isNetworkConnected()} remote:$remoteValue purchased:${Ads.isPremiumUser()} web view enabled:$webViewEnabled")
                )
                onOpenAdValidateListener.invoke()
                context.showSnackBar("There is no internet connection available or splash open app ads remote value is false or app is purchased by user")
                return
            }
            // Stored before the early-return check, so a load already in flight will report to
            // these listeners instead of to the caller that started it.
            loadedListener = onOpenAdLoaded
            failedToLoadListener = onOpenAdFailedToLoadListener
            // Do not load ad if there is an unused ad or one is already loading. An unused ad is
            // reported as loaded; a load in flight reports to the listeners just stored.
            if (isLoadingSplashOpenAppAd || isAdAvailable()) {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.SplashOpenAd,
                    msg = ("isLoadingSplashOpenAppAd:$isLoadingSplashOpenAppAd isAdAvailable:${isAdAvailable()}")
                )
                if (isAdAvailable()) onOpenAdLoaded.invoke()
                return
            }
            // Set before calling the SDK so a second loadAd made during the load returns early
            // instead of starting another request.
            isLoadingSplashOpenAppAd = true
            val request = AdRequest.Builder(
                openAppAdId,
            ).build()
            AppOpenAd.load(
                request,
                object : AdLoadCallback<AppOpenAd> {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        // The SDK callback is moved onto the main dispatcher before touching the
                        // shared fields.
                        scope.launch {
                            splashAppOpenAd = ad
                            isLoadingSplashOpenAppAd = false
                            loadTime = Date().time
                            Logger.log(
                                level = Level.DEBUG,
                                category = Category.SplashOpenAd,
                                msg = "splash open ad loaded"
                            )
                            // Reads the listener at completion time, so it is whichever loadAd
                            // call stored one last.
                            loadedListener?.invoke()
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        scope.launch {
                            // The previously held ad, if any, is left untouched on failure.
                            isLoadingSplashOpenAppAd = false
                            failedToLoadListener?.invoke()
                            Logger.log(
                                level = Level.ERROR,
                                category = Category.SplashOpenAd,
                                msg = "splash open ad failed:${loadAdError.message}"
                            )
                        }
                    }
                },
            )
        } catch (ex: Exception) {
            // Exceptions during ad loading are ignored
        }
    }

    fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: () -> Unit,
        onOpenAdFailedToShowListener: () -> Unit,
    ) {
        try {
            val webViewEnabled = context.isWebViewEnabled()

            // Checks run in order: premium or web view, then another full-screen ad, then ad
            // availability. Each failure calls the failed-to-show listener once and returns.
            if (Ads.isPremiumUser() || webViewEnabled.not()) {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.SplashOpenAd,
                    msg = ("can't show splash open ad -> premium user:${Ads.isPremiumUser()} web view enabled:$webViewEnabled")
                )
                onOpenAdFailedToShowListener.invoke()
                return
            }

            // If a full screen ad is already showing, do not show the ad.
            if (AppUtils.isShowingOpenAppAd || AppUtils.isShowingInterAd) {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.SplashOpenAd,
                    msg = ("can't show splash open ad -> app open ad or inter ad or reward ad is already showing")
                )
                onOpenAdFailedToShowListener.invoke()
                return
            }

            // If the app open ad is not available yet, invoke the callback
            if (isAdAvailable().not()) {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.SplashOpenAd,
                    "Splash open ad is not available"
                )
                onOpenAdFailedToShowListener.invoke()
                return
            } else {
                Logger.log(
                    level = Level.DEBUG,
                    category = Category.SplashOpenAd,
                    "Splash open ad will show"
                )
                // The callback is attached before show so every show event of this ad reaches it.
                splashAppOpenAd?.setAdEventCallback(
                    object : AppOpenAdEventCallback {
                        override fun onAdShowedFullScreenContent() {
                            Logger.log(
                                level = Level.DEBUG,
                                category = Category.SplashOpenAd,
                                msg = "Splash open ad show"
                            )

                        }

                        // Undoes the showing flag set just before show, so later full-screen ads
                        // are not blocked.
                        override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
                            scope.launch {
                                // Dropping the ad makes isAdAvailable false, so a retry needs a
                                // new loadAd.
                                splashAppOpenAd = null
                                AppUtils.isShowingOpenAppAd = false
                                Logger.log(
                                    level = Level.ERROR,
                                    category = Category.SplashOpenAd,
                                    msg = "Splash open ad failed to show:${fullScreenContentError.message}"
                                )
                                onOpenAdFailedToShowListener.invoke()
                            }

                        }

                        override fun onAdDismissedFullScreenContent() {
                            scope.launch {
                                // Starts the shared capping window. For example, a capping of
                                // 30000 with dismissal at time T sets interAndOpenAdShowCapping to
                                // T + 30000.
                                recentAdShowCappingValue = adShowCappingForInterAndOpenAd
                                interAndOpenAdShowCapping = System.currentTimeMillis().plus(adShowCappingForInterAndOpenAd)
                                // A shown ad is not reused. Clearing it lets the next loadAd
                                // request a fresh one.
                                splashAppOpenAd = null
                                AppUtils.isShowingOpenAppAd = false
                                Logger.log(
                                    level = Level.DEBUG,
                                    category = Category.SplashOpenAd,
                                    msg = "Splash open ad dismiss"
                                )
                                // The completion listener runs only after the capping and showing
                                // state are updated.
                                onShowAdCompleteListener.invoke()
                            }
                        }

                        override fun onAdPaid(adValue: AdValue) {
                            // Paid revenue is forwarded with the "open_app" label to the optional
                            // listener.
                            handleAdPaid("open_app", adValue, onPaidEventListener)
                        }
                    }
                )

            }

            // Set before show so overlapping show attempts are refused. Only the dismissed and
            // failed-to-show callbacks clear it.
            AppUtils.isShowingOpenAppAd = true
            splashAppOpenAd?.show(activity)
        } catch (ex: Exception) {
            // Exceptions during ad showing are ignored
        }
    }

}
