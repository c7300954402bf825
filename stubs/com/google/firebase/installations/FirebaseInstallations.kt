// Stand-in for com.google.firebase.installations (FirebaseInstallations, InstallationTokenResult):
// hands out a generated token, kept until a refresh is forced.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstallations private constructor() {
    private var token: String? = null

    @Synchronized
    fun getToken(forceRefresh: Boolean): Task<InstallationTokenResult> {
        val current = token.takeUnless { forceRefresh } ?: UUID.randomUUID().toString().also { token = it }
        return Task.forResult(InstallationTokenResult(current))
    }

    companion object {
        private val instance = FirebaseInstallations()

        @JvmStatic
        fun getInstance(): FirebaseInstallations = instance
    }
}

class InstallationTokenResult internal constructor(val token: String)
