/*
 * Starts a one-time product purchase: a web view check runs on the IO dispatcher and is awaited,
 * then the purchase flow is launched for the first loaded product details.
 */
package com.brilaro.adssdk.billing

import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun Billing8Play.oneTimeProduct(
    scope: CoroutineScope,
    webViewDisabled: (() -> Unit)?,
    error: (Throwable) -> Unit,
) {
    try {
        val webViewDeferred = scope.async(Dispatchers.IO) {
            oneTimeWebViewEnabled()
        }

        // The flow never starts before this check finishes.
        val isWebViewEnabled = webViewDeferred.await()

        if (!isWebViewEnabled) {
            Logger.log(Level.DEBUG, Category.Billing, "web view disabled")
            webViewDisabled?.invoke()
            return
        }

        // Only the first entry is used: a null list returns without calling error, while an empty
        // list throws and is reported from the catch.
        val productDetails = productDetailsList?.get(0) ?: return

        launchProdFlow(productDetails = productDetails, error = { err ->
            error.invoke(err)
        })

    } catch (e: Throwable) {

        Logger.log(
            Level.ERROR,
            Category.Billing,
            "error launching product flow:${e.message}"
        )

        error.invoke(e)

    }
}
