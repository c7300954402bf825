/*
 * Shares one lazily built executor whose single thread runs submitted notification tasks one at a
 * time, in submission order.
 */
package com.brilaro.adssdk.fcm

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode

internal object FcmNotificationExecutor {

    // Single daemon thread for notification work
    val executor: ExecutorService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "ITZ-FCM-Notification").apply {
                // A daemon thread does not keep the JVM from exiting.
                isDaemon = true
            }
        }
    }
}
