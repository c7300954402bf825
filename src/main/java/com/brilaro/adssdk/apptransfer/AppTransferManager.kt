package com.brilaro.adssdk.apptransfer

import android.app.Activity
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.fcm.FcmHelper
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.brilaro.adssdk.in_app_update.app_transfer_dialog_design
import com.brilaro.adssdk.in_app_update.app_transfer_flexible
import com.brilaro.adssdk.in_app_update.updated_version_app_url
import com.brilaro.adssdk.logger.Category.IAU
import com.brilaro.adssdk.logger.Level.DEBUG
import com.brilaro.adssdk.logger.Level.ERROR
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.open_app_ad.OpenAppAdState
import com.brilaro.adssdk.utils.browse
import com.quametor.sdk.R

private val packageNameRegex = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")

/**
 * A Play Store details link: the store prefix followed by a package name, other query parameters
 * after '&' allowed.
 */
fun isValidPlayStoreUrl(url: String): Boolean =
    url.startsWith(FcmHelper.PLAY_STORE_LINK) &&
            url.removePrefix(FcmHelper.PLAY_STORE_LINK).substringBefore('&').matches(packageNameRegex)

/**
 * Tells the user the app has moved to a new Play Store listing (updated_version_app_url), in the
 * update dialog design app_transfer_dialog_design. Its update button opens the new listing; the
 * dialog can be dismissed only when app_transfer_flexible is non-zero.
 */
class AppTransferManager private constructor(private val activity: Activity) {

    companion object {
        /**
         * A new manager per call, so no activity is held past its dialog.
         */
        fun getInstance(activity: Activity) = AppTransferManager(activity)
    }

    fun showAppTransferDialog() {
        if (activity.isFinishing || activity.isDestroyed)
            return Logger.log(ERROR, IAU, "can't show app transfer dialog activity finishing or destroyed")
        val model = UpdateModel(
            appIcon = activity.applicationInfo.icon,
            title = activity.getString(R.string.app_transfer_title),
            body = activity.getString(R.string.app_transfer_body),
            cancelable = app_transfer_flexible != 0L
        ) {
            Logger.log(DEBUG, IAU, "App transfer install:$it")
            firebaseAnalytics("app_transfer_dialog_install_$it", "app_transfer_dialog_install_$it")
            if (it) activity.browse(updated_version_app_url)
        }
        AppUpdateUtils.getAppUpdateDialog(app_transfer_dialog_design.toInt(), model, activity).apply {
            // As with the update dialog, app open ads stay off while this dialog is visible.
            setOnShowListener { OpenAppAdState().disabled("AppTransferDialog") }
            setOnDismissListener { OpenAppAdState().enabled("AppTransferDialog") }
        }.show()
    }
}
