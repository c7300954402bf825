/*
 * Shows a custom push notification built from the string values in this worker's input data, then
 * clears a duplicate notification. doWork builds a model via getNotificationModel and FcmHelper,
 * and skips messages that are empty or have an empty link. It then asks FcmHelper for the
 * collapsed and expanded layouts and suspends until NotificationUtils hands back a builder through
 * its callback. After posting, it waits two seconds and cancels the first active notification
 * whose tag contains the campaign collapse key.
 */
package com.brilaro.adssdk.fcm

import android.app.NotificationManager
import android.content.Context
import android.service.notification.StatusBarNotification
import androidx.annotation.Keep
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import java.util.Random

@Keep
class FcmNotificationWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * Whoever enqueues this worker must store strings under these KEY_ names; a missing key or a
     * value of another type reads as null and is dropped.
     */
    companion object {
        const val KEY_TITLE = "title"
        const val KEY_SUB_TITLE = "subTitle"
        const val KEY_BODY = "body"
        const val KEY_APP_LINK = "appLink"
        const val KEY_ICON_URL = "iconUrl"
        const val KEY_FEATURE_URL = "featureUrl"
        const val KEY_NOTIFICATION_DESIGN = "notificationDesign"

        // Constants
        private const val CHANNEL_ID = "the_it_zon"
        private const val CHANNEL_NAME = "FCM Channel"
        /**
         * Matched as a substring of the tag, so a tag such as "x_campaign_collapse_key_1" also
         * counts.
         */
        private const val FIREBASE_NOTIFICATION_TAG = "campaign_collapse_key"
        /**
         * The cleanup delay suspends the worker, so success is reported only after these two
         * seconds have passed.
         */
        private const val DEFAULT_NOTIFICATION_REMOVE_DELAY_MS = 2000L
    }

    override suspend fun doWork(): Result {
        try {
            // Get notification model
            val notificationModel = getNotificationModel()

            // Log notification details
            FcmHelper.logMessage(notificationModel)

            // Check if notification should be shown
            if ((notificationModel.title.isNullOrEmpty() && notificationModel.body.isNullOrEmpty()) ||
                (notificationModel.appLink?.isEmpty() == true)
            ) {
                // Skipped messages still count as success. For example, a null title with body ""
                // is skipped, and so is a title with appLink "", while a null appLink does not
                // block the notification.
                return Result.success()
            }

            // Get notification manager
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    // Without the system service there is nothing to post to, so the work ends as
                    // a success rather than a failure.
                    as? NotificationManager
                    ?: return Result.success()

            // Determine notification layout
            val (collapsedLayout, expandedLayout) = FcmHelper.getCollapsedAndExpandedNotification(
                notificationModel.notificationDesign ?: "",
                notificationModel.featureUrl ?: ""
            )

            // Build and show notification; the builder arrives through the callback once the
            // images are loaded.
            val builder = suspendCoroutine { continuation ->
                NotificationUtils.buildCustomNotification(
                    applicationContext,
                    notificationManager,
                    channelID = CHANNEL_ID,
                    channelName = CHANNEL_NAME,
                    channelDesc = CHANNEL_ID,
                    model = notificationModel,
                    notificationExpandedLayout = expandedLayout,
                    notificationCollapsedLayout = collapsedLayout
                ) { continuation.resume(it) }
            }

            // Create and show notification
            val notification = builder?.build() ?: return Result.success()
            // Each run uses a random id, so a new message does not replace an earlier one posted
            // by this worker.
            notificationManager.notify(
                Random().nextInt(),
                notification
            )

            // Handle default Firebase notification cleanup
            removeDefaultFirebaseNotification(notificationManager)


        } catch (e: Exception) {
            // Exceptions from building the model or layouts, or from posting, land here; failure
            // tells WorkManager not to retry this work.
            Logger.log(Level.ERROR, Category.FCM, "exception showing fcm notification:${e.message}")
            return Result.failure()
        }

        // Reached after cleanup; errors during cleanup are logged there and never change this
        // result.
        return Result.success()
    }

    private fun getNotificationModel(): NotificationModel {
        // Renames the body key to "desc" and the app link key to "appLinkUrl" for FcmHelper, then
        // drops null entries so absent keys are missing rather than null. For example, input with
        // only title and body set gives a map with just title and desc.
        val notificationData = mapOf(
            KEY_TITLE to inputData.getString(KEY_TITLE),
            KEY_SUB_TITLE to inputData.getString(KEY_SUB_TITLE),
            "desc" to inputData.getString(KEY_BODY),
            "appLinkUrl" to inputData.getString(KEY_APP_LINK),
            KEY_ICON_URL to inputData.getString(KEY_ICON_URL),
            KEY_FEATURE_URL to inputData.getString(KEY_FEATURE_URL),
            KEY_NOTIFICATION_DESIGN to inputData.getString(KEY_NOTIFICATION_DESIGN)
        )
            .mapNotNull { (key, value) -> value?.let { key to it } }
            .toMap()

        return FcmHelper.getNotificationModel(notificationData)
    }

    private suspend fun removeDefaultFirebaseNotification(notificationManager: NotificationManager) {
        // Wait before looking up the default notification to cancel
        delay(DEFAULT_NOTIFICATION_REMOVE_DELAY_MS)

        try {
            // Only the first match is cancelled; a null tag never matches, and a null list leaves
            // nothing to cancel.
            val firebaseNotification = notificationManager.activeNotifications
                ?.firstOrNull { statusBarNotification ->
                    isFirebaseDefaultNotification(statusBarNotification)
                }

            // Logs even when nothing matched, in which case both values print as null.
            Logger.log(
                Level.DEBUG,
                Category.FCM,
                "cancelling default notif tag: ${firebaseNotification?.tag} notif id:${firebaseNotification?.id}"
            )

            firebaseNotification?.let { notification ->
                notificationManager.cancel(
                    notification.tag,
                    notification.id
                )
            }
        } catch (ex: Exception) {
            // Swallowed so that a cleanup failure does not turn an already posted notification
            // into a failed run.
            Logger.log(Level.ERROR, Category.FCM, "exception removing default notif:${ex.message}")
        }
    }

    private fun isFirebaseDefaultNotification(statusBarNotification: StatusBarNotification): Boolean {
        // A notification counts as Firebase's default one when its tag contains the collapse key
        return statusBarNotification.tag?.contains(FIREBASE_NOTIFICATION_TAG) ?: false
    }
}
