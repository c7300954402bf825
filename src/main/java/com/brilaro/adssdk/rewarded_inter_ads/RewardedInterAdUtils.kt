/*
 * Loads a rewarded interstitial ad on request and shows it behind a loading dialog, tied to one
 * activity held weakly. Each load call checks for the main thread, then gates on web view support,
 * the remote flag, the network and premium status. A cached ad in RewardedInterAdWithLoading is
 * shown after a one-second delay; otherwise a fresh load starts while a timeout timer races it.
 * Whichever of the load callback or the timer fires first, while the activity is resumed and the
 * dialog is still showing, dismisses the dialog and calls showRewardedAd. The lifecycle callbacks
 * share the isPause flag, the timer and the global dialog reference with these paths, and stop
 * them when the activity pauses or is destroyed.
 */
package com.brilaro.adssdk.rewarded_inter_ads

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
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycle
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycleCallbacks
import com.brilaro.adssdk.utils.isMainThread
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.loadingAdDialog
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.tryCatch
import java.lang.ref.WeakReference

/**
 * Created once per screen. Constructing it registers the network observer and the lifecycle
 * callbacks, and these callbacks unregister only when the tracked activity is destroyed.
 */
class RewardedInterAdUtils(
    mActivity: Activity,
    val screenName: String
) {
    /**
     * Both names start as screenName, which is non-null, so the fallback strings in the two
     * getters are used only if these fields are later set to null.
     */
    private var adValidateScreenName: String? = screenName
    private var adCallerName: String? = screenName
    /**
     * Set true when the tracked activity pauses or is destroyed, and false when it resumes. Every
     * show path in this class checks it, so no ad is shown from here while the screen is in the
     * background.
     */
    private var isPause: Boolean = false
    /**
     * Internal so other code in the module can cancel it. It holds only the most recently started
     * timer.
     */
    internal var loadAndShowTimer: CountDownTimer? = null
    private var activityLifeCycleCallbacks: ActivityLifeCycle? = null
    /**
     * A main-looper handler used only for the one-second delayed show of an already cached ad.
     * Because nothing else is posted to it, removeCallbacksAndMessages(null) clears every earlier
     * pending show at once.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Weak so this helper does not keep a finished activity alive. Every use goes through get()
     * and skips its work when get() returns null.
     */
    val mActivity: WeakReference<Activity> = WeakReference(mActivity)

    init {
        // Inside init, the name mActivity means the constructor parameter, a plain Activity, not
        // the weak property. That is why applicationContext is read directly here.
        mActivity.applicationContext?.let { mContext ->
            mContext.registerNetworkObserver()
        }
        // Runs after the property initializers above it, so the weak mActivity already exists when
        // the callbacks are registered through it.
        activityLifecycleObserver()
    }

    /**
     * Used only for its logging; the call sites ignore the returned name.
     */
    private fun logAdCallerName(): String {
        if (adCallerName == null) {
            Logger.log(Level.WARN, Category.RewardedInterAd, "Ad caller Name not set")
        } else {
            Logger.log(Level.INFO, Category.RewardedInterAd, "Ad Caller Name $adCallerName")
        }
        return adCallerName ?: "NO_CALLER_NAME_DEFINED"
    }

    /**
     * Supplies the screen name passed to loadRewardedAd for validation, and logs which value is
     * used.
     */
    private fun getAdValidationScreenName(): String {
        if (adValidateScreenName == null) {
            Logger.log(Level.WARN, Category.RewardedInterAd, "Ad validation screen Name not set")
        } else {
            Logger.log(Level.INFO, Category.RewardedInterAd, "Ad validation screen Name $adValidateScreenName")
        }
        return adValidateScreenName ?: "NO_SCREEN_NAME_PROVIDED"

    }


    private fun activityLifecycleObserver() {
        // Each callback compares the event's activity with the weak target, so events from other
        // activities in the app are ignored.
        activityLifeCycleCallbacks = ActivityLifeCycle(object : ActivityLifeCycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (mActivity.get() == activity) {
                    isPause = false
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (mActivity.get() == activity) {
                    // Pausing mid-load dismisses the dialog and stops the timeout. Both the timer
                    // and a late load result need a showing dialog, so neither can show the ad
                    // afterward.
                    loadingAdDialog?.get()?.dismiss()
                    loadAndShowTimer?.cancel()
                    isPause = true
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (mActivity.get() == activity) {
                    loadingAdDialog?.get()?.dismiss()
                    loadAndShowTimer?.cancel()
                    // Clearing the shared reference drops the destroyed activity's dialog. Later
                    // isShowing checks then read null and fail.
                    loadingAdDialog = null
                    isPause = true
                    // Unregisters itself, because registration happened in the constructor and a
                    // destroyed activity will not resume.
                    mActivity.get()?.application?.unregisterActivityLifecycleCallbacks(
                        activityLifeCycleCallbacks
                    )
                }
            }

        })

        // Registered on the application, so these callbacks receive events for every activity, and
        // the checks above filter them.
        mActivity.get()?.application?.registerActivityLifecycleCallbacks(activityLifeCycleCallbacks)
    }


    /**
     * Entry point for a user request. It either shows a cached ad after a short delay or starts a
     * load that races loadingTimeout, and it returns this through apply for chaining.
     * rewardAdNotAvailable gets (false, true) when the gating rejects the request, (false, false)
     * when a load is already running, and (true, false) when loading fails. rewardAdLoaded gets
     * true for a cached ad and false for a freshly loaded one.
     */
    fun loadAndShowRewardAd(
        adsKeyLow: String,
        remoteConfig: Boolean,
        loadingTimeout: Long = 15000L,
        onRewardEarned: () -> Unit,
        rewardAdLoaded: (Boolean) -> Unit,
        rewardAdNotAvailable: (Boolean, Boolean) -> Unit,
        rewardAdShow: (() -> Unit)? = null,
        rewardAdImpression: (() -> Unit)? = null,
        rewardAdClicked: (() -> Unit)? = null,
        rewardAdDismissed: (() -> Unit)? = null,
        rewardAdFailedToShow: (() -> Unit)? = null,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ) = apply {

        // Checked first because the dialog, the handler and CountDownTimer are all used below. The
        // early return@apply still returns this.
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.RewardedInterAd,
                "Rewarded ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return@apply
        }

        tryCatch {

            logAdCallerName() // log caller

            // A missing activity counts as no web view, which sends the call to the not-available
            // branch.
            val isWeb = mActivity.get()?.let { it.isWebViewEnabled() } ?: false

            // Any one failing condition rejects the request before a dialog or timer is created.
            if (!isWeb || !remoteConfig || !isNetworkConnected() || Ads.isPremiumUser()) {
                Logger.log(
                    Level.DEBUG,
                    Category.RewardedInterAd,
                    "cannot load reward ad network available:${isNetworkConnected()} premium user:${Ads.isPremiumUser()} web view enabled:$isWeb"
                )
                rewardAdNotAvailable(false, true)
                return@tryCatch
            }

            // A global flag. While it is set, a second request is refused instead of starting
            // another load.
            if (AppUtils.rewardIsLoading) {
                val msg = "An Ad request is already being processed"
                Logger.log(Level.DEBUG, Category.RewardedInterAd, msg)
                rewardAdNotAvailable(false, false)
                return@tryCatch
            }

            // The cached ad lives in a shared object, so an ad loaded by any earlier request is
            // reused here without calling loadRewardedAd.
            if (RewardedInterAdWithLoading.rewardedInterstitialAd != null) {
                val msg = "Ad is already available"
                Logger.log(Level.DEBUG, Category.RewardedInterAd, msg)
                rewardAdLoaded(true)
                mActivity.get()?.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                loadingAdDialog?.get()?.show()

                // Clearing first means rapid repeated calls leave only the latest delayed show
                // pending. Without it, each call within the same second would queue its own show.
                mHandler.removeCallbacksAndMessages(null)
                mHandler.postDelayed({
                    // The dialog check also acts as a cancel signal. If the dialog was dismissed
                    // or the activity paused during the one-second wait, nothing is shown.
                    if (!isPause && loadingAdDialog?.get()?.isShowing == true) {
                        loadingAdDialog?.get()?.dismiss()
                        mActivity.get()?.let { activity ->
                            RewardedInterAdWithLoading.showRewardedAd(
                                activity,
                                onRewardEarned,
                                rewardAdShow,
                                rewardAdImpression,
                                rewardAdClicked,
                                rewardAdDismissed,
                                rewardAdFailedToShow,
                                rewardAdNotAvailable,
                                onPaidEventListener
                            )
                        }
                    }
                }, 1000)

            } else {
                // The timer starts before the dialog and the load, so a timeout exists even if
                // loading never calls back. Example with the default 15000 ms: a load that
                // finishes at 3 s cancels the timer and shows the ad. A load that takes 20 s lets
                // the timer fire at 15 s, which dismisses the dialog and calls showRewardedAd. The
                // later onAdLoaded then finds the dialog gone and shows nothing.
                startLoadAndShowTimer(loadingTimeout) {
                    if (!isPause && loadingAdDialog?.get()?.isShowing == true) {
                        loadingAdDialog?.get()?.dismiss()
                        mActivity.get()?.let { activity ->
                            RewardedInterAdWithLoading.showRewardedAd(
                                activity,
                                onRewardEarned,
                                rewardAdShow,
                                rewardAdImpression,
                                rewardAdClicked,
                                rewardAdDismissed,
                                rewardAdFailedToShow,
                                rewardAdNotAvailable,
                                onPaidEventListener
                            )
                        }
                    }
                }
                // The dialog is read back through the shared loadingAdDialog reference, which the
                // timer and load callbacks also check.
                mActivity.get()?.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                loadingAdDialog?.get()?.show()
                val adValidationScreenName = getAdValidationScreenName()
                // Loading needs a live activity as its context. If the activity has been
                // collected, the call ends here.
                val activity = mActivity.get() ?: return@tryCatch
                RewardedInterAdWithLoading.loadRewardedAd(
                    adValidateScreenName = adValidationScreenName,
                    adValidationType = AdValidationType.REWARD_AD,
                    mContext = activity,
                    adsKeyLow = adsKeyLow,
                    onPaidEventListener = onPaidEventListener,
                    onAdLoaded = {
                        if (RewardedInterAdWithLoading.rewardedInterstitialAd == null) return@loadRewardedAd
                        loadAndShowTimer?.cancel()
                        rewardAdLoaded(false)
                        if (!isPause && loadingAdDialog?.get()?.isShowing == true) {
                            // Reached only when the load stored an ad, the timer has been
                            // cancelled, and the screen is still resumed with the dialog up.
                            // Showing here ends the race, so the timer has nothing left to do.
                            loadingAdDialog?.get()?.dismiss()
                            mActivity.get()?.let { currentActivity ->
                                RewardedInterAdWithLoading.showRewardedAd(
                                    currentActivity,
                                    onRewardEarned,
                                    rewardAdShow,
                                    rewardAdImpression,
                                    rewardAdClicked,
                                    rewardAdDismissed,
                                    rewardAdFailedToShow,
                                    rewardAdNotAvailable,
                                    onPaidEventListener
                                )
                            }
                        }
                    },
                    loadingFailed = {
                        loadAndShowTimer?.cancel()
                        loadingAdDialog?.get()?.dismiss()
                        rewardAdNotAvailable(true, false)
                    }

                )

            }


        }
    }


    /**
     * Only onFinish matters. The 1000 ms tick interval does nothing, and a new call cancels and
     * replaces the stored timer.
     */
    private fun startLoadAndShowTimer(delay: Long, timeoutCallback: () -> Unit) {
        loadAndShowTimer?.cancel()
        // The delay is counted in milliseconds, so with the default 15000 ms onFinish fires about
        // 15 s after start.
        loadAndShowTimer = object : CountDownTimer(delay, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Runs on the main looper, because both callers create the timer only after their
                // main-thread check.
                timeoutCallback()
            }

        }.start()
    }


    /**
     * Same flow as loadAndShowRewardAd, except that it skips the AppUtils.rewardIsLoading check
     * and the debug log for rejected requests. It therefore starts a new load even while another
     * is marked in progress. The callback arguments keep the same meanings.
     */
    fun loadAndShowRewardAdIfAlreadyInProgress(
        adsKeyLow: String,
        remoteConfig: Boolean,
        loadingTimeout: Long = 15000L,
        onRewardEarned: () -> Unit,
        rewardAdLoaded: (Boolean) -> Unit,
        rewardAdNotAvailable: (Boolean, Boolean) -> Unit,
        rewardAdShow: (() -> Unit)? = null,
        rewardAdImpression: (() -> Unit)? = null,
        rewardAdClicked: (() -> Unit)? = null,
        rewardAdDismissed: (() -> Unit)? = null,
        rewardAdFailedToShow: (() -> Unit)? = null,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ) = apply {

        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.RewardedInterAd,
                "Rewarded ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return@apply
        }

        tryCatch {

            logAdCallerName() // log caller

            val isWeb = mActivity.get()?.let { it.isWebViewEnabled() } ?: false

            // Unlike the other method, nothing is logged here; the caller learns of the rejection
            // only through rewardAdNotAvailable(false, true).
            if (!isWeb || !remoteConfig || !isNetworkConnected() || Ads.isPremiumUser()) {
                rewardAdNotAvailable(false, true)
                return@tryCatch
            }

            // With no in-progress check, a request made while another load runs still reaches this
            // point. If nothing is cached yet, it starts its own load.
            if (RewardedInterAdWithLoading.rewardedInterstitialAd != null) {
                rewardAdLoaded(true)
                mActivity.get()?.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                loadingAdDialog?.get()?.show()


                // This handler belongs to this instance, so it clears only the pending shows
                // posted by this helper.
                mHandler.removeCallbacksAndMessages(null)
                mHandler.postDelayed({
                    if (!isPause && loadingAdDialog?.get()?.isShowing == true) {
                        loadingAdDialog?.get()?.dismiss()
                        mActivity.get()?.let { activity ->
                            RewardedInterAdWithLoading.showRewardedAd(
                                activity,
                                onRewardEarned,
                                rewardAdShow,
                                rewardAdImpression,
                                rewardAdClicked,
                                rewardAdDismissed,
                                rewardAdFailedToShow,
                                rewardAdNotAvailable,
                                onPaidEventListener
                            )
                        }
                    }
                }, 1000)

            } else {
                // Starting a new timer cancels any timeout armed by an earlier call on this
                // instance, so only the newest request's fallback can fire.
                startLoadAndShowTimer(loadingTimeout) {
                    if (!isPause && loadingAdDialog?.get()?.isShowing == true) {
                        loadingAdDialog?.get()?.dismiss()
                        mActivity.get()?.let { activity ->
                            RewardedInterAdWithLoading.showRewardedAd(
                                activity,
                                onRewardEarned,
                                rewardAdShow,
                                rewardAdImpression,
                                rewardAdClicked,
                                rewardAdDismissed,
                                rewardAdFailedToShow,
                                rewardAdNotAvailable,
                                onPaidEventListener
                            )
                        }
                    }
                }
                mActivity.get()?.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle)
                loadingAdDialog?.get()?.show()
                val adValidationScreenName = getAdValidationScreenName()
                val activity = mActivity.get() ?: return@tryCatch
                // The load started here and any earlier one each report through their own
                // callbacks. Each callback checks the shared dialog, so whichever completes first
                // while the dialog is showing shows the ad.
                RewardedInterAdWithLoading.loadRewardedAd(
                    adValidateScreenName = adValidationScreenName,
                    adValidationType = AdValidationType.REWARD_AD,
                    mContext = activity,
                    adsKeyLow = adsKeyLow,
                    onPaidEventListener = onPaidEventListener,
                    onAdLoaded = {
                        if (RewardedInterAdWithLoading.rewardedInterstitialAd == null) return@loadRewardedAd
                        loadAndShowTimer?.cancel()
                        rewardAdLoaded(false)
                        if (!isPause && loadingAdDialog?.get()?.isShowing == true) {
                            loadingAdDialog?.get()?.dismiss()
                            mActivity.get()?.let { currentActivity ->
                                RewardedInterAdWithLoading.showRewardedAd(
                                    currentActivity,
                                    onRewardEarned,
                                    rewardAdShow,
                                    rewardAdImpression,
                                    rewardAdClicked,
                                    rewardAdDismissed,
                                    rewardAdFailedToShow,
                                    rewardAdNotAvailable,
                                    onPaidEventListener
                                )
                            }
                        }
                    },
                    loadingFailed = {
                        loadAndShowTimer?.cancel()
                        loadingAdDialog?.get()?.dismiss()
                        rewardAdNotAvailable(true, false)
                    }

                )

            }


        }
    }


}
