/*
 * Decides whether to offer a Play in-app update for one host activity, and then how to offer it.
 * Construction registers a network observer and reads the ask-again preference off the main
 * thread. checkUpdate then passes a series of gates before it fetches update info from the Play
 * update manager. When an update is found, askForUpdateIfAvailable either starts Google's flow at
 * once or shows a custom dialog whose accept answer starts the same flow. The weak activity
 * reference, the fetched updateInfo, the single dialog and the process-wide inAppUpdateShowing
 * flag are shared by these steps, and a lifecycle callback dismisses the dialog and unregisters
 * listeners when the host activity is destroyed.
 */
package com.brilaro.adssdk.advert

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import androidx.annotation.LayoutRes
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.brilaro.adssdk.apptransfer.AppTransferManager
import com.brilaro.adssdk.apptransfer.isValidPlayStoreUrl
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.brilaro.adssdk.in_app_update.is_show_app_transfer_alert
import com.brilaro.adssdk.in_app_update.updated_version_app_url
import com.brilaro.adssdk.in_app_update.val_in_app_update_flexible
import com.brilaro.adssdk.in_app_update.val_in_app_update_dialog_design
import com.brilaro.adssdk.logger.Category.IAU
import com.brilaro.adssdk.logger.Level.DEBUG
import com.brilaro.adssdk.logger.Level.ERROR
import com.brilaro.adssdk.logger.Level.INFO
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.open_app_ad.CustomUpdateLayout
import com.brilaro.adssdk.open_app_ad.OpenAppAdState
import com.brilaro.adssdk.utils.APP_UPDATE_DIALOG
import com.brilaro.adssdk.utils.askedForUpdateInThisSession
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.tryCatch
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycle
import com.brilaro.adssdk.utils.helpers.ActivityLifeCycleCallbacks
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * appIcon, title and desc are used only to build the custom dialog's UpdateModel; Google's own
 * update flow does not use them.
 */
class InAppUpdateManager(
    mActivity: Activity?,
    private val appIcon: Int,
    private val title: String,
    private val desc: String
) {

    /**
     * Held weakly so this manager does not keep a finished activity alive; every use calls get()
     * again and handles null.
     */
    val activity = WeakReference(mActivity)

    internal var appUpdateManager: AppUpdateManager? = null
    /**
     * Stored only once an update is found, so the custom dialog's accept callback can start the
     * flow later; startForInAppUpdate returns early while it is null.
     */
    private var updateInfo: AppUpdateInfo? = null
    /**
     * At most one dialog is kept; before a new one is built, a dialog that is still showing is
     * dismissed.
     */
    private var mAppUpdateDialog: Dialog? = null

    /**
     * -1 means no app layout was set, and hasCustomLayout tests for it; the value is passed to
     * AppUpdateUtils.getAppUpdateDialog unchanged.
     */
    private var customLayout = -1

    // Declared before init, so the preference read that init starts cannot be overwritten by it.
    internal var canAskForUpdate = false

    companion object {
        /**
         * Shared by all instances. It becomes true just before startUpdateFlow and false again on
         * the flow's result, on its failure, or on any install state update.
         */
        internal var inAppUpdateShowing=false
    }

    /*setup network observer initially*/
    init {
        activity.get()?.applicationContext?.apply {
            registerNetworkObserver()
        }
        // Preferences are read off the main thread, and the Play update manager and its listeners
        // are then set up on Main when an update may be asked for. Until this finishes, canAskForUpdate stays false, so an early
        // checkUpdate() call returns as if the user had chosen never to be asked.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                canAskForUpdate = activity.get()?.let {
                    // The comparison with true turns a null helper or a false answer into false.
                    MyPrefHelper.getInstance(it)?.canAskAppUpdate() == true
                } ?: false
                withContext(Dispatchers.Main) {
                    checkAndRegisterUpdate()
                }
            } catch (e: Exception) {
                // After an exception, canAskForUpdate stays false and checkAndRegisterUpdate is
                // never called, so checkUpdate stops at the preference gate.
                Logger.log(ERROR, IAU, "error initialize:${e.message}")
            }
        }
    }

    /*use an app provided layout for the custom update dialog*/
    @CustomUpdateLayout
    fun setCustomLayout(@LayoutRes layout: Int): InAppUpdateManager {
        // Returns this for chaining. It must be called before an update is found, because
        // initCustomUpdateDialog reads customLayout when it builds the dialog.
        this.customLayout = layout
        Logger.log(INFO, IAU, "custom app update layout set by app")
        return this
    }

    private fun hasCustomLayout() = customLayout != -1

    /*start check for update by start*/
    fun checkUpdate() {
        // Each return above the session flag leaves that flag unset, so a later call can try
        // again, for example once an ad has closed.
        if (!isNetworkConnected()) {
            Logger.log(DEBUG, IAU, "Network not available can't show in App Update dialog")
            return
        }
        if (askedForUpdateInThisSession) {
            Logger.log(
                DEBUG, IAU, "already asked for update no need to ask twice in this session"
            )
            return
        }
        if (AppUtils.isShowingInterAd || AppUtils.isShowingRewardedAd || AppUtils.isShowingOpenAppAd || InAppReviewManager.inAppRatingShowing || AppUtils.isShowingAnyDialog) {
            Logger.log(DEBUG, IAU, "Ad is showing can't show in App Update dialog")
            return
        }
        // Set before the transfer and preference gates, so those outcomes also use up the one ask
        // this session allows.
        askedForUpdateInThisSession = true /*no need to ask another time in this session*/
        // A valid transfer alert takes precedence over the update prompt and ends the check.
        if (is_show_app_transfer_alert && isValidPlayStoreUrl(updated_version_app_url)) {
            firebaseAnalytics("app_transfer_dialog_show", "app_transfer_dialog_show")
            activity.get()?.let { AppTransferManager.getInstance(it).showAppTransferDialog() }
            return
        }
        if (!canAskForUpdate) {
            firebaseAnalytics("cannot_ask_update_user_select_never_ask", "cannot_ask_update_user_select_never_ask")
            Logger.log(DEBUG, IAU, "Can't ask for update user selected never ask again")
            return
        }
        // If appUpdateManager is still null, the task is null, every listener attach below is
        // skipped, and only the log records the fact.
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        Logger.log(DEBUG, IAU, "Update info available:${appUpdateInfoTask != null}")
        attachAppUpdateListeners(appUpdateInfoTask)
    }

    private fun attachAppUpdateListeners(appUpdateInfoTask: Task<AppUpdateInfo>?) {
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            Logger.log(DEBUG, IAU, "Update info fetched successfully")
            firebaseAnalytics("IAU_info_fetch_success", "IAU_info_fetch_success")
            askForUpdateIfAvailable(appUpdateInfo)
        }
        appUpdateInfoTask?.addOnCanceledListener {
            Logger.log(DEBUG, IAU, "Update info fetch cancelled")
            firebaseAnalytics("IAU_info_fetch_cancelled", "IAU_info_fetch_cancelled")
        }
        appUpdateInfoTask?.addOnFailureListener { exception ->
            Logger.log(ERROR, IAU, "Exception getting Update info:${exception.message}")
            firebaseAnalytics("IAU_info_fetch_fail", "IAU_info_fetch_fail")
        }
    }

    private fun askForUpdateIfAvailable(appUpdateInfo: AppUpdateInfo) {
        // The remote flag picks one type, which is then used for the allowed check, the dialog's
        // cancelability and startUpdateFlow.
        val updateType = if (val_in_app_update_flexible) {
            AppUpdateType.FLEXIBLE
        } else AppUpdateType.IMMEDIATE
        // An update that exists but does not allow the chosen type is reported as no update; for
        // example, flexible is chosen but only immediate is allowed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            appUpdateInfo.isUpdateTypeAllowed(updateType)
        ) {
            // Logger.log returns Unit here, so this line leaves the method after logging.
            activity.get()
                ?: return Logger.log(ERROR, IAU, "Provided Activity is null")
            if (activity.get()?.isFinishing == true ||
                activity.get()?.isDestroyed == true
            ) return Logger.log(ERROR, IAU, "Provided Activity is finishing or destroyed")
            updateInfo = appUpdateInfo
            Logger.log(DEBUG, IAU, "Update available")
            // A design value of 0 starts Google's flow directly. Any other value builds a custom
            // dialog, and when an app layout is set the log notes that the remote design is
            // overridden.
            if (val_in_app_update_dialog_design == 0L) {
                firebaseAnalytics("IAU_show_google_dialog", "IAU_show_google_dialog")
                Logger.log(DEBUG, IAU, "remote default show google app update dialog")
                startForInAppUpdate(updateInfo, updateType)
            } else {
                Logger.log(
                    DEBUG, IAU,
                    if (hasCustomLayout()) "app level custom update dialog layout will be used (remote design $val_in_app_update_dialog_design ignored)"
                    else "remote: show custom app update dialog design->${val_in_app_update_dialog_design}"
                )
                if (mAppUpdateDialog?.isShowing == true) {
                    mAppUpdateDialog?.dismiss()
                }
                val eventName = if (hasCustomLayout()) "IAU_show_app_custom_dialog"
                else "IAU_show_custom_dialog_$val_in_app_update_dialog_design"
                firebaseAnalytics(eventName, eventName)
                initCustomUpdateDialog(updateType = updateType)
                // showDialog checks again that the activity is not finishing or destroyed, because
                // the dialog was just built against it.
                activity.get()?.apply { showDialog(this) }
            }
        } else {
            firebaseAnalytics("IAU_no_update_available", "IAU_no_update_available")
            Logger.log(ERROR, IAU, "No Update available")
        }
    }

    /**
     * If building the dialog failed or the activity was gone, mAppUpdateDialog can be null; show()
     * is then skipped, though the log line still runs.
     */
    private fun showDialog(activity: Activity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            mAppUpdateDialog?.show()
            Logger.log(DEBUG, IAU, "app update dialog should show")
        } else {
            Logger.log(DEBUG, IAU, "can't show app update dialog activity finishing or destroyed")
        }
    }

    /*observers*/

    internal var callbacks: ActivityLifeCycle = ActivityLifeCycle(object : ActivityLifeCycleCallbacks {
        // Only the host activity's destruction matters here; other activities in the app are
        // ignored. The callback fires only after registerActivityLifeCycle has run.
        override fun onActivityDestroyed(destroyedActivity: Activity) {
            if (destroyedActivity == activity.get()) {
                when {
                    mAppUpdateDialog?.isShowing == true -> {
                        mAppUpdateDialog?.apply { dismiss() }
                    }
                }
                unregisterListeners()
            }
        }
    })

    /**
     * No method in this class calls this, so the destroy cleanup above depends on it being called
     * from outside.
     */
    internal fun registerActivityLifeCycle() {
        val app = activity.get()?.application
        app?.registerActivityLifecycleCallbacks(callbacks)
    }

    /**
     * The when covers only some statuses; others, such as pending or downloading, produce no
     * event.
     */
    @SuppressLint("SwitchIntDef")
    internal var updateListener = InstallStateUpdatedListener { state ->
        Logger.log(DEBUG, IAU, "update state:$state")
        // Reset on every state update, including progress updates, not only on terminal states.
        inAppUpdateShowing=false
        when (state.installStatus()) {
            InstallStatus.UNKNOWN -> firebaseAnalytics("IAU_download_status_unknown", "IAU_download_status_unknown")
            InstallStatus.CANCELED -> firebaseAnalytics("IAU_download_cancelled", "IAU_download_cancelled")
            InstallStatus.FAILED -> firebaseAnalytics("IAU_download_failed", "IAU_download_failed")
            // Update downloaded and ready to install.
            InstallStatus.DOWNLOADED -> {
                firebaseAnalytics("IAU_download_completed", "IAU_download_completed")
                // In a flexible update, completeUpdate is what installs the downloaded update.
                appUpdateManager?.completeUpdate()
            }
            // Installation of the update is complete. No further action needed.
            InstallStatus.INSTALLED -> firebaseAnalytics("IAU_download_installed", "IAU_download_installed")
        }
    }

    private fun unregisterListeners() {
        // After this, no install states reach updateListener and no lifecycle events reach this
        // instance.
        appUpdateManager?.unregisterListener(updateListener)
        activity.get()?.application?.unregisterActivityLifecycleCallbacks(callbacks)
    }

    // if custom update dialog if its linked
    private fun initCustomUpdateDialog(@AppUpdateType updateType: Int) {
        // Any exception while building is handled by tryCatch, so the dialog may be left unbuilt.
        tryCatch {
            val updateModel = UpdateModel(
                appIcon = appIcon,
                title = title,
                body = desc,
                cancelable = updateType != AppUpdateType.IMMEDIATE
            ) {
                // it is the user's choice: true starts the update flow, and false only logs it and
                // sends an event that carries the value.
                Logger.log(DEBUG, IAU, "Update Now:$it")
                firebaseAnalytics("update_dialog_dismiss_update_app_$it", "update_dialog_dismiss_update_app_$it")
                if (it) {
                    startForInAppUpdate(updateInfo, updateType)
                }
            }
            activity.get()?.let {
                mAppUpdateDialog =
                    AppUpdateUtils.getAppUpdateDialog(
                        val_in_app_update_dialog_design.toInt(),
                        updateModel,
                        it,
                        customLayout
                    )
                // Open-app ads are disabled under the APP_UPDATE_DIALOG key while the dialog is
                // visible, and enabled again on dismiss.
                mAppUpdateDialog?.setOnShowListener {
                    OpenAppAdState().disabled(APP_UPDATE_DIALOG)
                    firebaseAnalytics("app_update_dialog_show", "app_update_dialog_show")
                }
                mAppUpdateDialog?.setOnDismissListener {
                    OpenAppAdState().enabled(APP_UPDATE_DIALOG)
                    firebaseAnalytics("app_update_dialog_dismiss", "app_update_dialog_dismiss")
                }
            }
        }
    }

    private fun startForInAppUpdate(
        info: AppUpdateInfo?, @AppUpdateType updateType: Int
    ) {
        // With no stored info, for example when the accept callback fires before any fetch
        // succeeded, the method returns without logging.
        info ?: return
        val hostActivity = activity.get()
        if (hostActivity != null && !hostActivity.isFinishing && !hostActivity.isDestroyed) {
            appUpdateManager?.run {
                // Set before the flow starts, so other prompts that check this flag hold back
                // while Play's update screen may be showing.
                inAppUpdateShowing=true
                startUpdateFlow(
                    info,
                    hostActivity,
                    AppUpdateOptions.newBuilder(updateType).build()
                ).addOnSuccessListener { result ->
                    inAppUpdateShowing=false
                    // For example, Activity.RESULT_OK (-1) maps to IAU_flow_accepted, while an
                    // unlisted code such as 5 becomes IAU_flow_result_5.
                    val event = when (result) {
                        Activity.RESULT_OK -> "IAU_flow_accepted"
                        Activity.RESULT_CANCELED -> "IAU_flow_cancelled"
                        ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> "IAU_flow_failed"
                        else -> "IAU_flow_result_$result"
                    }
                    Logger.log(DEBUG, IAU, "update flow result:$result -> $event")
                    firebaseAnalytics(event, event)
                }.addOnFailureListener { e ->
                    inAppUpdateShowing=false
                    Logger.log(ERROR, IAU, "update flow error:${e.message}")
                    firebaseAnalytics("IAU_flow_error", "IAU_flow_error")
                }
                // The run block ends in Unit, so the elvis branch runs only when appUpdateManager
                // is null.
                Unit
            } ?: Logger.log(ERROR, IAU, "AppUpdateManager null, can't start update flow")
        } else {
            Logger.log(
                ERROR, IAU,
                "can't start update flow, activity null/finishing/destroyed"
            )
        }
    }

}
