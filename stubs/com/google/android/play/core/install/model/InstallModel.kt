// Stand-in for com.google.android.play.core.install.model (ActivityResult, AppUpdateType,
// InstallStatus, UpdateAvailability): the constants the update flow uses.
package com.google.android.play.core.install.model

object ActivityResult {
    const val RESULT_IN_APP_UPDATE_FAILED = 1
}

@Retention(AnnotationRetention.SOURCE)
annotation class AppUpdateType {
    companion object {
        const val FLEXIBLE = 0
        const val IMMEDIATE = 1
    }
}

/**
 * These numbers differ from the library's, where INSTALLED is 4 and DOWNLOADED is 11.
 */
object InstallStatus {
    const val UNKNOWN = 0
    const val DOWNLOADED = 1
    const val INSTALLED = 2
    const val FAILED = 3
    const val CANCELED = 4
}

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
}
