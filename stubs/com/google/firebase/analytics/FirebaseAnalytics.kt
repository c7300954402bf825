// Stand-in for com.google.firebase.analytics (FirebaseAnalytics and Firebase.analytics): each
// event is written to the log and nothing is kept.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.joinToString { "$it=${params.get(it)}" }
        Log.i("FirebaseAnalytics", "event $name {${values ?: ""}}")
    }

    object Param {
        const val ITEM_NAME = "item_name"
    }
}

private val analyticsInstance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics get() = analyticsInstance
