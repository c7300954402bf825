// Stand-in for Play Billing's Purchase (com.android.billingclient.api). The stand-in client never
// makes one; the public constructor is for test code that puts purchases in
// BillingClient.ownedPurchases.
package com.android.billingclient.api

import org.json.JSONArray
import org.json.JSONObject

class Purchase(
    val products: List<String>,
    val purchaseToken: String,
    val purchaseState: Int = PurchaseState.PURCHASED,
    val orderId: String? = null,
    val purchaseTime: Long = System.currentTimeMillis(),
    isAcknowledged: Boolean = false,
    val isAutoRenewing: Boolean = false,
    val packageName: String = "",
    val quantity: Int = 1,
    val developerPayload: String = "",
    val signature: String = "",
) {
    var isAcknowledged = isAcknowledged
        internal set

    val originalJson: String
        get() = JSONObject().put("productIds", JSONArray(products)).put("purchaseToken", purchaseToken)
            .put("purchaseState", purchaseState).put("acknowledged", isAcknowledged).toString()

    override fun toString() = "Purchase($originalJson)"

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }
}
