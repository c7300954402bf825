// Stand-in for Play Billing's client (com.android.billingclient.api: BillingClient, BillingResult
// and the listener interfaces). It answers unpaid: it connects, lists details for every product id
// asked for, owns only the purchases test code puts in BillingClient.ownedPurchases, and a
// purchase flow ends USER_CANCELED unless such a purchase covers the product. Every answer is
// posted to the main looper, as the real client delivers them.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting

class BillingClient private constructor(private val purchasesListener: PurchasesUpdatedListener?) {
    private val main = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.productList.map { ProductDetails(it.productId, it.productType) }
        main.post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult(details)) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val owned = synchronized(ownedPurchases) { ownedPurchases[params.productType].orEmpty().toList() }
        main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val ids = params.productDetailsParamsList.map { it.productDetails.productId }
        val bought = synchronized(ownedPurchases) {
            ownedPurchases.values.flatten().filter { purchase -> purchase.products.any { it in ids } }
        }
        main.post {
            if (bought.isEmpty()) purchasesListener?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
            else purchasesListener?.onPurchasesUpdated(result(BillingResponseCode.OK), bought)
        }
        return result(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = synchronized(ownedPurchases) {
            ownedPurchases.values.flatten().firstOrNull { it.purchaseToken == params.purchaseToken }
        }
        purchase?.isAcknowledged = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onAcknowledgePurchaseResponse(result(code)) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val consumed = synchronized(ownedPurchases) {
            ownedPurchases[ProductType.INAPP]?.removeAll { it.purchaseToken == params.purchaseToken } == true
        }
        val code = if (consumed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        main.post { listener.onConsumeResponse(result(code), params.purchaseToken) }
    }

    private fun result(code: Int) = BillingResult(code, if (code == BillingResponseCode.OK) "" else "response code $code")

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        @Suppress("UNUSED_PARAMETER")
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 2
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    companion object {
        /** Test hook: purchases owned per product type. Only test code fills it; clear it between tests. */
        @VisibleForTesting
        @JvmField
        val ownedPurchases: MutableMap<String, MutableList<Purchase>> = HashMap()

        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult internal constructor(val responseCode: Int, val debugMessage: String)

class QueryProductDetailsResult internal constructor(val productDetailsList: List<ProductDetails>)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsResult: QueryProductDetailsResult)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}
