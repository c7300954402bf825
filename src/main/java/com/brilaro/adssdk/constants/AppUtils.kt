/*
 * Holds app-wide ad state in one singleton object and offers small helpers around it. The state
 * includes load and show flags per ad format, the loaded ads themselves, and banner views stored
 * with their placeholder, container and listener. It also holds callback hooks that other code
 * assigns and invokes. The logging helpers build analytics event names from an ad type and the
 * last four characters of an ad ID, then pass them to firebaseAnalytics. The remaining helpers
 * size adaptive banners, check connectivity, fetch a Firebase installation token, pick fetch
 * intervals from the build type, and convert units and durations.
 */
package com.brilaro.adssdk.constants

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.firebase.installations.FirebaseInstallations
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.advert.InAppReviewManager
import com.brilaro.adssdk.advert.InAppUpdateManager
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.callbacks.BannerAdCallbacks
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.open_app_ad.isOpenAdDialogShowing
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.tryCatch
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Every field here is a plain mutable var on a singleton, so a value written on one screen is what
 * every later caller reads until something resets it.
 */
object AppUtils {

    /**
     * Every ID returned by getTestIds begins with this prefix.
     */
    const val adIdStartRegex: String = "ca-app-pub-"

    /**
     * These flags are only read and written by callers; nothing in this object sets them apart
     * from declaring their starting values.
     */
    var isOpenAppEnabled: Boolean = true
    var isShowingAnyDialog: Boolean = false

    var isDefaultNativeLoading: Boolean = false
    var isPreCacheNativeLoading: Boolean = false
    var isExitNativeLoading: Boolean = false
    var isMediumAdLoading: Boolean = false
    var isAdaptiveAdLoading: Boolean = false
    var isInlineAdaptiveAdLoading: Boolean = false
    var isLargeAdLoading: Boolean = false
    var isBannerCollapseAdLoading: Boolean = false
    var isAdLoading: Boolean = false
    var isAdLoadingNewInstance: Boolean = false
    var isLoadingExitInterstitialAd: Boolean = false

    var isShowingInterAd: Boolean = false
    var isShowingRewardedAd: Boolean = false

    var rewardIsLoading: Boolean = false

    /**
     * These banner views are held strongly, while their shimmer and container views below are held
     * through WeakReference.
     */
    var collapseAbleAdView: AdView? = null
    var adViewAdaptive: AdView? = null
    var inlineAdaptiveAdView: AdView? = null
    var mediumRectangleAd: AdView? = null
    var largeBannerAd: AdView? = null


    /**
     * Weak references let these views be collected once their screen is gone, so get() can return
     * null and callers must check it.
     */
    internal var adaptiveShimmerLayoutView: WeakReference<View>? = null
    internal var mediumShimmerLayoutView: WeakReference<View>? = null
    internal var collapsibleShimmerLayoutView: WeakReference<View>? = null
    internal var largeShimmerLayoutView: WeakReference<View>? = null
    internal var inlineAdaptiveShimmerLayoutView: WeakReference<View>? = null


    internal var adaptiveFrameLayoutView: WeakReference<ViewGroup?>? = null
    internal var mediumFrameLayoutView: WeakReference<ViewGroup?>? = null
    internal var collapsibleFrameLayoutView: WeakReference<ViewGroup?>? = null
    internal var largeFrameLayoutView: WeakReference<ViewGroup?>? = null
    internal var inlineAdaptiveFrameLayoutView: WeakReference<ViewGroup?>? = null

    /**
     * There is one listener per banner slot, matched by name prefix to the view, shimmer and
     * container fields above.
     */
    internal var adaptiveAdViewListener: BannerAdCallbacks? = null
    internal var mediumAdViewListener: BannerAdCallbacks? = null
    internal var collapsibleAdViewListener: BannerAdCallbacks? = null
    internal var largeAdViewListener: BannerAdCallbacks? = null
    internal var inlineAdaptiveAdViewListener: BannerAdCallbacks? = null

    var mInterstitialAd: InterstitialAd? = null
    var mInterstitialAdNewInstance: InterstitialAd? = null
    var mInterstitialExitAd: InterstitialAd? = null

    var defaultNativeAd: NativeAd? = null
    var preCacheNativeAd: NativeAd? = null
    var exitNativeAd: NativeAd? = null
    var keepsOldAd: NativeAd? = null
    var isOpenNative: Boolean = false

    var appOpenAd: AppOpenAd? = null
    var isOpenAppAdLoading: Boolean = false
    var isShowingOpenAppAd: Boolean = false

    /**
     * These hooks stay null until other code assigns them, so they must be invoked with a
     * null-safe call.
     */
    var networkObserver: ((Boolean) -> Unit)? = null
    var unregisterLifecycle: (() -> Unit)? = null
    var appLocaleChangedNotifyOpenAd: (() -> Unit)? = null
    var loadOpenAppAd: (() -> Unit)? = null

    var openAdShowCallback: (() -> Unit)? = null
    var openAdDismissCallback: (() -> Unit)? = null
    private val oldOpenAdId = "ca-app-pub-3940256099942544/3419835294"
    private val newOpenAdId = "ca-app-pub-3940256099942544/9257395921"
    var openAdWillShow: Boolean = false
    /**
     * This only reports the stored flag; whatever sets openAdWillShow decides its meaning.
     */
    fun willOpenAdShow(): Boolean = openAdWillShow

    /**
     * A null build type or flavor counts as debug. Otherwise three combinations count: debug with
     * appDev, release with appDev, and debug with appProd. For example, release with appProd
     * returns false.
     */
    fun isDebug(): Boolean {
        return if (Ads.buildTypee == null || Ads.buildFlavorr == null) {
            true
        } else
            (Ads.buildTypee == "debug" && Ads.buildFlavorr == "appDev") ||
                    (Ads.buildTypee == "release" && Ads.buildFlavorr == "appDev") ||
                    (Ads.buildTypee == "debug" && Ads.buildFlavorr == "appProd")
    }

    /**
     * The same string is passed as both arguments. For ID "…1234" and type "banner", the name is
     * "ad_banner_1234_requesting"; takeLast returns the whole ID if it is shorter than four
     * characters.
     */
    internal fun logAdRequestingEvent(id: String, adType: String) {
        val adIdLast4 = id.takeLast(4)
        val loadRequestName = "ad_${adType}_${adIdLast4}_requesting"
        firebaseAnalytics(loadRequestName, loadRequestName)
    }

    /**
     * These three helpers differ only in suffix: type "inter" gives "ad_inter_show",
     * "ad_inter_clicked" or "ad_inter_dismissed".
     */
    internal fun logAdShowEvent(adType: String) {
        val showName = "ad_${adType}_show"
        firebaseAnalytics(showName, showName)
    }

    internal fun logAdClickedEvent(adType: String) {
        val clickedName = "ad_${adType}_clicked"
        firebaseAnalytics(clickedName, clickedName)
    }

    internal fun logAdDismissedEvent(adType: String) {
        val dismissedName = "ad_${adType}_dismissed"
        firebaseAnalytics(dismissedName, dismissedName)
    }

    internal fun logAdShowFailedEvent(adError: FullScreenContentError, adType: String) {
        // The error message is free text, so only the format goes into the event name.
        Logger.log(Level.ERROR, Category.General, "ad_${adType} show failed: ${adError.message}")
        val showFailedName = "ad_${adType}_show_failed"
        firebaseAnalytics(showFailedName, showFailedName)
    }

    /**
     * The result is a name, not a log call. For ID ending "5678", error code 3 and type "native",
     * it returns "ad_native_5678_error_code_3".
     */
    fun getAdFailError(adId: String, adError: LoadAdError, adType: String): String {
        val adIdLast = adId.takeLast(4)
        val errorCode = adError.code
        return "ad_${adType}_${adIdLast}_error_code_${errorCode}"
    }

    /**
     * Elapsed time is measured against the current clock. A request made 3 s ago with ID tail
     * "1234", status "loaded" and type "banner" gives "ad_banner_1234_loaded_time_003_secs".
     */
    fun getAdResponseTime(loadReqMillis: Long, adIdLast4: String, status: String, adType: String): String {
        val responseReceivedMillis = System.currentTimeMillis()
        val timeDifferenceMillis = responseReceivedMillis - loadReqMillis
        val secondsTakenToRespond = diffInSeconds(timeDifferenceMillis)
        return "ad_${adType}_${adIdLast4}_${status}_time${secondsTakenToRespond}"
    }

    /**
     * This returns true if any of seven flags is set, including in-app update, in-app review and
     * dialog states, not only ads.
     */
    fun isAnyAdShowing(): Boolean =
        isShowingInterAd ||
                isShowingRewardedAd ||
                isShowingOpenAppAd ||
                InAppUpdateManager.inAppUpdateShowing ||
                isShowingAnyDialog ||
                InAppReviewManager.inAppRatingShowing ||
                isOpenAdDialogShowing

    /**
     * Integer division truncates, so 9 999 ms counts as 9 s, giving "_009_secs". Values of 10 to
     * 45 s get one leading zero, such as "_012_secs". Anything above 45 s, or a negative
     * difference, gives "_after_045_secs".
     */
    private fun diffInSeconds(timeDifferenceMillis: Long): String {
        val calculatedSeconds = timeDifferenceMillis / (1000) // milliseconds to seconds
        return if (calculatedSeconds in 0..9) {
            "_00${calculatedSeconds}_secs"
        } else if (calculatedSeconds in 10..45) {
            "_0${calculatedSeconds}_secs"
        } else {
            "_after_045_secs"
        }
    }

    /**
     * forceRefresh defaults to true, so a fresh token is requested unless the caller passes false.
     */
    fun getFirebaseInstallationID(
        onSuccess: (String) -> Unit,
        onFailure: ((Exception) -> Unit)? = null,
        forceRefresh: Boolean = true
    ) {
        FirebaseInstallations.getInstance().getToken(forceRefresh)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Logger.log(
                        Level.DEBUG,
                        Category.General,
                        "Installation auth token received: " + (task.result != null)
                    )
                    // A successful task with a null result falls through to the exception branch,
                    // so onFailure runs only if the task still carries an exception.
                    task.result?.let { onSuccess(it.token) } ?: task.exception?.let { onFailure?.invoke(it) }
                } else {
                    Logger.log(
                        Level.DEBUG,
                        Category.General,
                        "Unable to get Installation auth token: " + task.exception?.message
                    )
                    task.exception?.let { onFailure?.invoke(it) }
                }
            }
    }

    /**
     * A new list is built on each call, so a caller may change its copy without affecting other
     * callers.
     */
    fun getTestIds(): ArrayList<String> {
        val testAdIds = ArrayList<String>()
        testAdIds.add("ca-app-pub-3940256099942544/9257395921")
        testAdIds.add("ca-app-pub-3940256099942544/3419835294")
        testAdIds.add("ca-app-pub-3940256099942544/6300978111")
        testAdIds.add("ca-app-pub-3940256099942544/1033173712")
        testAdIds.add("ca-app-pub-3940256099942544/8691691433")
        testAdIds.add("ca-app-pub-3940256099942544/5224354917")
        testAdIds.add("ca-app-pub-3940256099942544/5354046379")
        testAdIds.add("ca-app-pub-3940256099942544/2247696110")
        testAdIds.add("ca-app-pub-3940256099942544/1044960115")
        testAdIds.add("ca-app-pub-3940256099942544/2014213617")
        return testAdIds
    }

    /**
     * The scope is created on first use. SupervisorJob keeps one failed validation from cancelling
     * other running validations.
     */
    private val validityJob by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }
    /**
     * This returns at once; validateAdId runs later on the IO dispatcher and nothing here waits
     * for it.
     */
    fun checkAdIdValidity(screenName: String, adType: AdValidationType, adId: String) {
        validityJob.launch {
            validateAdId(adId, adType, screenName)
        }
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

            // A network must both offer internet and be validated. A null context, no active
            // network, no capabilities, or any exception all give false.
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * The width comes from the container, or from the screen width if the container is not laid
     * out yet, then is converted to dp. For example, 1080 px at density 2.75 gives 392 dp;
     * maxHeight is passed through unchanged.
     */
    fun getInlineAdaptiveAdSize(activity: Activity, frameLayout: ViewGroup, maxHeight: Int): AdSize {
        val display = activity.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = frameLayout.width.toFloat()

        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, maxHeight)
    }

    /**
     * This uses the same width fallback and dp conversion as getInlineAdaptiveAdSize, but asks for
     * an anchored adaptive size in the current orientation.
     */
    fun adSize(context: Activity, view: ViewGroup): AdSize {
        val display = context.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = view.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    fun getHeightAndWidth(view: ViewGroup): Pair<Int, Int> {
        // A measured view gives its size at once; an unmeasured one gives 0 and 0.
        var viewHeight = view.height
        var viewWidth = view.width
        val viewTreeObserver: ViewTreeObserver = view.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            // The listener removes itself in its first callback, so it runs at most once per call.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewHeight = view.height
                    viewWidth = view.width
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        return Pair(viewHeight, viewWidth)
    }

    /**
     * In debug builds the hours argument is ignored and 60 is returned. Otherwise the result is in
     * seconds, so 12 hours gives 43 200.
     */
    fun getFetchInterval(hours: Long): Long = if (isDebug()) 60 else TimeUnit.HOURS.toSeconds(hours)

    fun pxToDp(px: Float, context: Context): Float {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // The divisor is densityDpi / 160. At 420 dpi that is 2.625, so 105 px becomes 40 dp.
        return px / (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun printDifference(startDate: Date, endDate: Date): Long {
        //milliseconds
        var difference = endDate.time - startDate.time
        println("startDate : $startDate")
        println("endDate : $endDate")
        println("different : $difference")
        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24
        // The result is only the seconds left after whole days, hours and minutes are removed. A
        // gap of 90 061 000 ms, which is one day, hour, minute and second, returns 1.
        val elapsedDays = difference / daysInMilli
        difference %= daysInMilli
        val elapsedHours = difference / hoursInMilli
        difference %= hoursInMilli
        val elapsedMinutes = difference / minutesInMilli
        difference %= minutesInMilli
        val elapsedSeconds = difference / secondsInMilli
        return elapsedSeconds
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        // getPackageInfo throws when the package cannot be found. The elvis operator turns a null
        // result from tryCatch into false.
        return tryCatch {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } ?: false
    }

}
