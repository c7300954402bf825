/*
 * Callback that receives a possibly null list of purchases.
 */
package com.brilaro.adssdk.billing

import com.android.billingclient.api.Purchase

interface AllPurchasesListener {
    fun onResponse(productHistoryList: List<Purchase>?)
}
