// Stand-in for com.google.firebase.FirebaseApp: keeps the default app initialised in this process.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = synchronized(apps) { apps.toList() }

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = synchronized(apps) {
            // A second call throws here, whereas the library returns the existing default app.
            check(apps.isEmpty()) { "FirebaseApp [DEFAULT] already exists" }
            FirebaseApp(context.applicationContext).also { apps += it }
        }

        @JvmStatic
        fun getInstance(): FirebaseApp = synchronized(apps) { apps.firstOrNull() }
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
    }
}
