/*
 * Drives Billing8Play and checkOldPurchases under Robolectric against the shared static
 * BillingClient.ownedPurchases map, which each test fills through own() to set what the store
 * reports as bought. Results come back through the listener object: it stores the product and
 * subscription lists and counts finished purchases in done, and tests poll waitFor until those
 * fields change. Billing tests call connect() first, because it blocks until both catalogue lists
 * have arrived. tearDown clears ownedPurchases and resets the premium and WebView flags, so state
 * set in one test does not carry into the next.
 */
package com.brilaro.adssdk.billing

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.sdkLogs
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.checkOldPurchases
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Empty FragmentActivity that gives the billing code a real hosting activity.
 */
class BillingHostActivity : FragmentActivity()

@RunWith(RobolectricTestRunner::class)
class Billing8PlayTest {

    private lateinit var activity: BillingHostActivity
    /**
     * Stays null until the listener delivers the in-app catalogue, which is the signal connect()
     * waits for.
     */
    private var products: List<ProductDetails>? = null
    private var subscriptions: List<ProductDetails>? = null
    /**
     * Counts purchaseOrSubDone calls; tests compare it with an exact count, so a cancelled flow
     * must leave it unchanged.
     */
    private var done = 0
    private val listener = object : BillingListener {
        override fun purchasesList(productDetailsList: List<ProductDetails>?) { products = productDetailsList }
        override fun subList(subscriptionDetailsList: List<ProductDetails>?) { subscriptions = subscriptionDetailsList }
        override fun purchaseOrSubDone() { done++ }
    }

    @Before
    fun setUp() {
        // setup() drives the activity through create, start and resume before any billing call.
        activity = Robolectric.buildActivity(BillingHostActivity::class.java).setup().get()
        setNetworkConnected(true)
    }

    @After
    fun tearDown() {
        // The map is static and outlives each test instance, so it must be emptied here.
        BillingClient.ownedPurchases.clear()
        Ads.isPremiumUserr = false
        isWebViewEnabled = true
    }

    private fun connect(): Billing8Play {
        // One in-app id and two subscription ids; connectingLoadsTheCatalogue expects them back in
        // this order.
        val billing = Billing8Play(activity, arrayListOf("remove_ads"), arrayListOf("monthly", "yearly"), listener)
        waitFor { products != null && subscriptions != null }
        return billing
    }

    private fun own(type: String, product: String, token: String) {
        // getOrPut creates the list for a product type on first use; later calls append, so
        // several purchases can be owned at once.
        BillingClient.ownedPurchases.getOrPut(type) { mutableListOf() }.add(Purchase(listOf(product), token))
    }

    @Test
    fun connectingLoadsTheCatalogue() {
        connect()
        assertEquals(listOf("remove_ads"), products!!.map { it.productId })
        assertEquals(listOf("monthly", "yearly"), subscriptions!!.map { it.productId })
    }

    @Test
    fun aCancelledPurchaseGivesNothingAndAPurchasedOneIsAcknowledged() {
        val billing = connect()
        // The first lambda rethrows whatever error it receives, so any reported error fails the
        // test. With nothing owned, the flow launches but done stays 0.
        billing.oneTimeProduct({ throw it })
        waitFor { sdkLogs(Category.Billing).any { it.contains("no old purchase found") } }
        assertTrue(sdkLogs(Category.Billing).any { it.startsWith("Launching one-time purchase billing flow") })
        assertEquals(0, done)

        own(BillingClient.ProductType.INAPP, "remove_ads", "token-1")
        // Once remove_ads is owned, the same call completes the purchase, raising done to 1 and
        // acknowledging the stored purchase.
        billing.oneTimeProduct({ throw it })
        waitFor { done == 1 }
        assertTrue(BillingClient.ownedPurchases[BillingClient.ProductType.INAPP]!![0].isAcknowledged)
    }

    @Test
    fun subscribingFindsTheOfferByIdAndReportsUnknownIds() {
        val billing = connect()
        own(BillingClient.ProductType.SUBS, "yearly", "sub-1")
        billing.subscription("yearly")
        waitFor { done == 1 }
        // "weekly" is not one of the ids given to connect(), so only the log line appears and done
        // stays at 1.
        billing.subscription("weekly")
        waitFor { sdkLogs(Category.Billing).contains("product ID not found") }
        assertEquals(1, done)
    }

    @Test
    fun disabledWebViewStopsBothFlows() {
        val billing = connect()
        isWebViewEnabled = false
        var disabled = 0
        // The trailing lambda runs when WebView is disabled; subscription takes it as its second
        // argument. The counter reaching 2 shows that both flows stopped.
        billing.oneTimeProduct({ throw it }) { disabled++ }
        billing.subscription("monthly", { disabled++ })
        waitFor { disabled == 2 }
    }

    @Test
    fun ownedPurchaseDetailsAndConsume() {
        val billing = connect()
        // Seeded with a non-null model, so reaching null proves the callback ran and reported that
        // nothing is owned.
        var model: PurchaseModel? = PurchaseModel(null, null, null, null, null, null, null, null, null, null, null, null)
        billing.getPurchaseDetails("remove_ads", BillingClient.ProductType.INAPP) { model = it }
        waitFor { model == null }

        own(BillingClient.ProductType.INAPP, "remove_ads", "token-2")
        billing.getPurchaseDetails("remove_ads", BillingClient.ProductType.INAPP) { model = it }
        waitFor { model != null }
        assertEquals("token-2", model!!.purchaseToken)
        assertEquals(Purchase.PurchaseState.PURCHASED, model!!.purchaseState)

        val consumed = mutableListOf<Boolean>()
        // Consuming the same token twice: the first call succeeds and the second gets false,
        // because the token is already gone.
        billing.consumeThisToken("token-2") { consumed += it }
        billing.consumeThisToken("token-2") { consumed += it }
        waitFor { consumed.size == 2 }
        assertEquals(listOf(true, false), consumed)
    }

    @Test
    fun premiumCheckIsTrueOnlyForAPurchase() {
        val answers = mutableListOf<Boolean>()
        activity.checkOldPurchases { answers += it }
        waitFor { answers.size == 1 }
        assertFalse(answers[0])
        assertFalse(Ads.isPremiumUser())

        own(BillingClient.ProductType.INAPP, "remove_ads", "token-3")
        activity.checkOldPurchases { answers += it }
        waitFor { answers.size == 2 }
        assertTrue(answers[1])
        assertTrue(Ads.isPremiumUser())

        // Only a subscription is owned now, and the INAPP entry stays null, so the true answer
        // comes from the subscription alone.
        BillingClient.ownedPurchases.clear()
        own(BillingClient.ProductType.SUBS, "monthly", "sub-2")
        activity.checkOldPurchases { answers += it }
        waitFor { answers.size == 3 }
        assertTrue(answers[2])
        assertNull(BillingClient.ownedPurchases[BillingClient.ProductType.INAPP])
    }
}
