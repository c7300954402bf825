/*
 * Shows an app-open full-screen ad when the app process comes back to the foreground. It registers
 * for activity callbacks to track the foreground activity, and for process lifecycle events to
 * react to the app starting and stopping. On each process start after the first, onStart checks
 * the shared show capping and a background capping window. It then loads an ad, waits on a request
 * already in flight behind a loading dialog, or shows an ad that is already loaded. Loading goes
 * through loadOpenAd and showing through showOpenAd, which posts the actual show on a main-looper
 * handler after adShowDelay. The loaded ad and the loading and showing flags are read from
 * AppUtils and OpenAppAdForSplash, so they are shared with code outside this class.
 */
package com.brilaro.adssdk.open_app_ad

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.handleAdPaid
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.isMainThread
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.logForCapping
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.showSnackBar
import com.brilaro.adssdk.utils.unregisterNetworkObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Constructing an instance runs the removal hook stored in AppUtils.unregisterLifecycle before
 * registering this one. adShowCappingFromBackground is the number of milliseconds after onStop
 * during which a return to the foreground shows nothing. For example, a stop at time T with the
 * default 3000 blocks shows until T+3000.
 */
class OpenAppAd(
    val application: Application,
    internal val openAppAdId: String,
    internal val openAdRemote: Boolean,
    private val showLoadingDialog: Boolean,
    private val loadAndShowOnRuntime: Boolean,
    private val loadAndShowTimeout: Long = 5000,
    private val adShowCappingFromBackground: Long = 3000, // in millis
    internal val adShowCappingForInterAndOpenAd: Long = 0,
    internal val adFailedCap: Long = 0,
    private val adFailedCappingTime: Long = 0,
    private val onPaidEventListener: OnPaidEventListener? = null
) : Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Runs the delayed show. showOpenAd clears all pending callbacks on it before posting, so this
     * handler holds at most one queued show at a time.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the activity that was last created, started or resumed. It is the target of the show
     * and the owner of a newly built loading dialog. It is cleared only when that same activity is
     * destroyed.
     */
    internal var currentActivity: Activity? = null
    /**
     * showOpenAd sets this to 1000 whenever it shows the loading dialog itself, and nothing here
     * sets it back, so later shows keep that delay.
     */
    private var adShowDelay: Long = 0 // delay before showing the ad
    /**
     * Each loadOpenAd call replaces this with a callback bound to that request's start time.
     */
    private var loadCallback: AdLoadCallback<AppOpenAd>? = null
    /**
     * Holds fully qualified names from Class.name. showOpenAd compares them with javaClass.name of
     * the current activity, so simple class names would never match.
     */
    internal var excludedActivities: ArrayList<String> = arrayListOf()
    /**
     * Read here only through canReloadOnDismiss.
     */
    private var reloadAdOnDismiss = false
    /**
     * When true, onStart skips its load path and onStop requests the ad instead, but only when
     * loadAndShowOnRuntime is false.
     */
    private var reloadAdOnPause = false
    internal var welcomeBackDialog: WelcomeBackDialog? = null
    internal var loadingCountDownTimer: CountDownTimer? = null
    /**
     * Stays true until the first onStart, which clears it and returns. The initial launch
     * therefore never reaches the show path in onStart. loadAndShowOnRuntime also clears it.
     */
    private var fromInit: Boolean = true
    /**
     * Passed unchanged to the WelcomeBackDialog constructor. It stays -1 unless
     * setCustomLayoutLoadingDialog is called.
     */
    private var customLayout = -1 //default loading dialog
    /**
     * Holds the end of the background capping window, not the stop time. onStop stores now plus
     * adShowCappingFromBackground, and onStart shows nothing while the clock is below this value.
     */
    private var movedToBackground: Long = 0L
    /**
     * Compared directly against System.currentTimeMillis() in loadOpenAd, so it acts as an
     * epoch-millis deadline. The default of 0 never blocks a load.
     */
    internal var enableFailedCappingLimit = adFailedCappingTime
    /**
     * Uses the main dispatcher and a SupervisorJob, so a failure in one relayed SDK callback does
     * not cancel the scope for later callbacks. Nothing here cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    internal fun canReloadOnDismiss(): Boolean = reloadAdOnDismiss

    private val canReloadOnPause: Boolean
        get() = reloadAdOnPause
    /**
     * Fixed label passed to AppUtils.checkAdIdValidity.
     */
    private val adValidationScreenName: String
        get() {
            return "AppOpenAd"
        }

    /**
     * Construction off the main thread only logs an error; the registrations below still run.
     */
    init {
        if (!isMainThread()) Logger.log(
            Level.ERROR,
            Category.OpenAppAd,
            "Open App ad can't be loaded or shown on a non-main thread. Please call on the main thread."
        )

        // Detaches the instance that stored the hook before this one, so two instances do not both
        // react to the same lifecycle events.
        AppUtils.unregisterLifecycle?.invoke()
        AppUtils.unregisterLifecycle = null
        val context = application.applicationContext
        context.registerNetworkObserver()
        application.registerActivityLifecycleCallbacks(this)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(this)
        AppUtils.checkAdIdValidity(
            adValidationScreenName,
            AdValidationType.APP_OPEN_AD_DEFAULT, openAppAdId
        )

        // Setting the dialog to null makes the next showWelcomeBackDialog build a new one, because
        // that method only constructs a dialog when the field is null.
        AppUtils.appLocaleChangedNotifyOpenAd = {
            dismissWelcomeDialog()
            welcomeBackDialog = null // re-initialize
        }

        // Stored so that the next instance can detach this one through the call at the top of
        // init.
        AppUtils.unregisterLifecycle = {
            application.unregisterActivityLifecycleCallbacks(this)
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        }

        // Lets code outside this class start a load that goes through the same guards as every
        // other load.
        AppUtils.loadOpenAppAd = {
            loadOpenAd("custom load call")
        }
    }

    /**
     * Holds the simple class name of the activity the last posted show ran against, or an empty
     * string if there was no activity at that moment.
     */
    var adShowActivity: String = ""

    companion object {
        var openAdFailedCallback: (() -> Unit)? = null
        /**
         * Lives in the companion, so every instance shares it. loadOpenAd and showOpenAd pass it
         * to isOpenAdAvailable.
         */
        internal var openAdLoadTime: Long = 0L
    }

    @CustomLayout
    fun setCustomLayoutLoadingDialog(layout: Int): OpenAppAd {
        customLayout = layout
        return this
    }

    /**
     * Like the other setters, it returns this so calls can be chained after the constructor.
     */
    fun setReloadOnDismiss(value: Boolean): OpenAppAd {
        reloadAdOnDismiss = value
        Logger.log(Level.INFO, Category.OpenAppAd, "Reload Open Ad On Dismiss: $value")
        return this
    }

    @ReloadOnPause
    fun setReloadOnPause(value: Boolean): OpenAppAd {
        reloadAdOnPause = value
        Logger.log(Level.INFO, Category.OpenAppAd, "Reload Open Ad On Pause: $value")
        return this
    }

    /**
     * Appends rather than replaces, so calling it again keeps the earlier entries and stores
     * duplicates again.
     */
    fun setExcludedActivities(list: ArrayList<Class<*>>): OpenAppAd {
        list.forEachIndexed { index, clazz ->
            excludedActivities.add(clazz.name)
            Logger.log(
                Level.INFO, Category.OpenAppAd,
                "Excluded activity: index: $index name: ${clazz.name}"
            )
        }
        return this
    }

    /*
    * Sets the delay before the open ad is shown while the loading dialog is showing.
    * If this function is not called the delay is zero.
    * */
    fun setAdShowDelay(delay: Long): OpenAppAd {
        this.adShowDelay = delay
        return this
    }

    /**
     * The guards run in a fixed order: main thread, then the busy, disabled or failed-capping
     * states, then the remote, network, premium and WebView checks, then an already loaded ad.
     * Only when all of them pass does it set the shared loading flag and send a request.
     */
    internal fun loadOpenAd(tag: String) {
        try {
            if (!isMainThread()) {
                Logger.log(
                    Level.ERROR,
                    Category.OpenAppAd,
                    "Open App ad can't be loaded or shown on a non-main thread. Please call on the main thread."
                )
                return
            }
            // Computed once so the log branch below reports the same result the condition saw.
            val isAppOpenDisabled = OpenAppAdState.isAppOpenDisabled()
            val isAnyOtherShowing = anyOtherAdShowing()
            // Another ad showing blocks the load only in load-and-show mode. The failed-load
            // deadline also blocks it: with enableFailedCappingLimit at now+60000, every call in
            // the next minute returns here.
            if ((loadAndShowOnRuntime && isAnyOtherShowing) || AppUtils.isOpenAppAdLoading
                || isAppOpenDisabled || enableFailedCappingLimit > System.currentTimeMillis()
            ) {
                if (isAppOpenDisabled) {
                    Logger.log(
                        Level.INFO, Category.OpenAppAd,
                        "can't load ad its disabled by ${OpenAppAdState.lastToggledBy}"
                    )
                } else if (AppUtils.isOpenAppAdLoading) {
                    Logger.log(Level.INFO, Category.OpenAppAd, "Already loading ad")
                } else {
                    Logger.log(
                        Level.INFO,
                        Category.OpenAppAd,
                        "Any other ad is showing can't send load request"
                    )
                }
                return
            }
            val isWebViewEnabled = application.isWebViewEnabled()

            // Any of these conditions stops the load, and the reasons are also shown as a snackbar
            // on the current activity, if there is one.
            if (!openAdRemote || !isNetworkConnected() || Ads.isPremiumUser() || !isWebViewEnabled) {
                val msg = "loadAppOpenFail : " +
                        "remote enabled:$openAdRemote " +
                        "network: ${isNetworkConnected()} " +
                        "purchased:${Ads.isPremiumUser()} " +
                        "web view enabled:$isWebViewEnabled"
                Logger.log(Level.DEBUG, Category.OpenAppAd, msg)
                currentActivity?.showSnackBar(msg)
                return
            }
            // Returns before the loading flag is set, so a request is never sent while a usable ad
            // is held.
            if (isOpenAdAvailable(openAdLoadTime)) {
                Logger.log(Level.DEBUG, Category.OpenAppAd, "Ad is already loaded")
                return
            }
            Logger.log(Level.DEBUG, Category.OpenAppAd, "open app ad requesting with:$openAppAdId")
            AppUtils.logAdRequestingEvent(openAppAdId, ResponseAdTypes.OPEN_AD.type)
            // Set before the request goes out, so calls made while it is pending stop at the
            // Already loading branch above.
            AppUtils.isOpenAppAdLoading = true
            // A mutable holder lets the callback built below read the start time that is written
            // just before the request is sent.
            val loadReqMillis = Ref.LongRef()
            loadCallback = object : AdLoadCallback<AppOpenAd> {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    // Both SDK results are relayed onto the main-dispatcher scope before the
                    // member handlers run.
                    scope.launch { this@OpenAppAd.onAdLoaded(appOpenAd, loadReqMillis) }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    scope.launch { this@OpenAppAd.onAdFailedToLoad(loadReqMillis, loadAdError) }
                }
            }
            Logger.log(Level.DEBUG, Category.OpenAppAd, "low ad id $openAppAdId")
            // Written after the callback is built and right before load, so the response time
            // counts from the request itself.
            loadReqMillis.element = System.currentTimeMillis()
            loadCallback?.let { AppOpenAd.load(getAdRequest(), it) }

        } catch (e: Exception) {

        }
    }

    /**
     * Builds a response-time event keyed by the last four characters of the ad id and an
     * error-code event, then passes each to firebaseAnalytics along with a fixed open_ad_failed
     * event. loadReqMillis is the start time recorded in loadOpenAd.
     */
    internal fun sendFailEvent(loadReqMillis: Long, loadAdError: LoadAdError) {
        val adIdLast = openAppAdId.takeLast(4)
        val responseTime: String =
            AppUtils.getAdResponseTime(loadReqMillis, adIdLast, "fail", ResponseAdTypes.OPEN_AD.type)
        val errorCodeEvent = AppUtils.getAdFailError(openAppAdId, loadAdError, ResponseAdTypes.OPEN_AD.type)
        firebaseAnalytics(responseTime, responseTime)
        firebaseAnalytics(errorCodeEvent, errorCodeEvent)
        firebaseAnalytics("open_ad_failed", "open_ad_failed")
        Logger.log(Level.DEBUG, Category.OpenAppAd, "response time:$responseTime")
    }

    /**
     * Replaces the field with a new timer bound to this instance. fromWaitForResponse is true from
     * waitForRequestResponse and false from loadAndShowOnRuntime.
     */
    private fun initCountDownTimer(delay: Long, fromWaitForResponse: Boolean) {
        loadingCountDownTimer = OpenAppAdCountDownTimer(delay, this, fromWaitForResponse)
        loadingCountDownTimer?.start()
    }

    /**
     * The request carries only the ad unit id.
     */
    private fun getAdRequest(): AdRequest = AdRequest.Builder(openAppAdId).build()

    /**
     * Before showing, it checks the disabled state, premium status, whether another ad is showing,
     * and whether the current activity is excluded. If neither a regular nor a splash ad is
     * available, it dismisses the dialog and starts a load instead of showing.
     */
    internal fun showOpenAd(fromLoadAndShow: Boolean) {
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.OpenAppAd,
                "Open App ad can't be loaded or shown on a non-main thread. Please call on the main thread."
            )
            return
        }
        try {
            if (OpenAppAdState.isAppOpenDisabled()) {
                Logger.log(
                    Level.INFO, Category.OpenAppAd,
                    "App Open disabled by class: ${OpenAppAdState.lastToggledBy}"
                )
                return
            }
            Logger.log(
                Level.INFO, Category.OpenAppAd,
                "App Open enabled by class: ${OpenAppAdState.lastToggledBy}"
            )

            if (Ads.isPremiumUser()) return
            if (anyOtherAdShowing()) return
            // Only logs a hint; an empty list excludes nothing.
            if (excludedActivities.isEmpty()) {
                val msg =
                    "You can pass excluded array list of activities e.g: " +
                            " OpenAppAd(this, ads ids )" +
                            ".setExcludedActivities(arrayListOf(HomeActivity::class.java))"
                Logger.log(Level.INFO, Category.OpenAppAd, msg)
            }
            val currentActivityName = currentActivity?.javaClass?.name
            // With no current activity the name is null, which is never in the list, so the check
            // lets the show continue.
            if (excludedActivities.contains(currentActivityName)) {
                return
            }
            val msg = "isShowingOpenAppAd: ${AppUtils.isShowingOpenAppAd} " +
                    "isShowingInterAd: ${AppUtils.isShowingInterAd}"
            Logger.log(Level.DEBUG, Category.OpenAppAd, msg)
            val availabilityMsg = "Will show ad open isOpenAdAvailable: ${isOpenAdAvailable(openAdLoadTime)} " +
                    "isSplashOpenAdAvailable: ${isSplashOpenAdAvailable()}"
            Logger.log(Level.DEBUG, Category.OpenAppAd, availabilityMsg)

            if (!isOpenAdAvailable(openAdLoadTime) && !isSplashOpenAdAvailable()) {
                Logger.log(Level.DEBUG, Category.OpenAppAd, "ad not available")
                dismissWelcomeDialog()
                loadOpenAd("from ShowOpenAd")
            } else {
                if (openAdRemote) {
                    val resumeShowEvent = "app_resume_should_show_open_ad"
                    // On a resume-driven show, the dialog is opened with 1000 as its argument and
                    // the show is delayed by the same 1000 ms. The load-and-show path has already
                    // opened its own dialog, so it skips this.
                    if (showLoadingDialog && !fromLoadAndShow) {
                        showWelcomeBackDialog(1000)
                        setAdShowDelay(1000)
                    }
                    // An ad already on screen takes precedence, and the dialog just opened is
                    // dismissed again.
                    if (AppUtils.isShowingOpenAppAd) {
                        dismissWelcomeDialog()
                        Logger.log(
                            Level.DEBUG,
                            Category.OpenAppAd,
                            "can't show new loading dialog ad is already showing"
                        )
                        return
                    }
                    welcomeBackDialog?.countDownCallback?.invoke(0)
                    // Drops any show queued by an earlier call, so two posts cannot both call
                    // show.
                    handler.removeCallbacksAndMessages(null)
                    // The conditions are checked again when the delay expires, because the dialog
                    // or another ad may have changed during the wait.
                    handler.postDelayed({
                        val anyOtherAdShowing = anyOtherAdShowing()
                        // Applies only when a loading dialog is expected. A null dialog gives null
                        // rather than false, so it does not block the show.
                        val dialogNotOnSight =
                            showLoadingDialog && welcomeBackDialog?.isShowing == false
                        if (dialogNotOnSight || anyOtherAdShowing) {
                            dismissWelcomeDialog()
                            if (dialogNotOnSight) {
                                Logger.log(
                                    Level.ERROR,
                                    Category.OpenAppAd,
                                    "can't show open ad as loading dialog isn't showing"
                                )
                            } else {
                                Logger.log(
                                    Level.ERROR,
                                    Category.OpenAppAd,
                                    "can't show open ad any other is showing already"
                                )
                            }
                            return@postDelayed
                        }
                        // Logs the resume event only for preloaded ads; loadAndShowOnRuntime logs
                        // the same event itself.
                        if (!fromLoadAndShow) {
                            Logger.log(Level.DEBUG, Category.OpenAppAd, "from pre load -> $resumeShowEvent")
                            firebaseAnalytics(resumeShowEvent, resumeShowEvent)
                        }
                        adShowActivity = currentActivity?.javaClass?.simpleName ?: ""
                        // A splash ad takes precedence over the regular one. Whichever is chosen
                        // gets a fresh event callback before show, and a null activity at this
                        // point skips the show.
                        if (OpenAppAdForSplash.splashAppOpenAd != null) {
                            Logger.log(Level.DEBUG, Category.OpenAppAd, "Splash open ad will show")
                            OpenAppAdForSplash.splashAppOpenAd?.setAdEventCallback(
                                attachAdShowCallback()
                            )
                            OpenAppAdForSplash.splashAppOpenAd?.show(currentActivity ?: return@postDelayed)
                        } else {
                            Logger.log(Level.DEBUG, Category.OpenAppAd, "Default open ad will show")
                            AppUtils.appOpenAd?.setAdEventCallback(attachAdShowCallback())
                            AppUtils.appOpenAd?.show(currentActivity ?: return@postDelayed)
                        }
                    }, adShowDelay)
                    Logger.log(Level.INFO, Category.OpenAppAd, "current activity:" + currentActivityName)
                } else {
                    Logger.log(Level.DEBUG, Category.OpenAppAd, "open ad remote disabled")
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Builds a new callback on each call. Dismiss, failed-show and showed events are relayed to
     * this instance's handlers on the main scope, while paid events go straight to handleAdPaid
     * with the listener from the constructor.
     */
    private fun attachAdShowCallback(): AppOpenAdEventCallback {
        return object : AppOpenAdEventCallback {

            override fun onAdDismissedFullScreenContent() {
                scope.launch { this@OpenAppAd.onAdDismissedFullScreenContent() }
            }

            override fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {
                scope.launch { this@OpenAppAd.onAdFailedToShowFullScreenContent(fullScreenContentError) }
            }

            override fun onAdShowedFullScreenContent() {
                scope.launch { this@OpenAppAd.onAdShowedFullScreenContent() }
            }

            override fun onAdPaid(adValue: AdValue) {
                handleAdPaid("open_app", adValue, onPaidEventListener)
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdImpression() {
                super.onAdImpression()
            }
        }

    }

    /**
     * Cancels the loading timer as well as the dialog and clears the shared isOpenAdDialogShowing
     * flag. The dialog object is kept, so later shows reuse it.
     */
    internal fun dismissWelcomeDialog() {
        try {
            loadingCountDownTimer?.cancel()
            welcomeBackDialog?.dismiss()
            isOpenAdDialogShowing = false
        } catch (e: Exception) {

        }
    }

    /**
     * Builds the dialog lazily, and only for an activity that is alive. It shows the dialog only
     * when it exists, is not already showing and the activity is still alive. Every other outcome
     * falls through to the debug log.
     */
    private fun showWelcomeBackDialog(delayForDismissVisible: Long) {
        try {
            if (welcomeBackDialog == null) {
                currentActivity?.isActivityAlive()?.let { alive ->
                    if (alive) {
                        val act = currentActivity ?: return@let
                        // Dismissing the dialog also stops the loading timer.
                        welcomeBackDialog = WelcomeBackDialog(act, customLayout) { //dialog dismiss callback
                            loadingCountDownTimer?.cancel()
                        }
                        welcomeBackDialog?.setOwnerActivity(act)

                    }
                }
            }
            val dialogShowing = welcomeBackDialog?.isShowing
            // The comparison is with false, so a dialog that was never built is not shown.
            if (dialogShowing == false) {
                currentActivity?.isActivityAlive()?.let { alive ->
                    if (alive) {
                        isOpenAdDialogShowing = true
                        welcomeBackDialog?.showDialog(delayForDismissVisible)
                        return
                    }
                }
            }
            Logger.log(
                Level.DEBUG, Category.OpenAppAd,
                "dialog showing:$dialogShowing activity alive:" + currentActivity?.isActivityAlive()
            )
        } catch (e: Exception) {
            Logger.log(Level.ERROR, Category.OpenAppAd, "error showing dialog:" + e.message, e)
        }
    }

    /**
     * A lifecycle registry replays events up to its current state when an observer is added. If
     * the process is already created, this therefore runs inside addObserver in init, after the
     * hook is cleared and before the new one is stored.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        AppUtils.unregisterLifecycle?.invoke()
        AppUtils.unregisterLifecycle = null
    }

    /**
     * The checks run in order: first start, then the shared inter and open-ad capping, then the
     * background capping, then the load or show decision. For example, after a stop at 10000 with
     * the default 3000, a start at 12000 returns at the background check, while a start at 13500
     * goes on.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        application.registerNetworkObserver()
        //no need to check anything on first run
        if (fromInit) {
            fromInit = false
            return
        }
        val interAndOpenAdCappingActive = interAndOpenAdShowCapping > System.currentTimeMillis()
        if (interAndOpenAdCappingActive) {
            logForCapping(Category.OpenAppAd, null)
            firebaseAnalytics("app_resumed_ad_show_capping_active", "app_resumed_ad_show_capping_active")
            return
        }
        val moveBackgroundCappingActive = movedToBackground > System.currentTimeMillis()
        if (moveBackgroundCappingActive) {
            firebaseAnalytics("app_resumed_moved_frm_bg_capping_active", "app_resumed_moved_frm_bg_capping_active")
            Logger.log(
                Level.DEBUG, Category.OpenAppAd,
                "can't show ad due to capping from background of ${adShowCappingFromBackground / 1000} seconds"
            )
            return
        }
        /*
        * older loading dialog must dismiss if it'll still showing*/
        dismissWelcomeDialog()

        //now check if can show
        if (goingToShowOpenAd()) AppUtils.openAdWillShow = true
        // When neither ad is loaded or loading, this loads (or loads and shows) only with
        // reload-on-pause off, because with it on onStop already made the request.
        if ((OpenAppAdForSplash.splashAppOpenAd == null && !OpenAppAdForSplash.isLoadingSplashOpenAppAd) &&
            (AppUtils.appOpenAd == null && !AppUtils.isOpenAppAdLoading)
        ) { //splash and open ad not already loaded and not loading
            if (loadAndShowOnRuntime && !canReloadOnPause) {
                loadAndShowOnRuntime()
            } else if (!canReloadOnPause) {
                loadOpenAd("from !canReloadOnPause")
            }
        } else {
            // A request already in flight gets the loading dialog and timer instead of a second
            // request, while a loaded ad is shown directly.
            if (AppUtils.appOpenAd == null && AppUtils.isOpenAppAdLoading) waitForRequestResponse()
            else if (OpenAppAdForSplash.splashAppOpenAd == null && OpenAppAdForSplash.isLoadingSplashOpenAppAd) waitForRequestResponse()
            else if (goingToShowOpenAd()) showOpenAd(false)
            else dismissWelcomeDialog()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Stores the end of the background capping window and stops the loading timer. The dialog
        // is left up while the ad itself is showing.
        movedToBackground = System.currentTimeMillis() + adShowCappingFromBackground
        loadingCountDownTimer?.cancel()
        if (!AppUtils.isShowingOpenAppAd) {
            welcomeBackDialog?.dismiss()
            isOpenAdDialogShowing = false
        }
        // With reload-on-pause, the request is made here while the app is in the background,
        // instead of in onStart.
        if (canReloadOnPause && !loadAndShowOnRuntime) {
            val splashNotLoaded =
                OpenAppAdForSplash.splashAppOpenAd == null && !OpenAppAdForSplash.isLoadingSplashOpenAppAd
            val openAdNotLoaded = AppUtils.appOpenAd == null && !AppUtils.isOpenAppAdLoading
            if (splashNotLoaded && openAdNotLoaded) loadOpenAd("from onStop")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        unregisterNetworkObserver()
        dismissWelcomeDialog()
    }

    /**
     * Starts no new load. It gives the pending request the full loadAndShowTimeout, 5000 ms by
     * default, through both the dialog and the timer.
     */
    private fun waitForRequestResponse() {
        if (canLoadORShowAd()) {
            // Wait for the ad request to complete and then show the ad
            showWelcomeBackDialog(loadAndShowTimeout)
            initCountDownTimer(loadAndShowTimeout, true)
        }
    }

    /**
     * Requests the ad first, then opens the dialog and timer with the same timeout. If loadOpenAd
     * returned early on one of its guards, the dialog and timer still start whenever
     * canLoadORShowAd allows them.
     */
    private fun loadAndShowOnRuntime() {
        if (!fromInit) {
            loadOpenAd("from loadAndShowOnRuntime")
            if (canLoadORShowAd()) {
                val resumeShowEvent = "app_resume_should_show_open_ad"
                Logger.log(Level.DEBUG, Category.OpenAppAd, "from load and show -> $resumeShowEvent")
                firebaseAnalytics(resumeShowEvent, resumeShowEvent)
                showWelcomeBackDialog(loadAndShowTimeout)
                initCountDownTimer(loadAndShowTimeout, false)
            }
        } else fromInit = false
    }

    /**
     * Created, started and resumed all record the activity, so whichever activity reached one of
     * these steps last becomes the show target.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Drops a dialog bound to the destroyed activity, so the next show builds one for a live
     * activity. currentActivity is cleared only if it is that activity, since another activity may
     * already have started.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (welcomeBackDialog?.ownerActivity == activity) {
            dismissWelcomeDialog()
            welcomeBackDialog = null
        }
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

}
