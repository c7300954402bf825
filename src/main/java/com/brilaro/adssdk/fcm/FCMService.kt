/*
 * Intercepts incoming message intents to show a custom notification in place of the default
 * Firebase one. handleIntent copies the whitelisted string extras into notificationMap, lets the
 * superclass handle the intent, and, if any known key was found and notifications may be posted,
 * hands the map to showNotification. That method builds the layout through FcmHelper and
 * NotificationUtils, posts it under a random id, and two seconds later removes the first active
 * notification whose tag contains firebaseNotificationTag. notificationMap is an instance field
 * shared across calls, so each message overwrites it.
 */
package com.brilaro.adssdk.fcm

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.tryCatch
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Keep
open class FCMService : FirebaseMessagingService() {
    /**
     * Used both as the channel id and as the channel description passed to NotificationUtils.
     */
    private val channelID = "the_it_zon"
    private val channelName = "FCM Channel"
    private val keysArray = arrayOf("title", "subTitle", "desc", "appLinkUrl", "iconUrl", "featureUrl", "notificationDesign")
    private val notificationMap =  mutableMapOf<String, String>()
    /**
     * Matched as a substring of active notification tags, not as an exact tag.
     */
    var firebaseNotificationTag = "campaign_collapse_key"
    val logTag = "removeDefaultNotification"

    public override fun handleIntent(intent: Intent?) {
        try {
            // Intents without a non-empty "from" extra skip parsing and go straight to the default
            // handling.
            val isFromIntent = intent?.getStringExtra("from").isNullOrEmpty().not()
            if (!isFromIntent) {
                super.handleIntent(intent)
                return
            }
            Logger.log(Level.DEBUG, Category.FCM, "is from intent from FCM $isFromIntent")
            val extras = intent?.extras
            // Keeps only the known keys with string values; the field is cleared first so values
            // from an earlier message do not mix into this one.
            notificationMap.clear()
            extras?.keySet()?.forEach { key ->
                if (keysArray.contains(key)) {
                    val value = extras.getString(key)
                    value?.let{ notificationMap[key] = it}
                    Logger.log(Level.DEBUG, Category.FCM, "key:$key value:$value")
                }
            }
            // Called after the extras are copied and before the custom notification is built, so
            // anything it posts comes before both the custom notification and the delayed removal.
            super.handleIntent(intent)
            Logger.log(Level.DEBUG, Category.FCM, "notification Data is empty:"+notificationMap.isEmpty())
            if(notificationMap.isNotEmpty()){
                // The callback runs synchronously, and only when the permission check returns
                // true.
                canPostNotification {
                    Logger.log(Level.DEBUG, Category.FCM, "can post notifications ")
                    showNotification(notificationMap)
                }
            }
        } catch (e: Exception) {
            Logger.log(Level.ERROR, Category.FCM, "exception parsing handle intent:" + e.message)
        }
    }

    private fun canPostNotification(callback:()->Unit){
        if(isNotificationPermissionAllowed()){
            callback()
        }else{
            Logger.log(Level.DEBUG, Category.FCM, "can't post notifications permission not allowed or notifications disabled")
        }
    }

    /**
     * On API 33 and above this checks the runtime POST_NOTIFICATIONS permission; a null result
     * from tryCatch counts as not allowed.
     */
    private fun isNotificationPermissionAllowed(): Boolean = tryCatch {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            checkNotificationPermissionBelow13()
        }
    } ?: false

    /**
     * Used below API 33, where posting needs no runtime permission, so only the app-level
     * notification setting is checked.
     */
    private fun checkNotificationPermissionBelow13(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        } else {
            true // Notifications are allowed by default below Android Oreo
        }
    }

    public override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    private fun showNotification(data: Map<String, String>) {
        tryCatch {
            val notificationModel = FcmHelper.getNotificationModel(data)
            FcmHelper.logMessage(notificationModel)
            // A model with both title and body empty is dropped silently; an empty app link also
            // drops it, while a null one does not.
            if (notificationModel.title.isNullOrEmpty() && notificationModel.body.isNullOrEmpty()) {
                return@tryCatch
            }
            if (notificationModel.appLink?.isEmpty() == true) {
                return@tryCatch
            }
            // The pair's first element is the collapsed layout and the second the expanded one; a
            // null design or feature URL is passed as an empty string.
            val collapsedAndExpandedNotification = FcmHelper.getCollapsedAndExpandedNotification(notificationModel.notificationDesign?:"", notificationModel.featureUrl?:"")
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return@tryCatch

            NotificationUtils.buildCustomNotification(
                context = this,
                notificationManager = nm,
                channelID = channelID,
                channelName = channelName,
                channelDesc = channelID,
                model = notificationModel,
                notificationExpandedLayout = collapsedAndExpandedNotification.second,
                notificationCollapsedLayout = collapsedAndExpandedNotification.first
            ) { notificationBuilder ->
                nm.notify(Random().nextInt(), notificationBuilder.build())
                Log.e(logTag, "CoroutineScope(Dispatchers.Main).launch")
                // Give the default Firebase notification time to appear before removing it
                CoroutineScope(Dispatchers.IO).launch {
                    // This runs in a scope on the IO dispatcher that is not tied to the service,
                    // so the removal can still run after handleIntent has returned.
                    delay(2000)
                    Log.e(logTag, "CoroutineScope(Dispatchers.Main).launch executed")
                    removeDefaultFirebaseNotification()
                }
            }
        }
    }

    internal fun removeDefaultFirebaseNotification(){
        try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
            val activeNotifications = notificationManager.activeNotifications ?: return
            // Only the first matching notification is cancelled, and notifications with a null tag
            // are skipped.
            val defaultNotification = activeNotifications.firstOrNull { it.tag != null && it.tag.contains(firebaseNotificationTag) }
            Log.e(logTag, "cancelling notif tag: ${defaultNotification?.tag} notif id:${defaultNotification?.id}")
            defaultNotification?.let {
                notificationManager.cancel(it.tag, it.id)
            }
        }catch (ex:Exception){
            Log.e(logTag, "exception removing notif:"+ex.message)
        }
    }
}
