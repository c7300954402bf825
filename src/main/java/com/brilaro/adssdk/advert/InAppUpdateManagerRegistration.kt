package com.brilaro.adssdk.advert

import com.google.android.play.core.appupdate.AppUpdateManagerFactory

// Creates the update manager and registers its listener when an update may be asked for.
fun InAppUpdateManager.checkAndRegisterUpdate() {
    // The manager and listener are only created when an update may be asked for. A cleared
    // activity reference leaves appUpdateManager null, so no listener is registered.
    if (canAskForUpdate) {
        appUpdateManager = activity.get()?.let { AppUpdateManagerFactory.create(it) }
        appUpdateManager?.registerListener(updateListener)
        registerActivityLifeCycle()
    }
}
