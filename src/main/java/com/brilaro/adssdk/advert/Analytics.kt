/*
 * Logs Firebase Analytics events off the main thread: each call launches on a shared IO scope,
 * wraps the work in tryCatch, and logs a bundle holding the item name.
 */
package com.brilaro.adssdk.advert

import android.os.Bundle
import androidx.annotation.Size
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.brilaro.adssdk.utils.tryCatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

val firebaseAnalytics by lazy { Firebase.analytics }
private val eventJob by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }
/**
 * Item_id becomes the event name, annotated to be 1 to 40 characters.
 */
fun firebaseAnalytics(@Size(min = 1L, max = 40L) Item_id: String, Item_name: String) {
    eventJob.launch {
        tryCatch {
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_NAME, Item_name)
            }
            firebaseAnalytics.logEvent(Item_id, bundle)
        }
    }
}
