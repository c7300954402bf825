/*
 * Billing event callbacks, each with an empty default body, so an implementer overrides only the
 * ones it needs.
 */
package com.brilaro.adssdk.billing

import com.android.billingclient.api.ProductDetails

/**
 * Custom listener for billing events.
 */
interface BillingListener {
    fun purchasesList(productDetailsList: List<ProductDetails>?) {}
    fun subList(subscriptionDetailsList: List<ProductDetails>?) {}
    fun purchaseOrSubDone() {}
}
