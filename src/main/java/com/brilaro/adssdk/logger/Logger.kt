/*
 * Writes leveled messages to Android's log on a background coroutine, tagged with a shared prefix
 * plus the category name. A call logs only when the flag set by the two switches is on or
 * AppUtils.isDebug() returns true.
 */
package com.brilaro.adssdk.logger

import android.util.Log
import com.brilaro.adssdk.constants.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object Logger {

    /**
     * Tags are this prefix plus a category name, for example FCM gives ITZ_FCM.
     */
    private const val LOG_TAG = "ITZ_"
    /**
     * Set by the two switches below. Debug builds always log; other builds log only while it is
     * on.
     */
    private var loggingEnabledInProd = false
    fun enableLogging() {
        loggingEnabledInProd = true
    }

    fun disableLoggingInProd() {
        loggingEnabledInProd = false
    }

    /**
     * SupervisorJob keeps one failed log job from cancelling the scope and blocking later ones.
     */
    val loggerJob = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal fun log(
        level: Level,
        category: Category,
        msg: String,
        throwable: Throwable? = null
    ) {
        // Checked on the caller's thread, so disabled logging launches nothing.
        if (!loggingEnabledInProd && !AppUtils.isDebug()) return
        // IO threads may run these jobs in parallel, so lines can appear out of call order.
        loggerJob.launch {
            when (level) {
                Level.VERBOSE -> {
                    val tag = LOG_TAG + category.name
                    // Log.v returns a non-null Int, so the elvis branch runs only when throwable
                    // is null.
                    throwable?.run {
                        Log.v(tag, msg, this)
                    } ?: run {
                        Log.v(tag, msg)
                    }
                }

                Level.DEBUG -> {
                    val tag = LOG_TAG + category.name
                    throwable?.run {
                        Log.d(tag, msg, this)
                    } ?: run {
                        Log.d(tag, msg)
                    }

                }

                Level.INFO -> {
                    val tag = LOG_TAG + category.name
                    throwable?.run {
                            Log.i(tag, msg, this)
                    } ?: run {
                        Log.i(tag, msg)
                    }
                }

                Level.WARN -> {
                    val tag = LOG_TAG + category.name
                    throwable?.run {
                        Log.w(tag, msg, this)
                    } ?: run {
                        Log.w(tag, msg)
                    }
                }

                Level.ERROR -> {
                    val tag = LOG_TAG + category.name
                    throwable?.run {
                        Log.e(tag, msg, this)
                    } ?: run {
                        Log.e(tag, msg)
                    }
                }
            }
        }
    }
}
