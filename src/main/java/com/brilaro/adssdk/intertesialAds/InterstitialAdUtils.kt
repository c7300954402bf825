/*
 * Wraps loading and showing of interstitial ads for one activity by chaining
 * Ads().fullScreenAd(...) builders with callback listeners. Every load or show method on an
 * instance first refuses to run off the main thread. Most of them then compare the shared capping
 * deadlines interAndOpenAdShowCapping and exitInterAdShowCapping with the current time. The dialog
 * flows also check web view support, network, the remoteConfig flag and premium status before they
 * choose to load, show, or just let the caller navigate. Flows that wait for an ad show the shared
 * loading dialog and hand the wait to a countdown timer, a 1000 ms handler post, or coroutines on
 * a main-thread scope. A lifecycle observer registered at construction dismisses that dialog,
 * cancels the timer and toggles isPause, and the delayed paths read isPause before they navigate
 * or show.
 */
package com.brilaro.adssdk.intertesialAds

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.exitInterAdShowCapping
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.isMainThread
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.loadingAdDialog
import com.brilaro.adssdk.utils.logForCapping
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycle
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycleCallbacks
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds per-screen settings and lifecycle state around ad calls. The ad objects themselves sit in
 * AppUtils slots shared by every instance, so two helpers built for different screens still read
 * and consume the same cached ad for a given InterstitialAdType.
 */
class InterstitialAdUtils(
    mActivity: Activity,
    val screenName: String
) {
    /**
     * Passed to Ads().fullScreenAd as the validation screen name by every load and show path. It
     * starts as the constructor's screenName until setAdValidationScreenName replaces it.
     */
    private var adValidationScreenName: String? = screenName
    /**
     * Returned by getAdCallerName and starts as screenName. setAdCallerName is the only writer in
     * this class.
     */
    private var adCallerName: String? = screenName
    /**
     * Forwarded through setReloadAd only in showInterstitialAd. It stays false unless
     * setReloadAd(true) is chained before a show call.
     */
    private var reloadAd = false
    /**
     * Written by the lifecycle callbacks: true after pause or destroy, false after resume. It
     * starts false, so before the first resume the helper treats the activity as active. The 1000
     * ms delayed show and the fallback navigation in the load-and-show flows do nothing while it
     * is true.
     */
    var isPause: Boolean = false
    /**
     * Set through setShowDialog and read back through canShowAdDialog. It is false unless the
     * caller opts in.
     */
    private var showAdDialog = false
    /**
     * Holds the one timer that the lifecycle callbacks cancel on pause or destroy. It is internal,
     * so other types in the module can reach the same timer.
     */
    internal var loadAndShowTimer: CountDownTimer? = null
    /**
     * Kept as a field so that onActivityDestroyed can unregister the same object that
     * activityLifecycleObserver registered.
     */
    private var activityLifeCycleCallbacks: ActivityLifeCycle? = null
    /**
     * Bound to the main looper, so the delayed show runs on the UI thread. Because this instance
     * owns the handler, removeCallbacksAndMessages(null) clears only posts made by this helper.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Held weakly so the helper does not keep a finished activity in memory. Every use goes
     * through get() and copes with null. If the activity has been collected, the dialog is skipped
     * and webViewEnabled falls back to false.
     */
    private val mActivity: WeakReference<Activity> = WeakReference(mActivity)
    /**
     * Uses Dispatchers.Main, so the helper classes and member handlers launched from ad listener
     * callbacks touch views and invoke caller lambdas on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Static checks that need no instance. They read the same AppUtils slots and capping deadlines
     * as the instance methods.
     */
    companion object {
        // An ad counts as available when its slot is non-null, no cap is active and the user is
        // not premium. For example, with interAndOpenAdShowCapping = now + 3000 every type returns
        // false for three seconds. With exitInterAdShowCapping = now + 3000 and the other cap
        // expired, only EXIT_AD returns false. The exit cap is checked only for EXIT_AD.
        fun isAdAvailable(adType: InterstitialAdType): Boolean {
            return when (adType) {
                InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd != null && !(interAndOpenAdShowCapping > System.currentTimeMillis()) && !(Ads.isPremiumUser())
                InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance != null && !(interAndOpenAdShowCapping > System.currentTimeMillis()) && !(Ads.isPremiumUser())
                InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd != null && !(exitInterAdShowCapping > System.currentTimeMillis()) && !(interAndOpenAdShowCapping > System.currentTimeMillis()) && !(Ads.isPremiumUser())
            }
        }

        // True while the shared interstitial/app-open deadline lies in the future. The exit-only
        // cap is ignored here.
        fun isCapEnabled(): Boolean {
            return interAndOpenAdShowCapping > System.currentTimeMillis()
        }
    }

    /**
     * Runs once per instance. The network observer is registered on the application context, not
     * the activity. The lifecycle callbacks are attached immediately, so pause and resume events
     * are tracked from construction onward.
     */
    init {
        mActivity.applicationContext.registerNetworkObserver()
        activityLifecycleObserver()
    }

    /**
     * Returns this so that calls can be chained with the other setters and the load and show
     * methods.
     */
    fun setAdCallerName(name: String): InterstitialAdUtils {
        adCallerName = name
        return this
    }

    /**
     * Logs at WARN when the name is null and at INFO otherwise. It then returns the name, or the
     * fallback label when the name is null.
     */
    private fun getAdCallerName(): String {
        if (adCallerName == null)
            Logger.log(Level.WARN, Category.FullScreenAd, "Ad caller Name not set")
        else
            Logger.log(Level.INFO, Category.FullScreenAd, "Ad caller Name $adCallerName")
        return adCallerName ?: "NO_CALLER_NAME_DEFINED"
    }

    /**
     * Chainable. The new name applies to later calls, because each call reads it through
     * getAdValidationScreenName when it builds the full-screen ad.
     */
    fun setAdValidationScreenName(name: String): InterstitialAdUtils {
        adValidationScreenName = name
        return this
    }

    /**
     * Logs the name that will be used, then returns it or the fallback label. Every
     * Ads().fullScreenAd(...) call in this class goes through this getter.
     */
    private fun getAdValidationScreenName(): String {
        if (adValidationScreenName == null)
            Logger.log(Level.WARN, Category.FullScreenAd, "Ad validation screen Name not set")
        else
            Logger.log(
                Level.INFO,
                Category.FullScreenAd,
                "Ad validation screen Name $adValidationScreenName"
            )
        return adValidationScreenName ?: "NO_SCREEN_NAME_PROVIDED"
    }

    /**
     * Chainable. The flag only matters for showInterstitialAd, including the show calls that the
     * dialog and delayed paths route through it.
     */
    fun setReloadAd(value: Boolean): InterstitialAdUtils {
        reloadAd = value
        return this
    }

    private fun canReloadAd(): Boolean {
        return reloadAd
    }

    /**
     * Chainable. It only stores the flag that canShowAdDialog reports.
     */
    fun setShowDialog(value: Boolean): InterstitialAdUtils {
        showAdDialog = value
        return this
    }

    private fun canShowAdDialog(): Boolean {
        return showAdDialog
    }

    /**
     * Only starts a load. It checks no capping, web view, network or premium state here, so those
     * checks are left to fullScreenAd and the caller. The four optional lambdas are wrapped in
     * LoadInterstitialAdListener, and the paid-event listener is attached before loading.
     */
    fun loadInterstitialAd(
        adsKey: String,
        remoteConfig: Boolean,
        adAlreadyLoaded: (() -> Unit)? = null,
        adLoaded: (() -> Unit)? = null,
        adFaileds: (() -> Unit)? = null,
        adValidate: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null,
        adType: InterstitialAdType = InterstitialAdType.DEFAULT_AD
    ): InterstitialAdUtils {
        // Off the main thread the method logs and returns without invoking any callback, so a
        // caller waiting on adLoaded or adFaileds receives nothing.
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.FullScreenAd,
                "Full screen ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }
        // The builder takes the weak activity reference as is, along with the current validation
        // screen name and adType. remoteConfig is passed on to loadFullScreenAd.
        Ads().fullScreenAd(
            mActivity,
            getAdValidationScreenName(),
            AdValidationType.INTERSTITIAL_AD,
            adsKey,
            adType
        )
            .setOnPaidEventListener(onPaidEventListener)
            .loadFullScreenAd(
                LoadInterstitialAdListener(
                    onAdAlreadyLoaded = adAlreadyLoaded,
                    onAdLoaded = adLoaded,
                    onAdFailed = adFaileds,
                    onAdValidate = adValidate
                ),
                remoteConfig
            )
        return this
    }

    /**
     * Shows the cached ad for adType unless a cap is active, and passes the reload flag and both
     * capping durations to showAndLoad. It does not check premium, network or web view here. The
     * dialog flows call it once their own checks pass.
     */
    fun showInterstitialAd(
        adsKey: String,
        remoteConfig: Boolean,
        adShowCapping: Long = 0,
        exitAdShowCapping: Long = 5000,
        fullScreenAdShow: (() -> Unit)? = null,
        fullScreenAdDismissed: (() -> Unit)? = null,
        fullScreenAdFailedToShow: (() -> Unit)? = null,
        fullScreenAdNotAvailable: (() -> Unit)? = null,
        adType: InterstitialAdType = InterstitialAdType.DEFAULT_AD
    ): InterstitialAdUtils {

        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.FullScreenAd,
                "Full screen ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }

        // Both caps are epoch-millisecond deadlines. For example, with a deadline of now + 4000
        // the comparison is true and nothing is shown for four more seconds.
        val isAppOpenOrInterCapActive = interAndOpenAdShowCapping > System.currentTimeMillis()
        // The exit deadline blocks only EXIT_AD requests. DEFAULT_AD and NEW_INSTANCE_AD are
        // blocked by the shared deadline alone.
        val isExitCapActive =
            exitInterAdShowCapping > System.currentTimeMillis() && adType == InterstitialAdType.EXIT_AD

        // When capped, the caller hears only fullScreenAdNotAvailable and no ad object is touched.
        if (isAppOpenOrInterCapActive || isExitCapActive) {
            fullScreenAdNotAvailable?.invoke()
            logForCapping(Category.FullScreenAd, adType)
            return this
        }

        // adShowCapping (default 0) and exitAdShowCapping (default 5000) travel to showAndLoad
        // unchanged. The reload flag comes from setReloadAd.
        Ads().fullScreenAd(
            mActivity,
            getAdValidationScreenName(),
            AdValidationType.INTERSTITIAL_AD,
            adsKey,
            adType
        )
            .setReloadAd(canReloadAd())
            .showAndLoad(
                ShowInterstitialAdListener(
                    onFullScreenAdShow = fullScreenAdShow,
                    onFullScreenAdDismissed = fullScreenAdDismissed,
                    onFullScreenAdFailedToShow = fullScreenAdFailedToShow,
                    onFullScreenAdNotAvailable = fullScreenAdNotAvailable
                ),
                remoteConfig,
                adShowCapping,
                exitAdShowCapping
            )
        return this
    }


    /**
     * Chooses between a loading dialog followed by a delayed attempt, and an immediate show. When
     * every gate passes and no ad is cached, it shows the dialog and hands control to
     * ShowDialogBeforeInterstitialAdCoroutine. When an ad is cached, or any gate fails,
     * readyToNavigate runs at once.
     */
    fun showDialogBeforeInterstitialAd(
        adsKey: String,
        remoteConfig: Boolean,
        adShowCapping: Long = 0,
        exitAdShowCapping: Long = 5000,
        delays: Long? = null,
        readyToNavigate: () -> Unit,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null,
        fullScreenAdShow: (() -> Unit)? = null,
        fullScreenAdDismissed: (() -> Unit)? = null,
        fullScreenAdFailedToShow: (() -> Unit)? = null,
        fullScreenAdNotAvailable: (() -> Unit)? = null,
        adType: InterstitialAdType = InterstitialAdType.DEFAULT_AD
    ): InterstitialAdUtils {
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.FullScreenAd,
                "Full screen ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }

        // Tests only whether the slot for adType holds an object. Caps and premium status are
        // evaluated separately below.
        val isAdCached: Boolean = when (adType) {
            InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd != null
            InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance != null
            InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd != null
        }
        // A collected activity yields false, which sends the call to the else branch below.
        val webViewEnabled = mActivity.get()?.isWebViewEnabled()?:false

        val isAppOpenOrInterCapActive = interAndOpenAdShowCapping > System.currentTimeMillis()
        val isExitCapActive =
            exitInterAdShowCapping > System.currentTimeMillis() && adType == InterstitialAdType.EXIT_AD

        // The dialog path requires all of these: no active cap, web view support, network, the
        // remoteConfig flag and a non-premium user. If any one of them fails, the else branch
        // runs.
        if (!isAppOpenOrInterCapActive && !isExitCapActive && webViewEnabled && isNetworkConnected() && remoteConfig && !Ads.isPremiumUser()) {
            // A missing ad leads to the dialog plus coroutine path. A cached ad skips the dialog.
            if (!isAdCached) {
                // The dialog is built only while the activity is still reachable. The coroutine is
                // launched either way.
                mActivity.get()?.let { it.loadingAdDialog(
                    dialogBinding, dialogFullscreenEnable, dialogTitle
                ) }
                // Launched on the main scope. The optional delays value and readyToNavigate are
                // handed to the coroutine, so navigation in this path depends on that class.
                scope.launch {
                    ShowDialogBeforeInterstitialAdCoroutine(
                        delays,
                        this@InterstitialAdUtils,
                        readyToNavigate,
                        adsKey,
                        remoteConfig,
                        adShowCapping,
                        exitAdShowCapping,
                        fullScreenAdShow,
                        fullScreenAdDismissed,
                        fullScreenAdFailedToShow,
                        fullScreenAdNotAvailable,
                        adType
                    ).execute()
                }
            } else {
                // Navigation is requested before the show call, so the ad opens over whatever
                // screen readyToNavigate moves to.
                readyToNavigate.invoke()
                showInterstitialAd(
                    adsKey,
                    remoteConfig,
                    adShowCapping,
                    exitAdShowCapping,
                    fullScreenAdShow,
                    fullScreenAdDismissed,
                    fullScreenAdFailedToShow,
                    fullScreenAdNotAvailable,
                    adType
                )
            }
        } else {
            // In the fallback, navigation happens whichever check failed.
            readyToNavigate.invoke()

            // If no cap is active, the failure came from network, web view, remoteConfig or
            // premium status. showInterstitialAd is still attempted then, and it checks only caps
            // itself.
            if (!isAppOpenOrInterCapActive && !isExitCapActive) {
                showInterstitialAd(
                    adsKey,
                    remoteConfig,
                    adShowCapping,
                    exitAdShowCapping,
                    fullScreenAdShow,
                    fullScreenAdDismissed,
                    fullScreenAdFailedToShow,
                    fullScreenAdNotAvailable,
                    adType
                )
            } else {
                // Capped case: report unavailability and log which cap blocked this adType.
                fullScreenAdNotAvailable?.invoke()
                logForCapping(Category.FullScreenAd,adType)
            }
        }
        return this
    }

    /**
     * The reverse of showDialogBeforeInterstitialAd: the dialog and coroutine run only when an ad
     * is already cached. There is no readyToNavigate parameter, so the caller learns the outcome
     * only through the four optional callbacks.
     */
    fun showDialogBeforeInterstitialAdIfLoaded(
        adsKey: String,
        remoteConfig: Boolean,
        adShowCapping: Long = 0,
        exitAdShowCapping: Long = 5000,
        delays: Long? = null,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null,
        fullScreenAdShow: (() -> Unit)? = null,
        fullScreenAdDismissed: (() -> Unit)? = null,
        fullScreenAdFailedToShow: (() -> Unit)? = null,
        fullScreenAdNotAvailable: (() -> Unit)? = null,
        adType: InterstitialAdType = InterstitialAdType.DEFAULT_AD
    ): InterstitialAdUtils {
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.FullScreenAd,
                "Full screen ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }

        val isAdCached: Boolean = when (adType) {
            InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd != null
            InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance != null
            InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd != null
        }
        val webViewEnabled = mActivity.get()?.isWebViewEnabled()?:false

        val isAppOpenOrInterCapActive = interAndOpenAdShowCapping > System.currentTimeMillis()
        val isExitCapActive = exitInterAdShowCapping > System.currentTimeMillis() && adType == InterstitialAdType.EXIT_AD

        if (!isAppOpenOrInterCapActive && !isExitCapActive && webViewEnabled && isNetworkConnected() && remoteConfig && !Ads.isPremiumUser()) {
            // A cached ad leads to the dialog and then
            // ShowDialogBeforeInterstitialAdIfLoadedCoroutine. Without one, nothing is loaded and
            // only fullScreenAdNotAvailable fires.
            if (isAdCached) {
                mActivity.get()?.let {
                    it.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                }
                scope.launch {
                    ShowDialogBeforeInterstitialAdIfLoadedCoroutine(
                        delays,
                        this@InterstitialAdUtils,
                        adsKey,
                        remoteConfig,
                        adShowCapping,
                        exitAdShowCapping,
                        fullScreenAdShow,
                        fullScreenAdDismissed,
                        fullScreenAdFailedToShow,
                        fullScreenAdNotAvailable,
                        adType
                    ).execute()
                }
            } else {
                fullScreenAdNotAvailable?.invoke()
            }
        } else {
            // The cap is logged only when a cap caused the failure. fullScreenAdNotAvailable fires
            // for every failed check.
            if (isAppOpenOrInterCapActive || isExitCapActive) {
                logForCapping(Category.FullScreenAd,adType)
            }
            fullScreenAdNotAvailable?.invoke()
        }
        return this
    }

    /**
     * Same gates as showDialogBeforeInterstitialAdIfLoaded, plus a required readyToNavigate. Each
     * branch that does not launch the coroutine calls it right after fullScreenAdNotAvailable, so
     * the caller moves on even when no ad is shown.
     */
    fun showDialogBeforeInterstitialAdIfLoadedForActivity(
        adsKey: String,
        remoteConfig: Boolean,
        adShowCapping: Long = 0,
        exitAdShowCapping: Long = 5000,
        delays: Long? = null,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null,
        readyToNavigate: () -> Unit,
        fullScreenAdShow: (() -> Unit)? = null,
        fullScreenAdDismissed: (() -> Unit)? = null,
        fullScreenAdFailedToShow: (() -> Unit)? = null,
        fullScreenAdNotAvailable: (() -> Unit)? = null,
        adType: InterstitialAdType = InterstitialAdType.DEFAULT_AD
    ): InterstitialAdUtils {
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.FullScreenAd,
                "Full screen ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }

        val isAdCached: Boolean = when (adType) {
            InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd != null
            InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance != null
            InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd != null
        }
        val webViewEnabled = mActivity.get()?.isWebViewEnabled()?:false

        val isAppOpenOrInterCapActive = interAndOpenAdShowCapping > System.currentTimeMillis()
        val isExitCapActive = exitInterAdShowCapping > System.currentTimeMillis() && adType == InterstitialAdType.EXIT_AD

        if (!isAppOpenOrInterCapActive && !isExitCapActive && webViewEnabled && isNetworkConnected() && remoteConfig && !Ads.isPremiumUser()) {
            // Only a cached ad gets the dialog. The coroutine class also receives readyToNavigate,
            // so navigation in this branch depends on that class.
            if (isAdCached) {
                mActivity.get()?.let {
                    it.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                }
                scope.launch {
                    ShowDialogBeforeInterstitialAdIfLoadedForActivityCoroutine(
                        delays,
                        this@InterstitialAdUtils,
                        readyToNavigate,
                        adsKey,
                        remoteConfig,
                        adShowCapping,
                        exitAdShowCapping,
                        fullScreenAdShow,
                        fullScreenAdDismissed,
                        fullScreenAdFailedToShow,
                        fullScreenAdNotAvailable,
                        adType
                    ).execute()
                }
            } else {
                // Unavailability is reported before navigation, so a caller's handler sees the
                // current screen first.
                fullScreenAdNotAvailable?.invoke()
                readyToNavigate.invoke()
            }
        } else {
            if (isAppOpenOrInterCapActive || isExitCapActive) {
                logForCapping(Category.FullScreenAd,adType)
            }
            // Same ordering as above: report unavailability, then navigate. The fallback does not
            // check isPause.
            fullScreenAdNotAvailable?.invoke()
            readyToNavigate.invoke()
        }
        return this
    }

    /**
     * Registers application-wide activity callbacks once, from init. Each callback compares the
     * incoming activity with the weak reference by equality, so events from other activities are
     * ignored. Once the referent is collected, get() returns null and no event matches.
     */
    private fun activityLifecycleObserver() {
        activityLifeCycleCallbacks = ActivityLifeCycle(object : ActivityLifeCycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
                // Pausing closes the shared dialog and stops the timeout, so the timeout callback
                // cannot fire while the activity is in the background. isPause then blocks the
                // delayed show.
                if (mActivity.get() == activity) {
                    loadingAdDialog?.get()?.dismiss()
                    loadAndShowTimer?.cancel()
                    isPause = true
                }
            }

            // Does the same as pause and also clears the shared loadingAdDialog reference. It then
            // unregisters itself, so later events no longer reach this helper.
            override fun onActivityDestroyed(activity: Activity) {
                if (mActivity.get() == activity) {
                    loadingAdDialog?.get()?.dismiss()
                    loadAndShowTimer?.cancel()
                    loadingAdDialog = null
                    isPause = true
                    mActivity.get()?.application?.unregisterActivityLifecycleCallbacks(
                        activityLifeCycleCallbacks
                    )
                }
            }

            // Clearing the flag re-enables the delayed show and the fallback navigation for this
            // activity.
            override fun onActivityResumed(activity: Activity) {
                if (mActivity.get() == activity) {
                    isPause = false
                }
            }
        })

        // If the activity has already been collected by this point, nothing is registered, and
        // isPause stays false for the life of the helper.
        mActivity.get()?.application?.registerActivityLifecycleCallbacks(
            activityLifeCycleCallbacks
        )
    }

    /**
     * Main load-then-show flow. With no ad cached, it shows the loading dialog, starts a timeout
     * of loadingTimeout ms (10000 by default) and begins a load. Each of the four listener
     * callbacks and the timeout is handed to its own helper class on the main scope. With an ad
     * cached, it waits one second and then shows the ad. If any gate fails, it navigates and calls
     * adValidate directly.
     */
    fun loadAdShowInterstitialAd(
        adsKey: String,
        remoteConfig: Boolean,
        loadingTimeout: Long = 10000,
        adShowCapping: Long = 0,
        exitAdShowCapping: Long = 5000,
        readyToNavigate: () -> Unit,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null,
        adLoaded: (() -> Unit)? = null,
        adFailed: (() -> Unit)? = null,
        adValidate: (() -> Unit)? = null,
        fullScreenAdShow: (() -> Unit)? = null,
        fullScreenAdDismissed: (() -> Unit)? = null,
        fullScreenAdFailedToShow: (() -> Unit)? = null,
        fullScreenAdNotAvailable: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null,
        adType: InterstitialAdType = InterstitialAdType.DEFAULT_AD
    ): InterstitialAdUtils {
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.FullScreenAd,
                "Full screen ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }
        // A collected activity counts as no web view, so the fallback branch is taken.
        val webViewEnabled = mActivity.get()?.isWebViewEnabled()?:false

        val isAppOpenOrInterCapActive = interAndOpenAdShowCapping > System.currentTimeMillis()
        val isExitCapActive = exitInterAdShowCapping > System.currentTimeMillis() && adType == InterstitialAdType.EXIT_AD

        if (!isAppOpenOrInterCapActive && !isExitCapActive && webViewEnabled && isNetworkConnected() && remoteConfig && !Ads.isPremiumUser()) {
            // Checked only after all gates pass. A non-null slot takes the one-second delayed show
            // below.
            val isAdCached = when (adType) {
                InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd != null
                InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance != null
                InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd != null
            }

            // The timer starts before the load, so the timeout runs even if the load never calls
            // back.
            if (!isAdCached) {
                mActivity.get()?.let {
                    it.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                }
                // Shows whatever dialog the shared reference holds. If that reference is null,
                // nothing is shown and the flow still continues.
                loadingAdDialog?.get()?.show()
                // On timeout, LoadAdShowInterstitialAdReady receives everything needed to navigate
                // and to attempt a show.
                startLoadAndShowTimer(loadingTimeout) {
                    scope.launch {
                        LoadAdShowInterstitialAdReady(
                            this@InterstitialAdUtils,
                            readyToNavigate,
                            adsKey,
                            remoteConfig,
                            adShowCapping,
                            exitAdShowCapping,
                            fullScreenAdShow,
                            fullScreenAdDismissed,
                            fullScreenAdFailedToShow,
                            fullScreenAdNotAvailable,
                            adType
                        ).invoke()
                    }
                }
                // Each listener method below only launches a helper on the main scope. The
                // paid-event listener is attached before the load starts.
                Ads().fullScreenAd(
                    mActivity,
                    getAdValidationScreenName(),
                    AdValidationType.INTERSTITIAL_AD,
                    adsKey,
                    adType
                )
                    .setOnPaidEventListener(onPaidEventListener)
                    .loadFullScreenAd(
                        object : FullScreenAdListener {
                            // An already-present ad is handed to
                            // LoadAdShowInterstitialAdAlreadyLoaded, which also receives adLoaded
                            // and the show callbacks.
                            override fun adAlreadyLoaded() {
                                scope.launch {
                                    LoadAdShowInterstitialAdAlreadyLoaded(
                                        this@InterstitialAdUtils,
                                        adLoaded,
                                        readyToNavigate,
                                        adsKey,
                                        remoteConfig,
                                        adShowCapping,
                                        exitAdShowCapping,
                                        fullScreenAdShow,
                                        fullScreenAdDismissed,
                                        fullScreenAdFailedToShow,
                                        fullScreenAdNotAvailable,
                                        adType
                                    ).invoke()
                                }
                            }

                            // A fresh load is handed to LoadAdShowInterstitialAdLoaded with the
                            // same arguments as the already-loaded case.
                            override fun adLoaded() {
                                scope.launch {
                                    LoadAdShowInterstitialAdLoaded(
                                        this@InterstitialAdUtils,
                                        adLoaded,
                                        readyToNavigate,
                                        adsKey,
                                        remoteConfig,
                                        adShowCapping,
                                        exitAdShowCapping,
                                        fullScreenAdShow,
                                        fullScreenAdDismissed,
                                        fullScreenAdFailedToShow,
                                        fullScreenAdNotAvailable,
                                        adType
                                    ).invoke()
                                }
                            }

                            // A failure passes only adFailed and readyToNavigate on, so none of
                            // the show callbacks is reachable from this path.
                            override fun adFailed() {
                                scope.launch {
                                    LoadAdShowInterstitialAdFailed(
                                        this@InterstitialAdUtils,
                                        adFailed,
                                        readyToNavigate
                                    ).invoke()
                                }
                            }

                            // The validate outcome is handled by LoadAdShowInterstitialAdValidate
                            // with just adValidate and readyToNavigate.
                            override fun adValidate() {
                                scope.launch {
                                    LoadAdShowInterstitialAdValidate(
                                        this@InterstitialAdUtils,
                                        adValidate,
                                        readyToNavigate
                                    ).invoke()
                                }
                            }
                        },
                        remoteConfig
                    )
            } else {
                // Clears any one-second post still pending from an earlier call on this helper, so
                // that only the latest request can show an ad.
                mHandler.removeCallbacksAndMessages(null)
                mActivity.get()?.let {
                    it.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                }

                loadingAdDialog?.get()?.show()
                // Show the already loaded ad after a short delay, only if the dialog is still visible
                mHandler.postDelayed({
                    // If the activity is paused when the second elapses, nothing runs: no dismiss,
                    // no navigation, no show. Resuming later does not retry.
                    if (!isPause) {
                        // The pause and destroy callbacks dismiss the dialog. A dialog that is no
                        // longer showing therefore cancels this path as well.
                        if (loadingAdDialog?.get()?.isShowing == true) {
                            // Order matters: the dialog closes, navigation happens, then
                            // showInterstitialAd re-checks caps and shows the ad.
                            loadingAdDialog?.get()?.dismiss()
                            readyToNavigate.invoke()
                            showInterstitialAd(
                                adsKey,
                                remoteConfig,
                                adShowCapping,
                                exitAdShowCapping,
                                fullScreenAdShow,
                                fullScreenAdDismissed,
                                fullScreenAdFailedToShow,
                                fullScreenAdNotAvailable,
                                adType
                            )
                        }
                    }
                }, 1000)
            }
        } else {
            // Capped failures are logged by logForCapping. Other failures get the diagnostic
            // message below.
            if (isAppOpenOrInterCapActive || isExitCapActive) {
                logForCapping(Category.FullScreenAd,adType)
            }

            // The message re-queries network and premium status, so the logged values may differ
            // from those seen by the gate above.
            val message = "can't load $adType full screen ad network connected:${isNetworkConnected()} remote:$remoteConfig purchased:${Ads.isPremiumUser()} web view enabled:$webViewEnabled"
            if (!isAppOpenOrInterCapActive && !isExitCapActive) {
                Logger.log(Level.DEBUG, Category.FullScreenAd, message)
            }

            // While paused, the fallback neither navigates nor calls adValidate. The caller gets
            // no callback for this attempt.
            if (!isPause) {
                readyToNavigate.invoke()
                adValidate?.invoke()
            }
        }
        return this
    }

    /**
     * Same gates, timer, dialog and one-second path as loadAdShowInterstitialAd. The load outcomes
     * go to the readyToShow, adAlreadyLoaded, adLoaded, adFailed and adValidate handlers reached
     * through this instance, not to separate helper classes. The one extra rule is the
     * already-loaded check on the slot below.
     */
    fun loadAdShowInterstitialAdIfAlreadyInProgress(
        adsKey: String,
        remoteConfig: Boolean,
        loadingTimeout: Long = 10000,
        adShowCapping: Long = 0,
        exitAdShowCapping: Long = 5000,
        readyToNavigate: () -> Unit,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null,
        adLoaded: (() -> Unit)? = null,
        adFailed: (() -> Unit)? = null,
        adValidate: (() -> Unit)? = null,
        fullScreenAdShow: (() -> Unit)? = null,
        fullScreenAdDismissed: (() -> Unit)? = null,
        fullScreenAdFailedToShow: (() -> Unit)? = null,
        fullScreenAdNotAvailable: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null,
        adType: InterstitialAdType = InterstitialAdType.DEFAULT_AD
    ): InterstitialAdUtils {

        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.FullScreenAd,
                "Full screen ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }
        val webViewEnabled = mActivity.get()?.isWebViewEnabled()?:false

        val isAppOpenOrInterCapActive = interAndOpenAdShowCapping > System.currentTimeMillis()
        val isExitCapActive = exitInterAdShowCapping > System.currentTimeMillis() && adType == InterstitialAdType.EXIT_AD

        if (!isAppOpenOrInterCapActive && !isExitCapActive && webViewEnabled && isNetworkConnected() && remoteConfig && !Ads.isPremiumUser()) {
            val isAdCached = when (adType) {
                InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd != null
                InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance != null
                InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd != null
            }

            if (!isAdCached) {
                mActivity.get()?.let {
                    it.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                }
                loadingAdDialog?.get()?.show()
                // On timeout, readyToShow receives the same arguments as the handlers of the other
                // flow's ready case.
                startLoadAndShowTimer(loadingTimeout) {
                    scope.launch {
                        // Qualified with this@InterstitialAdUtils because the lambda runs inside
                        // the coroutine scope.
                        this@InterstitialAdUtils.readyToShow(
                            readyToNavigate,
                            adsKey,
                            remoteConfig,
                            adShowCapping,
                            exitAdShowCapping,
                            fullScreenAdShow,
                            fullScreenAdDismissed,
                            fullScreenAdFailedToShow,
                            fullScreenAdNotAvailable,
                            adType
                        )
                    }
                }
                Ads().fullScreenAd(
                    mActivity,
                    getAdValidationScreenName(),
                    AdValidationType.INTERSTITIAL_AD,
                    adsKey,
                    adType
                )
                    .setOnPaidEventListener(onPaidEventListener)
                    .loadFullScreenAd(
                        object : FullScreenAdListener {
                            // Only this callback re-reads the AppUtils slot for adType. adLoaded,
                            // adFailed and adValidate pass straight through.
                            override fun adAlreadyLoaded() {
                                // While this adType's slot is null the already-loaded callback
                                // is ignored and the flow waits for another callback or the timeout.
                                if (when (adType) {
                                        InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd
                                        InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance
                                        InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd
                                    } == null)
                                    return
                                scope.launch {
                                    this@InterstitialAdUtils.adAlreadyLoaded(
                                        adLoaded,
                                        readyToNavigate,
                                        adsKey,
                                        remoteConfig,
                                        adShowCapping,
                                        exitAdShowCapping,
                                        fullScreenAdShow,
                                        fullScreenAdDismissed,
                                        fullScreenAdFailedToShow,
                                        fullScreenAdNotAvailable,
                                        adType
                                    )
                                }
                            }

                            // Forwards the caller's adLoaded together with the navigation and show
                            // callbacks.
                            override fun adLoaded() {
                                scope.launch {
                                    this@InterstitialAdUtils.adLoaded(
                                        adLoaded,
                                        readyToNavigate,
                                        adsKey,
                                        remoteConfig,
                                        adShowCapping,
                                        exitAdShowCapping,
                                        fullScreenAdShow,
                                        fullScreenAdDismissed,
                                        fullScreenAdFailedToShow,
                                        fullScreenAdNotAvailable,
                                        adType
                                    )
                                }
                            }

                            // Qualified with this@InterstitialAdUtils because the listener object
                            // has its own adFailed method. An unqualified call would recurse into
                            // the listener.
                            override fun adFailed() {
                                scope.launch {
                                    this@InterstitialAdUtils.adFailed(
                                        adFailed,
                                        readyToNavigate
                                    )
                                }
                            }

                            // Qualified for the same reason as adFailed, since the listener
                            // declares its own adValidate.
                            override fun adValidate() {
                                scope.launch {
                                    this@InterstitialAdUtils.adValidate(
                                        adValidate,
                                        readyToNavigate
                                    )
                                }
                            }
                        },
                        remoteConfig
                    )
            } else {
                // Cancels any earlier delayed show on this helper before scheduling a new one.
                mHandler.removeCallbacksAndMessages(null)
                mActivity.get()?.let {
                    it.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                }
                loadingAdDialog?.get()?.show()
                // Show the already loaded ad after a short delay, only if the dialog is still visible
                mHandler.postDelayed({
                    // Checked when the post runs, not when it is scheduled, so a pause during the
                    // one-second wait drops the show.
                    if (!isPause) {
                        // The dialog must still be open. A dismissal by the lifecycle callbacks
                        // cancels the navigation and the show.
                        if (loadingAdDialog?.get()?.isShowing == true) {
                            loadingAdDialog?.get()?.dismiss()
                            readyToNavigate.invoke()
                            showInterstitialAd(
                                adsKey,
                                remoteConfig,
                                adShowCapping,
                                exitAdShowCapping,
                                fullScreenAdShow,
                                fullScreenAdDismissed,
                                fullScreenAdFailedToShow,
                                fullScreenAdNotAvailable,
                                adType
                            )
                        }
                    }
                }, 1000)
            }
        } else {
            // Capped failures go to the capping log. Other failures are logged at DEBUG below.
            if (isAppOpenOrInterCapActive || isExitCapActive) {
                logForCapping(Category.FullScreenAd,adType)
            }

            val message = "can't load $adType full screen ad network connected:${isNetworkConnected()} remote:$remoteConfig purchased:${Ads.isPremiumUser()} web view enabled:$webViewEnabled"
            if (!isAppOpenOrInterCapActive && !isExitCapActive) {
                Logger.log(Level.DEBUG, Category.FullScreenAd, message)
            }

            // The fallback is skipped entirely while paused, so neither readyToNavigate nor
            // adValidate fires.
            if (!isPause) {
                readyToNavigate.invoke()
                adValidate?.invoke()
            }
        }
        return this
    }


    // Runs timeoutCallback once the loading timeout elapses
    private fun startLoadAndShowTimer(delay: Long, timeoutCallback: () -> Unit) {
        // Cancels any earlier timer before replacing it, since the pause and destroy callbacks
        // cancel only the timer held here.
        loadAndShowTimer?.cancel()
        // Storing the started timer in loadAndShowTimer is what lets the pause and destroy
        // callbacks stop it. With the callers' default loadingTimeout of 10000, delay here is
        // 10000.
        loadAndShowTimer = LoadAndShowCountDownTimer(delay, this, timeoutCallback).apply { start() }
    }
}
