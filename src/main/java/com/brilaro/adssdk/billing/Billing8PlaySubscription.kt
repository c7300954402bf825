/*
 * Starts a subscription purchase for one product ID: a web view check runs on the IO dispatcher
 * and is awaited, then the matching subscription details go to launchSubFlow.
 */
package com.brilaro.adssdk.billing

import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun Billing8Play.subscription(
    scope: CoroutineScope,
    webViewDisabled: (() -> Unit)?,
    error: ((Throwable) -> Unit)?,
    productID: String,
) {
    try {
        val webViewDeferred = scope.async(Dispatchers.IO) {
            subscriptionWebViewEnabled()
        }

        val isWebViewEnabled = webViewDeferred.await()

        if (!isWebViewEnabled) {
            Logger.log(Level.DEBUG, Category.Billing, "web view disabled")
            webViewDisabled?.invoke()
            return
        }

        // If several entries share the ID, only the first match is launched.
        val subDetails =
            subscriptionDetailsList?.filter { it.productId == productID }

        if (!subDetails.isNullOrEmpty()) {

            launchSubFlow(
                productDetails = subDetails[0],
                error = error,
            )

        } else {

            // An unknown ID or a null list is only logged; neither callback is invoked.
            Logger.log(Level.ERROR, Category.Billing, "product ID not found")

        }
    } catch (e: Throwable) {
        Logger.log(Level.ERROR, Category.Billing, "error creating subscription request:${e.message}")
        // Because error is nullable, a failure may be reported through the log alone.
        error?.invoke(e)
    }
}
