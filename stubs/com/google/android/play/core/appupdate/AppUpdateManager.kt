// Stand-in for Play in-app update (com.google.android.play.core.appupdate: AppUpdateManagerFactory,
// AppUpdateManager, AppUpdateInfo, AppUpdateOptions). No update is available unless the system
// property "appupdate.available.versionCode" names a version code above the app's own. Starting
// the flow answers RESULT_OK; a flexible update then reports DOWNLOADED to the registered
// listeners, and completeUpdate reports INSTALLED (both posted to the main looper).
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import java.util.concurrent.CopyOnWriteArrayList

object AppUpdateManagerFactory {
    const val AVAILABLE_VERSION_PROPERTY = "appupdate.available.versionCode"

    @JvmStatic
    fun create(context: Context): AppUpdateManager = AppUpdateManager(context.applicationContext)
}

class AppUpdateManager internal constructor(private val context: Context) {
    private val listeners = CopyOnWriteArrayList<InstallStateUpdatedListener>()

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = try {
            val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
            val offered = System.getProperty(AppUpdateManagerFactory.AVAILABLE_VERSION_PROPERTY)?.trim()?.toLongOrNull()
            Task.forResult(AppUpdateInfo(offered != null && offered > installed))
        } catch (e: Exception) {
            Task.forException(e)
        }

    fun registerListener(listener: InstallStateUpdatedListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: InstallStateUpdatedListener) {
        listeners.remove(listener)
    }

    @Suppress("UNUSED_PARAMETER")
    fun startUpdateFlow(info: AppUpdateInfo, activity: Activity, options: AppUpdateOptions): Task<Int> {
        if (!info.isUpdateTypeAllowed(options.appUpdateType)) return Task.forResult(ActivityResult.RESULT_IN_APP_UPDATE_FAILED)
        // A flexible update reports DOWNLOADED at once, with no user prompt and no PENDING or
        // DOWNLOADING step; the library also fails a second start with the same AppUpdateInfo,
        // which is not checked here.
        if (options.appUpdateType == AppUpdateType.FLEXIBLE) report(InstallStatus.DOWNLOADED)
        return Task.forResult(Activity.RESULT_OK)
    }

    fun completeUpdate(): Task<Void> {
        // Only INSTALLED is reported here; the library's completeUpdate restarts the app to
        // install the update.
        report(InstallStatus.INSTALLED)
        return Task.forResult(null)
    }

    private fun report(status: Int) {
        Handler(Looper.getMainLooper()).post { listeners.forEach { it.onStateUpdate(InstallState(status)) } }
    }
}

class AppUpdateInfo internal constructor(private val available: Boolean) {
    fun updateAvailability(): Int =
        if (available) UpdateAvailability.UPDATE_AVAILABLE else UpdateAvailability.UPDATE_NOT_AVAILABLE

    fun isUpdateTypeAllowed(@AppUpdateType type: Int): Boolean =
        available && (type == AppUpdateType.FLEXIBLE || type == AppUpdateType.IMMEDIATE)
}

class AppUpdateOptions private constructor(@AppUpdateType val appUpdateType: Int) {
    class Builder internal constructor(private val type: Int) {
        fun build() = AppUpdateOptions(type)
    }

    companion object {
        @JvmStatic
        fun newBuilder(@AppUpdateType appUpdateType: Int) = Builder(appUpdateType)
    }
}
