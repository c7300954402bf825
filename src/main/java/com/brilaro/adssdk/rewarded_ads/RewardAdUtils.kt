package com.brilaro.adssdk.rewarded_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.isMainThread
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.loadingAdDialog
import com.brilaro.adssdk.utils.registerNetworkObserver
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("unused")
class RewardAdUtils(activity: Activity, val screenName: String) {
    /**
     * Held weakly so this helper does not keep the activity alive; every use must handle get()
     * returning null after the activity is collected.
     */
    val mActivity = WeakReference(activity)
    private var showLoading = false
    internal var isPause = false
    /**
     * Milliseconds the loading dialog stays up before the ad is shown, used only when showLoading
     * is true.
     */
    private var delay = 2000L
    private var dialogBinding: ConstraintLayout? = null
    private var dialogFullscreenEnable: Boolean = false
    private var dialogTitle: String? = null

    init {
        val applicationContext: Context = activity.applicationContext
        // Uses the application context so the network observer does not hold on to the activity.
        applicationContext.registerNetworkObserver()
        activityLifecycleObserver()
    }

    private fun getAdValidationScreenName(): String {
        Logger.log(Level.INFO, Category.RewardedAd, "Ad validation screen Name $screenName")
        return screenName
    }

    /**
     * Configures whether a loading dialog is displayed before the rewarded ad is shown, with customizable options.
     *
     * @param loading If `true`, a loading dialog will be shown before the ad.
     * @param delay The delay in milliseconds before the ad is shown; defaults to the current delay (initially `2000L`).
     * @param dialogBinding An optional `ConstraintLayout` to apply custom view binding for the dialog layout; defaults to `null`.
     * @param dialogFullscreenEnable If `true`, makes the dialog fullscreen; defaults to `false`.
     * @param dialogTitle A title for the dialog to be displayed; defaults to `null`.
     * @return The current `RewardAdUtils` instance for method chaining.
     */
    fun setShowLoading(
        loading: Boolean,
        delay: Long = this.delay,
        dialogBinding: ConstraintLayout? = null,
        dialogFullscreenEnable: Boolean = false,
        dialogTitle: String? = null
    ): RewardAdUtils {
        this.showLoading = loading
        // Omitting delay keeps the current value, but the dialog options reset to their defaults
        // on every call.
        this.delay = delay
        this.dialogBinding = dialogBinding
        this.dialogFullscreenEnable = dialogFullscreenEnable
        this.dialogTitle = dialogTitle
        return this
    }

    /**
     * Loads a rewarded ad using the given ad key when remote config is enabled.
     *
     * This function verifies that the ad request is running on the main thread and initiates ad loading through the
     * `Ads().rewardedAd().loadRewardedAd` method. It also supports an optional `loadingCallback` for handling
     * loading success or failure messages.
     *
     * @param adsKeyLow The ad key for loading the rewarded ad.
     * @param remoteConfig If `true`, the ad is loaded; otherwise loading is skipped and the callback reports failure.
     * @param loadingCallback An optional callback to handle ad loading results with a success indicator and message.
     * @param onPaidEventListener An optional listener for tracking paid ad events.
     * @return The `RewardAdUtils` instance for method chaining.
     */
    fun loadRewardAd(
        adsKeyLow: String,
        remoteConfig: Boolean,
        loadingCallback: ((isLoaded: Boolean, msg: String) -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ): RewardAdUtils {
        // Only a log records a call from another thread; the callback is not invoked, so the
        // caller gets no result.
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.RewardedAd,
                "Rewarded ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return this
        }
        if (remoteConfig) {
            // The screen name and validation type are passed along so the ad module can check this
            // request; the result goes on to loadingCallback unchanged.
            Ads().rewardedAd().loadRewardedAd(getAdValidationScreenName(),
                AdValidationType.REWARD_AD,
                mActivity,
                adsKeyLow,
                onPaidEventListener,
                { isLoaded, msg -> loadingCallback?.invoke(isLoaded, msg) })
        } else {
            Logger.log(Level.DEBUG, Category.RewardedAd, "can't load reward ad remote disabled")
            // With remote config off, loading is skipped and the callback reports failure at once,
            // so callers can still move on.
            loadingCallback?.invoke(false, "remote config not enabled")
        }
        return this
    }

    fun showRewardAd(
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
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.RewardedAd,
                "Rewarded ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:$screenName"
            )
            return
        }
        // A collected activity counts as WebView disabled, which falls through to
        // rewardAdNotAvailable.
        val webViewEnabled = mActivity.get()?.let { it.isWebViewEnabled() } ?: false
        // Premium users, no network or no WebView all take the not-available path, and no ad or
        // dialog is shown.
        if (webViewEnabled && isNetworkConnected() && !Ads.isPremiumUser()) {
            if (showLoading) {
                mActivity.get()?.let { it.loadingAdDialog(dialogBinding, dialogFullscreenEnable, dialogTitle) }
                // The dialog is shown before the delay starts; the delayed check relies on it
                // still being up.
                loadingAdDialog?.get()?.show()
                // Show the ad after the delay, only if the dialog is still up and the activity is not paused
                CoroutineScope(Dispatchers.IO).launch {
                    delay(delay)
                    withContext(Dispatchers.Main) {
                        // The delay runs off the main thread, so by now the user may have left or
                        // the dialog may have been dismissed; the pause flag and the dialog still
                        // showing are both required, so a dialog closed in onActivityPaused or
                        // onActivityDestroyed cancels the show.
                        if (!isPause && loadingAdDialog?.get()?.isShowing == true) {
                            loadingAdDialog?.get()?.dismiss()
                            mActivity.get()?.let {
                                // Capping and every callback are handed to RewardedAds, which
                                // decides whether an ad is actually shown.
                                RewardedAds.showRewardedAd(
                                    it,
                                    onRewardEarned,
                                    adShowCapping,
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
            } else {
                mActivity.get()?.let {
                    RewardedAds.showRewardedAd(
                        it,
                        onRewardEarned,
                        adShowCapping,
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
        } else {
            // The only callback fired when the preconditions fail, so callers should continue
            // their flow from it.
            rewardAdNotAvailable?.invoke()
        }
    }


    private fun activityLifecycleObserver() {
        // Registered once per instance and unregistered when that instance's activity is
        // destroyed.
        mActivity.get()?.application?.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // The callback is registered on the whole application, so every activity's events
                // arrive here; only the one this instance was built with may change isPause.
                if (mActivity.get() == activity) {
                    isPause = false
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (mActivity.get() == activity) {
                    // Dismissing here is what cancels a pending delayed show, because the check
                    // after the delay requires the dialog to still be showing.
                    loadingAdDialog?.get()?.dismiss()
                    isPause = true
                }
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                if (mActivity.get() == activity) {
                    loadingAdDialog?.get()?.dismiss()
                    // Clearing the shared dialog reference after destroy keeps the destroyed
                    // activity from being held through the dialog.
                    loadingAdDialog = null
                    isPause = true
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        })
    }

}
