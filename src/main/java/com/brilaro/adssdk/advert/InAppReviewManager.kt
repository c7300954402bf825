/*
 * Shows the Google Play in-app review flow only when no ad, update prompt or dialog is on screen
 * and the device is online. The init block reads a stored flag on IO and creates the review
 * manager on Main only if no review was submitted before. askForReview requests review info,
 * handleReviewRequest launches the flow once that request succeeds, and handleReviewFlow tracks
 * the visible flow and records a submission. If askForReview runs before the init coroutine has
 * set the manager, nothing is requested.
 */
package com.brilaro.adssdk.advert

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.open_app_ad.isOpenAdDialogShowing
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.brilaro.adssdk.utils.reviewRequestedOnce
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InAppReviewManager(
    private val activity: Activity,
    val ratingDialogShow: () -> Unit,
) {

    /**
     * Stays null while the init coroutine is pending, when a review was already submitted, or
     * after a submission in this instance; every use goes through a safe call, so null means no
     * request.
     */
    private var appReviewManager: ReviewManager? = null

    companion object {
        /**
         * True from the moment the flow is launched until that flow completes, whatever its
         * outcome.
         */
        internal var inAppRatingShowing: Boolean = false
    }

    init {
        // The preference is read off the main thread, while the field is assigned on Main; any
        // exception is swallowed, so the manager stays null.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val reviewAskedOnce = MyPrefHelper.getInstance(activity)?.isReviewAsked() ?: false
                withContext(Dispatchers.Main) {
                    appReviewManager =
                        if (reviewAskedOnce) null else ReviewManagerFactory.create(activity)
                }
            } catch (ignore: Exception) {
            }
        }
    }

    private fun isAnyAdShowing(): Boolean {
        val isAnyAdShowing =
            AppUtils.isShowingInterAd
                    || AppUtils.isShowingRewardedAd
                    || AppUtils.isShowingOpenAppAd
                    || InAppUpdateManager.inAppUpdateShowing
                    || AppUtils.isShowingAnyDialog
        // Once handleReviewRequest has set reviewRequestedOnce, this returns true and later
        // askForReview calls stop at the gate.
        return isOpenAdDialogShowing || isAnyAdShowing || reviewRequestedOnce //if any ad is showing. if in app update is showing. if review requested already.
    }

    fun askForReview() {
        val isAnyAdShowing: Boolean = isAnyAdShowing()
        if (isAnyAdShowing || !isNetworkConnected()) {
            Logger.log(
                Level.DEBUG,
                Category.IAR,
                "Can't show in App Review dialog -> Ad showing:$isAnyAdShowing" +
                        "open ad loading dialog showing:${isOpenAdDialogShowing} " +
                        "review requested already:$reviewRequestedOnce no internet:${!isNetworkConnected()} "
            )
            return
        }

        // A null manager yields a null task, so handleReviewRequest only sends its analytics event
        // and attaches no listener.
        val reviewRequest: Task<ReviewInfo>? = appReviewManager?.requestReviewFlow()
        handleReviewRequest(reviewRequest)
        Logger.log(Level.DEBUG, Category.IAR, "Requesting in app review")
    }

    private fun handleReviewRequest(reviewRequest: Task<ReviewInfo>?) {
        firebaseAnalytics("IAR_requested", "IAR_requested")

        reviewRequest?.addOnCompleteListener { requestReviewTask ->
            try {
                if (requestReviewTask.isSuccessful) {
                    firebaseAnalytics("IAR_request_successful", "IAR_request_successful")

                    Logger.log(Level.DEBUG, Category.IAR, "Request Review Success")

                    // The request completes asynchronously, so the activity state and on-screen
                    // items are checked again before launching.
                    if (activity.isFinishing || activity.isDestroyed || isAnyAdShowing())
                        return@addOnCompleteListener

                    // Set before launching, so any askForReview call arriving meanwhile is
                    // refused.
                    reviewRequestedOnce = true
                    val reviewFlow =
                        appReviewManager?.launchReviewFlow(activity, requestReviewTask.result)
                    // Invoked whenever a launch was attempted, even if launchReviewFlow returned
                    // null because the manager was cleared.
                    ratingDialogShow()
                    handleReviewFlow(reviewFlow)
                } else {
                    logRequestFailError(requestReviewTask)
                }
            } catch (ex: Exception) {
                Logger.log(
                    Level.ERROR,
                    Category.IAR,
                    "Exception requesting review:" + ex.message,
                    ex
                )
                firebaseAnalytics("IAR_exception_0_", "IAR_exception_0_")
            }
        }
    }

    private fun handleReviewFlow(reviewFlow: Task<Void>?) {
        reviewFlow?.also { flow ->
            inAppRatingShowing = true
            // The flag is cleared on every completion; a failure that is not a cancellation is
            // neither logged nor counted.
            flow.addOnCompleteListener { task ->
                inAppRatingShowing = false
                if (task.isSuccessful) {
                    Logger.log(Level.DEBUG, Category.IAR, "User submitted review")
                    CoroutineScope(Dispatchers.IO).launch {
                        // Persisting this makes the next InAppReviewManager leave its manager
                        // null.
                        MyPrefHelper.getInstance(activity)?.setReviewAsked(true)
                    }
                    firebaseAnalytics("IAR_submit_successful_by_user", "IAR_submit_successful_by_user")
                    appReviewManager = null
                } else if (task.isCanceled) {
                    Logger.log(Level.DEBUG, Category.IAR, "User cancelled review flow")
                    firebaseAnalytics("IAR_flow_cancelled_by_user", "IAR_flow_cancelled_by_user")
                }
            }
        }
    }

    /**
     * also returns the non-null exception, so the elvis branch runs only when the exception is
     * absent or is not a ReviewException; both branches log the same text.
     */
    private fun logRequestFailError(requestReviewTask: Task<ReviewInfo>) {
        (requestReviewTask.exception as? ReviewException)?.also { exception ->
            Logger.log(
                Level.ERROR,
                Category.IAR,
                "Error requesting review:" + exception.message,
                exception
            )
        }
            ?: Logger.log(
                Level.ERROR,
                Category.IAR,
                "Error requesting review:" + requestReviewTask.exception?.message,
                requestReviewTask.exception
            )
        // Sent for every failed request, whichever branch logged it.
        firebaseAnalytics("error_requesting_review", "error_requesting_review")
    }
}
