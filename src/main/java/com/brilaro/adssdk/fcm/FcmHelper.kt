/*
 * Manages topic subscriptions for push messages and provides helpers for building notifications
 * from message data. Subscribing first checks the network and, on API 33 and above, notification
 * permission. A successful subscribe to the base topic is followed by a subscribe to a
 * version-code topic, and a successful unsubscribe of the base topic is followed by an unsubscribe
 * of the version-code topic. Debug builds add a debug suffix to every topic name. The other
 * helpers turn a data map into a NotificationModel, pick layouts for a design id, load images, and
 * map a store link back to a package name.
 */
package com.brilaro.adssdk.fcm

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.quametor.sdk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FcmHelper {

    /**
     * Prefix added to bare package names in getNotificationModel and removed again by
     * getLauncherIntent and isAppInstalled to recover the package name.
     */
    const val PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id="

    /**
     * Launches a new IO coroutine and returns at once. The callbacks fire only from the completion
     * listener, so neither runs when the device is offline or when an exception is swallowed
     * below.
     */
    fun unSubscribeTopic(
        topic: String, versionCode: Int, context: Context?,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Exception?) -> Unit)? = null
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (AppUtils.isNetworkAvailable(context)) {
                    // Example: the topic news becomes news.debug in a debug build and stays news
                    // in a release build.
                    val modTopic = if (AppUtils.isDebug()) {
                        "$topic.debug"
                    } else {
                        topic
                    }

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(modTopic)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // Passes the unsuffixed topic because unsubscribeVersionCode adds
                                // the debug suffix itself. The version-code topic is removed only
                                // after the base unsubscribe succeeds.
                                FcmHelper.unsubscribeVersionCode(topic, versionCode, context)
                                Logger.log(Level.DEBUG,Category.FCM,"Successfully unsubscribed from topic $modTopic")
                                onSuccess?.invoke()
                            } else {
                                Logger.log(Level.ERROR,Category.FCM,"Failed to unsubscribe from topic $modTopic", task.exception)
                                onFailure?.invoke(task.exception)
                            }
                        }
                } else {
                    Logger.log(Level.DEBUG,Category.FCM,"No internet")
                }

            } catch (_: Exception) {
                // Errors are ignored
            }

        }
    }

    /**
     * Follows the same flow as unSubscribeTopic, but subscribing also needs notification
     * permission, and the callbacks are again invoked only from the completion listener.
     */
    fun subscribeToTopic(
        topic: String, versionCode: Int, context: Context?,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Exception?) -> Unit)? = null
    ) {

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val notificationsAllowed = notificationPermission(context)
                if (AppUtils.isNetworkAvailable(context) && notificationsAllowed) {

                    val modTopic = if (AppUtils.isDebug()) {
                        "$topic.debug"
                    } else {
                        topic
                    }

                    FirebaseMessaging.getInstance().subscribeToTopic(modTopic)
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                // The version-code topic is joined only after the base subscribe
                                // succeeds. Its result is only logged, and onSuccess fires without
                                // waiting for it.
                                FcmHelper.subscribeToVersionCode(topic, versionCode)
                                Logger.log(Level.DEBUG,Category.FCM,"Successfully subscribed to topic $modTopic")
                                onSuccess?.invoke()
                            } else {
                                Logger.log(Level.ERROR,Category.FCM,"Failed to subscribe to topic $modTopic", task.exception)
                                onFailure?.invoke(task.exception)
                            }
                        }
                } else {
                    // Missing permission leads to an unsubscribe of both the base and version-code
                    // topics, and that unsubscribe needs the network too. Being offline with
                    // permission granted only logs and leaves existing subscriptions untouched.
                    if (!notificationsAllowed) {
                        FcmHelper.unSubscribeTopic(topic, versionCode, context)
                    }
                    Logger.log(Level.DEBUG,Category.FCM,"No internet or notification permission not allowed")
                }
            } catch (_: Exception) {
                // Errors are ignored
            }
        }

    }

    /**
     * Called only from the success path of subscribeToTopic, so it does no network or permission
     * check of its own.
     */
    private fun subscribeToVersionCode(topic: String, versionCode: Int) {
        // Example: topic news with versionCode 12 gives news_12_ in a release build and
        // news_12_.debug in a debug build, with the trailing underscore placed before the debug
        // suffix.
        val versionCodeTopic = if (AppUtils.isDebug()) {
            "${topic}_${versionCode}_.debug"
        } else {
            "${topic}_${versionCode}_"
        }

        FirebaseMessaging.getInstance().subscribeToTopic(versionCodeTopic)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Logger.log(Level.DEBUG,Category.FCM,"Successfully subscribed to topic $versionCodeTopic")

                } else {
                    Logger.log(Level.ERROR,Category.FCM,"Failed to subscribe to topic $versionCodeTopic", task.exception)

                }
            }
    }

    /**
     * Must build exactly the same name as subscribeToVersionCode for the unsubscribe to match.
     * Unlike the subscribe side, it checks the network first.
     */
    private fun unsubscribeVersionCode(topic: String, versionCode: Int, context: Context?) {
        val versionCodeTopic = if (AppUtils.isDebug()) {
            "${topic}_${versionCode}_.debug"
        } else {
            "${topic}_${versionCode}_"
        }

        if (AppUtils.isNetworkAvailable(context)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(versionCodeTopic)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Logger.log(Level.DEBUG,Category.FCM,"Successfully unsubscribed from topic $versionCodeTopic")

                    } else {
                        Logger.log(Level.ERROR,Category.FCM,"Failed to unsubscribe from topic $versionCodeTopic", task.exception)
                    }
                }
        } else {
            Logger.log(Level.DEBUG,Category.FCM,"No internet")
        }
    }

    /**
     * Returns true below API 33, since those versions have no runtime notification permission. On
     * API 33 and above, a null context counts as not granted.
     */
    private fun notificationPermission(context: Context?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (context == null) return false
            val notificationPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            return notificationPermission == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /**
     * Writes every field into a single multi-line INFO entry, and absent fields print as null.
     */
    internal fun logMessage(model: NotificationModel) {
        Logger.log(Level.INFO,Category.FCM, "title: ${model.title} \n" +
                "sub_title: ${model.subTitle} \n" +
                " body: ${model.body} \n" +
                " appLink: ${model.appLink} \n" +
                " iconUrl: ${model.iconUrl} \n" +
                " featureUrl: ${model.featureUrl} \n" +
                " notificationDesign: ${model.notificationDesign}")
    }

    /**
     * Returns a collapsed and expanded layout id pair for the design. Each design's expanded
     * layout has a media variant that is used only when featureUrl is non-empty.
     */
    internal fun getCollapsedAndExpandedNotification(notificationDesign: String, featureUrl: String): Pair<Int, Int> {
        val featureUrlAvailable = featureUrl.isNotEmpty()
        val expandedLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_one else R.layout.expanded_notification_no_media_design_one
        // Fallback for unknown ids, equal to the design one result. Example: design 9 with an
        // empty featureUrl gives collapsed_notification_design_one with
        // expanded_notification_no_media_design_one.
        val defaultPair = Pair(R.layout.collapsed_notification_design_one, expandedLayout)
        // Matching is exact string comparison against the values in FcmConstants, so an id such as
        // 02 or one with spaces falls through to defaultPair.
        return when (notificationDesign) {
            FcmConstants.DESIGN_ONE -> {
                val expandLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_one else R.layout.expanded_notification_no_media_design_one
                Pair(R.layout.collapsed_notification_design_one, expandLayout)
            }
            FcmConstants.DESIGN_TWO -> {
                // Example: design 2 with an empty featureUrl gives
                // collapsed_notification_design_two with
                // expanded_notification_no_media_design_two.
                val expandLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_two else R.layout.expanded_notification_no_media_design_two
                Pair(R.layout.collapsed_notification_design_two, expandLayout)
            }
            FcmConstants.DESIGN_THREE -> {
                val expandLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_three else R.layout.expanded_notification_no_media_design_three
                Pair(R.layout.collapsed_notification_design_three, expandLayout)
            }
            FcmConstants.DESIGN_FOUR -> {
                val expandLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_four else R.layout.expanded_notification_no_media_design_four
                Pair(R.layout.collapsed_notification_design_four, expandLayout)
            }
            FcmConstants.DESIGN_FIVE -> {
                val expandLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_five else R.layout.expanded_notification_no_media_design_five
                Pair(R.layout.collapsed_notification_design_five, expandLayout)
            }
            FcmConstants.DESIGN_SIX -> {
                val expandLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_six else R.layout.expanded_notification_no_media_design_three
                Pair(R.layout.collapsed_notification_design_six, expandLayout)
            }
            FcmConstants.DESIGN_SEVEN -> {
                val expandLayout = if (featureUrlAvailable) R.layout.expanded_notification_design_seven else R.layout.expanded_notification_no_media_design_one
                Pair(R.layout.collapsed_notification_design_one, expandLayout)
            }
            else -> {
                defaultPair
            }
        }
    }

    /**
     * Reads fixed keys from the message data, and any missing key leaves that field null. The body
     * comes from the desc key.
     */
    internal fun getNotificationModel(data: Map<String, String>): NotificationModel {
        val msgTitle = data["title"]
        val msgSubTitle = data["subTitle"]
        val msgBody = data["desc"]
        val appLink = data["appLinkUrl"]
        val iconUrl = data["iconUrl"]
        val featureUrl = data["featureUrl"]
        val notificationDesign = data["notificationDesign"]

        // Normalizes appLink to a full store link. A bare package such as com.example.app gets the
        // prefix, an already prefixed link is kept, and a null or empty value passes through
        // unchanged.
        val modifiedAppLink = if (!appLink.isNullOrEmpty()) {
            if (appLink.startsWith(PLAY_STORE_LINK)) {
                appLink
            } else {
                PLAY_STORE_LINK + appLink
            }
        } else {
            appLink
        }

        return NotificationModel(
            title = msgTitle,
            subTitle = msgSubTitle,
            body = msgBody,
            appLink = modifiedAppLink,
            iconUrl = iconUrl,
            featureUrl = featureUrl,
            notificationDesign = notificationDesign
        )
    }

    /**
     * Blocks the calling thread until Glide finishes the load, so callers must run it off the main
     * thread. Any failure is logged and yields null.
     */
    internal fun loadBitmapFromUrl(context: Context, url: String): Bitmap? {
        return try {
            Logger.log(Level.INFO,Category.FCM,"loading url: $url")
            Glide.with(context).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            Logger.log(Level.ERROR,Category.FCM,"error loading bitmap:" + e.message)
            null
        }
    }

    internal fun getLauncherIntent(appLink: String?, context: Context?): Intent? {
        // Only the prefix text is removed, so a bare package name passes through as is.
        val pkg = appLink?.replace(PLAY_STORE_LINK, "")
        // A null appLink returns null through the elvis return. A null context, or a package with
        // no launchable activity, also gives null.
        return context?.packageManager?.getLaunchIntentForPackage(pkg ?: return null)
    }

    /**
     * Checks installation by asking PackageManager for the package info. A null appLink gives
     * false without any lookup.
     */
    internal fun isAppInstalled(
        appLink: String?,
        context: Context
    ): Boolean {
        return try {
            if (appLink != null) {
                val pkg = appLink.replace(PLAY_STORE_LINK, "")
                Logger.log(Level.INFO,Category.FCM,"extracted pkg: $pkg")
                // The lookup throws when the package is not installed, and the catch below turns
                // that into false.
                context.packageManager.getPackageInfo(pkg, 0)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
}
