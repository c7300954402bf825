/*
 * Makes sure a FirebaseApp exists for the application context, waits delayTime, then fetches
 * remote values through AppUpdateUtils and, in debug builds, requests the installation ID. Any
 * failure during setup ends the call before fetching.
 */
package com.brilaro.adssdk

import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay

suspend fun fetchSdkRemotes(activityRef: WeakReference<FragmentActivity>, delayTime: Long) {
    try {
        val firebaseApps =
            FirebaseApp.getApps(activityRef.get()?.applicationContext ?: return)
        if (firebaseApps.isEmpty())
            // Returns early if the activity was collected meanwhile.
            FirebaseApp.initializeApp(activityRef.get()?.applicationContext ?: return)
        delay(delayTime)
    } catch (e: Exception) {
        return
    }
    try {
        AppUpdateUtils.fetchAppRemotes(activityRef)
        if (AppUtils.isDebug()) {
            AppUtils.getFirebaseInstallationID({ })
        }
    } catch (_: Exception) {
        // Intentionally left blank
    }
}
