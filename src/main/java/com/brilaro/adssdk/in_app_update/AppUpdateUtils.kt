/*
 * Loads the in-app update and app transfer settings from remote config and builds the update
 * dialogs. fetchAppRemotes parses the JSON under "ad_sdk_json_1" with Gson into AllConfigModel. It
 * then copies its update and transfer sections into shared values, putting defaults in place of
 * missing fields. These values change only when the onSuccess callback runs and parsing succeeds.
 * getAppUpdateDialog, dialogDefaultSettings and isDarkMode choose and style the dialog built from
 * an UpdateModel.
 */
package com.brilaro.adssdk.in_app_update

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Build
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogCustom
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogEight
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogFive
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogFour
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogOne
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogSeven
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogSix
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogThree
import com.brilaro.adssdk.in_app_update.dialogs.InAppUpdateDialogTwo
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.remote_config.RemoteConfiguration
import java.lang.ref.WeakReference

object AppUpdateUtils {

    fun fetchAppRemotes(activity: WeakReference<FragmentActivity>){
        try {
            // A cleared weak reference ends the fetch quietly, without touching remote config or
            // the shared values.
            val hostActivity = activity.get() ?: return
            RemoteConfiguration(hostActivity).initializeSDKConfig(
                jsonKey = "ad_sdk_json_1",
                onSuccess = { json ->
                    try {
                        // Gson returns null for empty input, so ?.let skips every assignment.
                        // Malformed JSON throws instead and is logged by the catch below.
                        Gson().fromJson(json, AllConfigModel::class.java)?.let {
                            allConfigModel = it
                            appUpdateModel = allConfigModel?.updateModel
                            appTransferModel = allConfigModel?.transferModel
                            // Each line falls back when its section or field is absent. For
                            // example, a JSON with no update section yields flexible true and
                            // design 0.
                            val_in_app_update_flexible = appUpdateModel?.val_in_app_update_flexible ?: true
                            val_in_app_update_dialog_design = appUpdateModel?.val_in_app_update_dialog_design ?: 0
                            val_show_notification_app_already_installed = appUpdateModel?.val_show_notification_app_already_installed ?: false
                            is_show_app_transfer_alert = appTransferModel?.is_show_app_transfer_alert ?: false
                            updated_version_app_url = appTransferModel?.updated_version_app_url ?: ""
                            app_transfer_flexible = appTransferModel?.app_transfer_flexible ?: 0
                            app_transfer_dialog_design = appTransferModel?.app_transfer_dialog_design ?: 1
                            // The raw JSON is logged only after it has parsed.
                            Logger.log(Level.DEBUG,Category.General, json)
                        }
                    } catch (e: Exception) {
                        Logger.log(Level.ERROR,Category.General, "error fetching app remotes:${e.message}")
                    }
                },
                onFailure = {
                }
            )
        } catch (_: Exception) {
        }
    }



    /**
     * The transparent background lets the layout's own shape show, and the window spans the full
     * width with its height wrapping the content. If the dialog has no window, only cancelability
     * is applied.
     */
    fun dialogDefaultSettings(dialog: Dialog, cancelable: Boolean){
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.setCancelable(cancelable)
    }

    /**
     * The callback runs at once, before return, and gets false when the activity or its
     * configuration is null.
     */
    fun isDarkMode(activity: Activity?, callback : (Boolean) -> Unit){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            callback(activity?.resources?.configuration?.isNightModeActive?:false)
        } else {
            // Before API 30, the night bits are masked out of uiMode and compared with
            // UI_MODE_NIGHT_YES. A null chain compares unequal and gives false.
            callback(activity?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
        }
    }

    fun getAppUpdateDialog(design: Int, model: UpdateModel, activity: Activity,customLayout : Int = -1): Dialog {
        // Any layout other than -1 takes precedence over the design number.
        if (customLayout != -1){
            Logger.log(Level.DEBUG,Category.IAU, "using app level custom update dialog layout")
            return InAppUpdateDialogCustom(activity = activity, customLayout = customLayout, model = model)
        }
        // Designs 1 to 8 map to their own dialogs. Anything else, such as the default 0 from
        // fetchAppRemotes, falls back to InAppUpdateDialogOne.
        return when (design) {
            1 -> InAppUpdateDialogOne(activity = activity, model = model)
            2 -> InAppUpdateDialogTwo(activity = activity, model = model)
            3 -> InAppUpdateDialogThree(activity = activity, model = model)
            4 -> InAppUpdateDialogFour(activity = activity, model = model)
            5 -> InAppUpdateDialogFive(activity = activity, model = model)
            6 -> InAppUpdateDialogSix(activity = activity, model = model)
            7 -> InAppUpdateDialogSeven(activity = activity, model = model)
            8 -> InAppUpdateDialogEight(activity = activity, model = model)
            else -> InAppUpdateDialogOne(activity = activity, model = model)
        }
    }

}
