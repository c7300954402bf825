/*
 * Asks the Play billing client for the user's purchases of one product type and hands the outcome
 * to a listener, with null standing for a failed query.
 */
package com.brilaro.adssdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

internal fun getAllPurchases(
    productType: String,
    billingClient: BillingClient?,
    allPurchasesListener: AllPurchasesListener,
) {

    try {

        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()

        // When billingClient is null no query is made, so the listener is never called.
        billingClient?.queryPurchasesAsync(
            params
        ) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                allPurchasesListener.onResponse(purchases)
            } else {
                allPurchasesListener.onResponse(null)
            }
        }

    } catch (e: Throwable) {

        // Only failures while building or starting the query reach this point, and the listener is
        // not notified of them.
        Logger.log(
            Level.ERROR,
            Category.Billing,
            "error getAllPurchases:${e.message}"
        )

    }
}
