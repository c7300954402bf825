// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api): a subscription has
// one offer with an offer token; a one-time product has one offer with a price.
package com.android.billingclient.api

class ProductDetails internal constructor(val productId: String, val productType: String) {
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        if (productType == BillingClient.ProductType.SUBS) listOf(SubscriptionOfferDetails("$productId:subscription-offer")) else null

    val oneTimePurchaseOfferDetailsList: List<OneTimePurchaseOfferDetails>? =
        if (productType == BillingClient.ProductType.INAPP) listOf(OneTimePurchaseOfferDetails("$productId:one-time-offer", "$0.99")) else null

    override fun toString() = "ProductDetails(productId=$productId, productType=$productType)"

    class SubscriptionOfferDetails internal constructor(val offerToken: String)

    class OneTimePurchaseOfferDetails internal constructor(val offerToken: String, val formattedPrice: String) {
        val discountDisplayInfo: DiscountDisplayInfo? = null
    }

    class DiscountDisplayInfo private constructor()
}
