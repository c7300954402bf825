// Stand-in for com.google.firebase.messaging.FirebaseMessaging: topic subscriptions kept in a set;
// every (un)subscribe completes successfully.
package com.google.firebase.messaging

import androidx.annotation.VisibleForTesting
import com.google.android.gms.tasks.Task
import java.util.concurrent.ConcurrentHashMap

class FirebaseMessaging private constructor() {
    private val topics = ConcurrentHashMap.newKeySet<String>()

    /** The topics subscribed to so far, for tests to read. */
    @get:VisibleForTesting
    val subscribedTopics: Set<String> get() = topics.toSet()

    fun subscribeToTopic(topic: String): Task<Void> {
        topics += topic
        return Task.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        topics -= topic
        return Task.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
