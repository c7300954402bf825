// Stand-in for com.google.firebase.messaging.FirebaseMessagingService: a Service whose start
// command hands the intent to handleIntent (on the main thread, then the service stops itself).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    /** Default handling of a message: it is logged. */
    protected open fun handleIntent(intent: Intent?) {
        Log.d("FirebaseMessaging", "message from ${intent?.getStringExtra("from")}: ${intent?.extras?.keySet()}")
    }

    protected open fun onNewToken(token: String) {
        Log.d("FirebaseMessaging", "new token $token")
    }
}
