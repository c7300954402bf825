package com.brilaro.adssdk.rewarded_ads.withLoadingDialog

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
import com.brilaro.adssdk.utils.isMainThread
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.loadingAdDialog
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.tryCatch
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycle
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycleCallbacks

import java.lang.ref.WeakReference

class RewardAdUtilsLoading(mActivity: Activity, val screenName: String) {
    /**
     * The activity is held weakly so this helper does not keep a finished screen in memory. Every
     * use goes through get() and has to handle null.
     */
    val mActivity: WeakReference<Activity> = WeakReference(mActivity)
    private var isPause = false
    private var adValidateScreenName: String? = screenName
    private var adCallerName: String? = screenName
    internal var loadAndShowTimer: CountDownTimer? = null
    private var activityLifeCycleCallbacks: ActivityLifeCycle? = null

    private var mHandler: Handler = Handler(Looper.getMainLooper())

    private fun logAdCallerName(): String {
        if (adCallerName == null) {
            Logger.log(Level.WARN, Category.RewardedAd, "Ad caller Name not set")
        } else {
            Logger.log(Level.INFO, Category.RewardedAd, "Ad Caller Name $adCallerName")
        }
        // When no caller name is set, a fixed placeholder is returned, so log lines always have a
        // caller value.
        return this.adCallerName ?: "NO_CALLER_NAME_DEFINED"
    }

    private fun getAdValidationScreenName(): String {
        if (adValidateScreenName == null) {
            Logger.log(Level.WARN, Category.RewardedAd, "Ad validation screen Name not set")
        } else {
            Logger.log(
                Level.INFO,
                Category.RewardedAd,
                "Ad validation screen Name $adValidateScreenName",
            )
        }
        // The placeholder screen name is what gets passed on to ad validation when no name was
        // set.
        return this.adValidateScreenName ?: "NO_SCREEN_NAME_PROVIDED"
    }

    /**
     * The network observer is registered from the application context rather than the activity. If
     * the activity is already gone, it is skipped.
     */
    init {
        // Initialize the network status observer
        mActivity.applicationContext?.registerNetworkObserver()
        // Lifecycle tracking starts at construction, so pause and destroy are already handled
        // before the first load call.
        activityLifecycleObserver()
    }

    private fun activityLifecycleObserver() {
        activityLifeCycleCallbacks =
            ActivityLifeCycle(
                object : ActivityLifeCycleCallbacks {
                    override fun onActivityResumed(activity: Activity) {
                        // The callbacks are registered on the application, so they fire for every
                        // activity. Only events for the activity this helper was built with are
                        // acted on.
                        if (mActivity.get() == activity) {
                            isPause = false
                        }
                    }

                    override fun onActivityPaused(activity: Activity) {
                        if (mActivity.get() == activity) {
                            // Pausing dismisses the loading dialog and cancels the timer, and
                            // isPause turns true. Every pending show path checks both isPause and
                            // isShowing, so no ad is shown once the screen has gone to the
                            // background.
                            loadingAdDialog?.get()?.dismiss()
                            loadAndShowTimer?.cancel()
                            isPause = true
                        }
                    }

                    // On destroy the dialog reference is cleared as well as dismissed, so the
                    // destroyed activity's dialog is not reused by a later call.
                    override fun onActivityDestroyed(activity: Activity) {
                        if (mActivity.get() == activity) {
                            loadingAdDialog?.get()?.dismiss()
                            loadAndShowTimer?.cancel()
                            loadingAdDialog = null
                            isPause = true
                            // The callbacks unregister themselves here, so each instance stops
                            // listening once its own activity is destroyed.
                            mActivity.get()?.application?.unregisterActivityLifecycleCallbacks(
                                activityLifeCycleCallbacks,
                            )
                        }
                    }
                },
            )
        // If the activity is already gone, get() returns null and no lifecycle callbacks are
        // registered. Pause and destroy handling then never runs for this instance.
        mActivity.get()?.application?.registerActivityLifecycleCallbacks(
            activityLifeCycleCallbacks,
        )
    }

    /**
     * Loads and shows a rewarded ad to the user.
     *
     * This method handles the complete flow of loading and displaying a rewarded ad with a loading dialog.
     *
     * @param adsKeyLow The ad key for identifying which reward ad configuration to use.
     * @param remoteConfig Whether remote configuration is enabled for this ad.
     * @param loadingTimeout The timeout in milliseconds for showing the loading dialog (default: 15000ms).
     * @param onRewardEarned Callback to be invoked when the user earns a reward.
     * @param rewardAdLoaded Callback invoked with a boolean indicating if the ad was preloaded.
     * @param rewardAdNotAvailable Callback invoked with two flags when no ad can be shown.
     * @param rewardAdShow Optional callback invoked when the ad is showing.
     * @param rewardAdImpression Optional callback invoked when an ad impression is recorded.
     * @param rewardAdClicked Optional callback invoked when the ad is clicked.
     * @param rewardAdDismissed Optional callback invoked when the ad is dismissed.
     * @param rewardAdFailedToShow Optional callback invoked when the ad fails to show.
     * @param dialogBinding Optional binding for a custom loading dialog.
     * @param dialogFullscreenEnable Whether the loading dialog should be fullscreen.
     * @param dialogTitle Optional title for the loading dialog.
     * @param onPaidEventListener Optional listener for paid events associated with the ad.
     * @return This [RewardAdUtilsLoading] instance for method chaining.
     */
    fun loadAndShowRewardAd(
        adsKeyLow: String,
        remoteConfig: Boolean,
        loadingTimeout: Long = 15000,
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
    ): RewardAdUtilsLoading {
        // Check if the current thread is the main thread; if not, return with an error
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.RewardedAd,
                "Rewarded ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            // Even on the wrong thread the instance is returned, so chained calls still compile.
            // No callback is invoked in that case.
            return this
        }

        // Everything below runs inside tryCatch, so an exception in this block does not reach the
        // caller. When that happens, none of the callbacks may fire.
        tryCatch {
            logAdCallerName()
            // A missing activity counts as WebView being disabled, and the flow ends up reporting
            // "not available".
            val webViewEnabled = mActivity.get()?.let { it.isWebViewEnabled() } ?: false
            // Check if WebView and network are available, and user is not premium before loading
            if (webViewEnabled && remoteConfig && isNetworkConnected() && !Ads.isPremiumUser()
            ) {
                // Prevent further processing if an ad is already loading
                if (AppUtils.rewardIsLoading) {
                    Logger.log(
                        Level.DEBUG,
                        Category.RewardedAd,
                        "An Ad request is already being processed"
                    )
                    // The two flags passed to rewardAdNotAvailable mean different things in this
                    // method. (false, false) means a request is already loading. (true, false)
                    // means the load failed. (false, true) means the preconditions were not met.
                    rewardAdNotAvailable.invoke(false, false)
                    return@tryCatch
                }

                // If an ad is available, show it
                if (RewardedAdsWithLoading.newRewardedAd != null) {
                    Logger.log(Level.DEBUG, Category.RewardedAd, "Ad is already available")
                    // true means the ad was already loaded before this call. The fresh-load path
                    // below reports false.
                    rewardAdLoaded.invoke(true)
                    mActivity.get()
                        ?.let {
                            it.loadingAdDialog(
                                dialogBinding,
                                dialogFullscreenEnable,
                                dialogTitle
                            )
                        }
                    loadingAdDialog?.get()?.show()
                    // This clears any show still pending on this handler from an earlier call.
                    // Repeated calls within the one-second window therefore lead to a single show
                    // attempt.
                    mHandler.removeCallbacksAndMessages(null)
                    // The ad is ready, but the loading dialog stays up for about 1000 ms before
                    // the ad is shown.
                    mHandler.postDelayed({
                        if (!isPause) {
                            // The dialog is used as a marker that the flow is still wanted. If
                            // pause or another path has dismissed it, the show is skipped.
                            if (loadingAdDialog?.get()
                                    ?.isShowing == true
                            ) {
                                loadingAdDialog?.get()?.dismiss()
                                mActivity.get()?.let {
                                    RewardedAdsWithLoading.showRewardedAd(
                                        it,
                                        onRewardEarned,
                                        rewardAdShow,
                                        rewardAdImpression,
                                        rewardAdClicked,
                                        rewardAdDismissed,
                                        rewardAdFailedToShow,
                                        rewardAdNotAvailable,
                                        onPaidEventListener,
                                    )
                                }
                            }
                        }
                    }, 1000)
                } else {
                    // Start the loading and showing timer
                    startLoadAndShowTimer(loadingTimeout) {
                        // When the timer ends, dismiss the loading dialog and try to show the ad
                        if (!isPause) {
                            // When the timeout fires, the ad is still shown if the dialog is up.
                            // showRewardedAd receives rewardAdNotAvailable and decides what to do
                            // when no ad is loaded yet.
                            if (loadingAdDialog?.get()
                                    ?.isShowing == true
                            ) {
                                loadingAdDialog?.get()?.dismiss()
                                mActivity.get()?.let {
                                    RewardedAdsWithLoading.showRewardedAd(
                                        it,
                                        onRewardEarned,
                                        rewardAdShow,
                                        rewardAdImpression,
                                        rewardAdClicked,
                                        rewardAdDismissed,
                                        rewardAdFailedToShow,
                                        rewardAdNotAvailable,
                                        onPaidEventListener,
                                    )
                                }
                            }
                        }
                    }

                    mActivity.get()?.let {
                        it.loadingAdDialog(
                            dialogBinding,
                            dialogFullscreenEnable,
                            dialogTitle
                        )
                    }
                    loadingAdDialog?.get()?.show()
                    // Load and show the ad
                    RewardedAdsWithLoading.loadRewardedAd(
                        screenName = getAdValidationScreenName(),
                        adValidationType = AdValidationType.REWARD_AD,
                        activity = mActivity.get() ?: return@tryCatch,
                        adsKeyLow = adsKeyLow,
                        adLoaded = {
                            // If no ad was loaded, return
                            if (RewardedAdsWithLoading.newRewardedAd == null) return@loadRewardedAd
                            // Cancel the loading timer
                            loadAndShowTimer?.cancel()
                            rewardAdLoaded.invoke(false)
                            if (!isPause) {
                                if (loadingAdDialog?.get()
                                        ?.isShowing == true
                                ) {
                                    loadingAdDialog?.get()?.dismiss()
                                    mActivity.get()?.let {
                                        RewardedAdsWithLoading.showRewardedAd(
                                            it,
                                            onRewardEarned,
                                            rewardAdShow,
                                            rewardAdImpression,
                                            rewardAdClicked,
                                            rewardAdDismissed,
                                            rewardAdFailedToShow,
                                            rewardAdNotAvailable,
                                            onPaidEventListener,
                                        )
                                    }
                                }
                            }
                        },
                        adFailedToLoad = {
                            loadAndShowTimer?.cancel()
                            loadingAdDialog?.get()?.dismiss()
                            rewardAdNotAvailable.invoke(true, false)
                        },
                        onPaidEventListener = onPaidEventListener,
                    )
                }
            } else {
                Logger.log(
                    Level.DEBUG,
                    Category.RewardedAd,
                    "cannot load reward ad network available:${isNetworkConnected()} premium user:${Ads.isPremiumUser()} web view enabled:$webViewEnabled"
                )
                // The ad can't be loaded in the current state
                rewardAdNotAvailable.invoke(false, true)
            }
        }
        // The same instance is returned whatever the outcome, so call chaining is possible.
        return this
    }

    /**
     * Loads and shows a reward ad without checking whether another ad request is in progress.
     *
     * If an ad is already available it is shown after the loading dialog, otherwise a new load is started.
     *
     * @param adsKeyLow The ad key for identifying which reward ad configuration to use.
     * @param remoteConfig Whether remote configuration is enabled for this ad.
     * @param loadingTimeout The timeout in milliseconds for showing the loading dialog (default: 15000ms).
     * @param onRewardEarned Callback to be invoked when the user earns a reward.
     * @param rewardAdLoaded Callback invoked with a boolean indicating if the ad was preloaded.
     * @param rewardAdNotAvailable Callback invoked with two flags when no ad can be shown.
     * @param rewardAdShow Optional callback invoked when the ad is showing.
     * @param rewardAdImpression Optional callback invoked when an ad impression is recorded.
     * @param rewardAdClicked Optional callback invoked when the ad is clicked.
     * @param rewardAdDismissed Optional callback invoked when the ad is dismissed.
     * @param rewardAdFailedToShow Optional callback invoked when the ad fails to show.
     * @param dialogBinding Optional binding for a custom loading dialog.
     * @param dialogFullscreenEnable Whether the loading dialog should be fullscreen.
     * @param dialogTitle Optional title for the loading dialog.
     * @param onPaidEventListener Optional listener for paid events associated with the ad.
     * @return This [RewardAdUtilsLoading] instance for method chaining.
     */
    fun loadAndShowRewardAdIfAlreadyInProgress(
        adsKeyLow: String,
        remoteConfig: Boolean,
        loadingTimeout: Long = 15000,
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
    ): RewardAdUtilsLoading {
        // Check if the current thread is the main thread; if not, return with an error
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.RewardedAd,
                "Rewarded ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }

        tryCatch {
            logAdCallerName()
            // Check if WebView and network are available, and user is not premium before loading
            if (mActivity.get()
                    ?.let { it.isWebViewEnabled() } == true && remoteConfig && isNetworkConnected() && !Ads.isPremiumUser()
            ) {
                // Unlike loadAndShowRewardAd, this method does not check AppUtils.rewardIsLoading.
                // It starts a new load or a show even while another request is in progress.
                if (RewardedAdsWithLoading.newRewardedAd != null) {
                    // This calls the same callbacks with the same flag meanings as
                    // loadAndShowRewardAd. One exception: the "already loading" (false, false)
                    // case does not occur here.
                    rewardAdLoaded(true)
                    mActivity.get()
                        ?.let {
                            it.loadingAdDialog(
                                dialogBinding,
                                dialogFullscreenEnable,
                                dialogTitle
                            )
                        }
                    loadingAdDialog?.get()?.show()
                    // This clears any earlier pending show on this handler before posting a new
                    // one. That keeps it to one delayed show at a time.
                    mHandler.removeCallbacksAndMessages(null)
                    mHandler.postDelayed({
                        if (!isPause) {
                            if (loadingAdDialog?.get()
                                    ?.isShowing == true
                            ) {
                                loadingAdDialog?.get()?.dismiss()
                                mActivity.get()?.let {
                                    RewardedAdsWithLoading.showRewardedAd(
                                        it,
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
                    }, 1000)
                } else {
                    // The ordering is the same as in loadAndShowRewardAd. Timer first, then
                    // dialog, then load, with adLoaded cancelling the timer so the ad is shown only
                    // once.
                    startLoadAndShowTimer(loadingTimeout) {
                        // When the timer ends, dismiss the loading dialog and try to show the ad
                        if (!isPause) {
                            if (loadingAdDialog?.get()
                                    ?.isShowing == true
                            ) {
                                loadingAdDialog?.get()?.dismiss()
                                mActivity.get()?.let {
                                    RewardedAdsWithLoading.showRewardedAd(
                                        it,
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
                    }

                    mActivity.get()?.let {
                        it.loadingAdDialog(
                            dialogBinding,
                            dialogFullscreenEnable,
                            dialogTitle
                        )
                    }
                    loadingAdDialog?.get()?.show()
                    // Load and show the ad
                    RewardedAdsWithLoading.loadRewardedAd(
                        screenName = getAdValidationScreenName(),
                        adValidationType = AdValidationType.REWARD_AD,
                        activity = mActivity.get() ?: return@tryCatch,
                        adsKeyLow = adsKeyLow,
                        adLoaded = {
                            // If no ad was loaded, return
                            if (RewardedAdsWithLoading.newRewardedAd == null) return@loadRewardedAd
                            // Cancel the loading timer
                            loadAndShowTimer?.cancel()
                            rewardAdLoaded(false)
                            if (!isPause) {
                                if (loadingAdDialog?.get()
                                        ?.isShowing == true
                                ) {
                                    loadingAdDialog?.get()?.dismiss()
                                    mActivity.get()?.let {
                                        RewardedAdsWithLoading.showRewardedAd(
                                            it,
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
                        },
                        adFailedToLoad = {
                            loadAndShowTimer?.cancel()
                            loadingAdDialog?.get()?.dismiss()
                            rewardAdNotAvailable.invoke(true, false)
                        },
                        onPaidEventListener = onPaidEventListener
                    )
                }
            } else {
                // The ad can't be loaded in the current state
                rewardAdNotAvailable.invoke(false, true)
            }
        }
        return this
    }


    /**
     * Start the loading and showing timer
     *
     * @param delay Timeout for showing the loading dialog
     * @param onTimerFinish Callback invoked when the timer ends
     */
    private fun startLoadAndShowTimer(delay: Long, onTimerFinish: () -> Unit) {
        // A new timer replaces the field, and any earlier timer is cancelled first. With the
        // default delay of 15000 ms, onFinish runs after about 15 seconds. The 1000 ms tick
        // interval has no effect because onTick is empty.
        loadAndShowTimer?.cancel()
        loadAndShowTimer = object : CountDownTimer(delay, 1000) {
            // Only the finish event is used
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                onTimerFinish()
            }
        }
        // The safe call always passes, because the field was just assigned on the line above.
        loadAndShowTimer?.start()
    }
}
