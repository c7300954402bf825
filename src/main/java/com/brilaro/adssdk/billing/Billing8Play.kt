/*
 * Wraps the Google Play Billing client for one activity. Construction registers a network
 * observer, builds a BillingClient whose purchase listener acknowledges completed purchases, and
 * connects. Once setup returns OK, it queries details for the configured in-app and subscription
 * ids and hands each result list to BillingListener 100 ms later on the main thread. The two
 * detail lists are shared state: oneTimeProduct and subscription only go ahead when the matching
 * list is non-empty. The launch methods build flow params and post the billing flow 300 ms later,
 * against the activity held only through a weak reference.
 */
package com.brilaro.adssdk.billing

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.registerNetworkObserver
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A null activity skips the network observer, and billingSetup returns before building a client.
 * billingClient then stays null, so every later client call is skipped by the safe calls.
 */
class Billing8Play(
    activity: FragmentActivity?,
    private val productIds: ArrayList<String>,
    private val subscriptionIds: ArrayList<String>,
    private val billingListener: BillingListener,
) {

    /**
     * Filled only from the in-app details query in showProducts. It is empty between the clear and
     * the delayed addAll, so oneTimeProduct refuses to run during that 100 ms window.
     */
    internal var productDetailsList: MutableList<ProductDetails>? = ArrayList()
    /**
     * Filled the same way as productDetailsList, but from the subscription query. subscription()
     * checks it before launching.
     */
    internal var subscriptionDetailsList: MutableList<ProductDetails>? = ArrayList()
    private var billingClient: BillingClient? = null
    /**
     * Bound to the main looper, so the delayed list updates and listener callbacks run on the main
     * thread whatever thread the query callback used.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Held weakly so this object does not keep the activity alive. Each use calls get() again and
     * treats null as a reason to do nothing.
     */
    val activityRef: WeakReference<FragmentActivity?> = WeakReference(activity)

    /**
     * billingSetup must run before establishConnection, because establishConnection reaches the
     * client through getBillingClient() and would silently do nothing on null.
     */
    init {
        activity?.applicationContext?.let { appContext ->
            appContext.registerNetworkObserver()
        }
        billingSetup()
        establishConnection()
    }

    fun getBillingClient(): BillingClient? {
        return billingClient
    }

    /**
     * Replacing the client does not reconnect or re-query products. Only getPurchaseDetails and a
     * successful consumeThisToken call establishConnection again.
     */
    fun setBillingClient(billingClient: BillingClient?) {
        this.billingClient = billingClient
    }

    /**
     * Called from init, getPurchaseDetails and consumeThisToken. Every OK setup reruns
     * showProducts, so the detail lists are cleared and refilled and the listener callbacks fire
     * again each time.
     */
    private fun establishConnection() {
        try {
            this.getBillingClient()?.startConnection(object : BillingClientStateListener {

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        Logger.log(
                            Level.DEBUG,
                            Category.Billing,
                            "billing setup finished with OK response"
                        )
                        showProducts()
                    } else {
                        Logger.log(
                            Level.DEBUG,
                            Category.Billing,
                            "billing setup response not okay:${billingResult.responseCode}"
                        )
                    }
                }

                // A disconnect is only logged. The connection is started again only by the next
                // getPurchaseDetails or successful consumeThisToken call.
                override fun onBillingServiceDisconnected() {
                    Logger.log(Level.DEBUG, Category.Billing, "billing service disconnected")
                }
            })
        } catch (e: Throwable) {
            Logger.log(
                Level.ERROR,
                Category.Billing,
                "establishConnection() -> error start billing connection:${e.message}"
            )
        }
    }

    /**
     * Builds the subscription and in-app product lists separately, each in its own try. A failure
     * building one list still lets the other list's query go out.
     */
    private fun showProducts() {
        try {
            val subscriptionList = ArrayList<QueryProductDetailsParams.Product>()
            try {
                if (subscriptionIds.isNotEmpty()) {
                    subscriptionIds.forEach { subscriptionId ->
                        subscriptionList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(subscriptionId)
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                        )
                    }
                }
            } catch (e: Throwable) {
                Logger.log(
                    Level.ERROR,
                    Category.Billing,
                    "error building subscription ids:${e.message}"
                )
            }
            val prodList = ArrayList<QueryProductDetailsParams.Product>()
            try {
                if (productIds.isNotEmpty()) {
                    productIds.forEach { productId ->
                        prodList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                        )
                    }
                }
            } catch (e: Throwable) {
                Logger.log(
                    Level.ERROR,
                    Category.Billing,
                    "error building product ids:${e.message}"
                )
            }
            // With no subscription ids, no query is sent and billingListener.subList is never
            // called.
            if (subscriptionList.isNotEmpty()) {
                val paramsSubscriptions = QueryProductDetailsParams.newBuilder()
                    .setProductList(subscriptionList)
                    .build()
                getBillingClient()?.queryProductDetailsAsync(paramsSubscriptions) { billingResult, productDetailsResult ->
                    val subsDetailsList = productDetailsResult.productDetailsList
                    try {
                        // A non-OK response logs nothing and leaves subscriptionDetailsList as it
                        // was.
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (subsDetailsList.isNotEmpty()) {
                                Logger.log(
                                    Level.DEBUG,
                                    Category.Billing,
                                    "subs list size:${subsDetailsList.size}"
                                )
                                Logger.log(
                                    Level.DEBUG,
                                    Category.Billing,
                                    "subs list details:${subsDetailsList}"
                                )
                                // The list is cleared at once but refilled 100 ms later on the
                                // main handler. The listener therefore always receives the
                                // refilled list, not the empty one.
                                subscriptionDetailsList?.clear()
                                handler.postDelayed({
                                    subscriptionDetailsList?.addAll(subsDetailsList)
                                    billingListener.subList(subscriptionDetailsList)
                                }, 100)
                            } else {
                                Logger.log(
                                    Level.DEBUG,
                                    Category.Billing,
                                    "no subscriptions available at store"
                                )
                            }
                        }
                    } catch (e: Throwable) {
                        Logger.log(
                            Level.ERROR,
                            Category.Billing,
                            "error querying subscription ids meta data:${e.message}"
                        )
                    }
                }
            }
            // Same check as subscriptionList.isNotEmpty(). With no product ids, purchasesList is
            // never called.
            if (prodList.size > 0) {
                val paramsProducts = QueryProductDetailsParams.newBuilder()
                    .setProductList(prodList)
                    .build()
                // This callback ignores the BillingResult and acts only on whether the returned
                // list has entries, unlike the subscription query.
                getBillingClient()?.queryProductDetailsAsync(paramsProducts) { _, productDetailsResult ->
                    try {
                        val prodDetailsList = productDetailsResult.productDetailsList
                        if (prodDetailsList.isNotEmpty()) {
                            Logger.log(
                                Level.DEBUG,
                                Category.Billing,
                                "products list size:${prodDetailsList.size}"
                            )

                            // Same clear-then-delayed-refill order as the subscription branch.
                            // While the refill is pending, oneTimeProduct sees an empty list and
                            // only logs.
                            productDetailsList?.clear()
                            handler.postDelayed({
                                Logger.log(
                                    Level.DEBUG,
                                    Category.Billing,
                                    "products list :${prodDetailsList}"
                                )
                                productDetailsList?.addAll(prodDetailsList)
                                billingListener.purchasesList(productDetailsList)
                            }, 100)

                        } else {
                            Logger.log(
                                Level.DEBUG,
                                Category.Billing,
                                "no products available at store"
                            )
                        }
                    } catch (e: Throwable) {
                        Logger.log(
                            Level.ERROR,
                            Category.Billing,
                            "error querying product ids meta data:${e.message}"
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.log(Level.ERROR, Category.Billing, "showProducts() -> error:${e.message}")
        }
    }

    /**
     * Pending purchases are enabled for one-time products. If the activity is already gone, the
     * early return leaves billingClient null and nothing else in the class reaches Play.
     */
    private fun billingSetup() {
        try {
            val pendingPurchasesParams = PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts().build()
            val currentActivity = activityRef.get() ?: return
            billingClient = BillingClient.newBuilder(currentActivity)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener { billingResult: BillingResult, list: List<Purchase?>? ->
                    if (billingResult.responseCode ==
                        BillingClient.BillingResponseCode.OK && list != null
                    ) {
                        for (purchase in list) {
                            // A null entry ends handling of the whole batch, whereas a
                            // non-PURCHASED state only skips that one purchase. For example, in
                            // [purchased A, null, purchased B], only A is acknowledged.
                            if (purchase == null) return@setListener
                            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                                Logger.log(
                                    Level.DEBUG,
                                    Category.Billing,
                                    "purchase not completed, state:${purchase.purchaseState}"
                                )
                                continue
                            }
                            // Every PURCHASED purchase goes through acknowledgement, whether it
                            // came from an in-app product or a subscription.
                            verifySubPurchase(purchase)
                        }
                    } else {
                        Logger.log(Level.DEBUG, Category.Billing, "no old purchase found")
                    }
                }.build()

        } catch (e: Throwable) {
            Logger.log(Level.ERROR, Category.Billing, "error billingSetup:${e.message}")
        }
    }

    /**
     * Only an OK acknowledgement reaches billingListener.purchaseOrSubDone. Any other response
     * code is neither logged nor reported.
     */
    private fun verifySubPurchase(purchases: Purchase) {
        try {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchases.purchaseToken)
                .build()
            getBillingClient()?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Logger.log(
                        Level.INFO,
                        Category.Billing,
                        "purchase or subscription done"
                    )
                    billingListener.purchaseOrSubDone()
                }
            }
        } catch (ex: Throwable) {
            Logger.log(Level.ERROR, Category.Billing, "error verifySubPurchase:${ex.message}")
        }
    }

    /**
     * Always uses the first subscription offer. With offers [A, B], A's offerToken is sent. A
     * product with null or empty offers does nothing at all and does not call error.
     */
    internal fun launchSubFlow(
        productDetails: ProductDetails,
        error: ((Throwable) -> Unit)? = null
    ) {
        try {
            if (!productDetails.subscriptionOfferDetails.isNullOrEmpty()) {
                val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(
                        productDetails
                    ).setOfferToken(
                        productDetails.subscriptionOfferDetails!![0].offerToken
                    )
                val offerParamsList = ImmutableList.of(
                    productParams.build()
                )
                // ImmutableList.of with one element always has size 1, so this branch runs
                // whenever offers exist.
                if (offerParamsList.size > 0) {
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(offerParamsList)
                        .build()
                    // Exceptions thrown inside this delayed block are only logged. error is
                    // invoked only for failures raised while building the params, in the outer
                    // catch.
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            val currentActivity = activityRef.get()
                            if (currentActivity != null) {
                                getBillingClient()?.launchBillingFlow(
                                    currentActivity, billingFlowParams
                                )
                            }
                            // This is logged even when the activity was gone and no flow was
                            // launched.
                            Logger.log(
                                Level.INFO,
                                Category.Billing,
                                "launching subscription billing flow "
                            )
                        } catch (ex: Exception) {
                            Logger.log(
                                Level.ERROR,
                                Category.Billing,
                                "exception launching subscription flow:${ex.message}"
                            )
                        }
                    }, 300)
                }
            }
        } catch (e: Throwable) {
            Logger.log(
                Level.ERROR,
                Category.Billing,
                "launchSubFlow() -> error launching subscription flow:${e.message}"
            )
            error?.invoke(e)
        }
    }

    /**
     * Picks the first one-time offer with discount info, falling back to the first offer. For
     * example, [X without discount, Y with discount] picks Y, and [X, Z] without discounts picks
     * X. A null offer list sets no offer token.
     */
    internal fun launchProdFlow(
        productDetails: ProductDetails,
        error: (Throwable) -> Unit
    ) {
        try {
            // Prefer an offer that carries discount info, otherwise take the first one
            val selectedOffer = productDetails.oneTimePurchaseOfferDetailsList
                ?.firstOrNull { it.discountDisplayInfo != null }
                ?: productDetails.oneTimePurchaseOfferDetailsList?.firstOrNull()

            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .apply {
                    selectedOffer?.offerToken?.let { token ->
                        setOfferToken(token)
                    }
                }
                .build()

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParams))
                .build()
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    Logger.log(
                        Level.INFO, Category.Billing,
                        "Launching one-time purchase billing flow | " +
                                "price=${selectedOffer?.formattedPrice}",
                    )
                    // If the activity was collected during the 300 ms delay, nothing is launched
                    // and error is not called.
                    val activity = activityRef.get() ?: return@postDelayed
                    getBillingClient()?.launchBillingFlow(
                        activity,
                        billingFlowParams
                    )
                } catch (ex: Throwable) {
                    Logger.log(
                        Level.ERROR, Category.Billing,
                        "Billing flow exception: ${ex.message}"
                    )
                    // Unlike launchSubFlow, failures inside the delayed launch are also passed to
                    // the caller's error callback.
                    error(ex)
                }
            }, 300)

        } catch (e: Throwable) {
            Logger.log(
                Level.ERROR,
                Category.Billing,
                "launchProdFlow() error: ${e.message}"
            )
            error(e)
        }
    }

    /**
     * Runs only when the network is up and in-app details have been loaded. Either failing check
     * just logs, without calling error or webViewDisabled.
     */
    fun oneTimeProduct(error: (Throwable) -> Unit, webViewDisabled: (() -> Unit)? = null) {
        try {
            if (isNetworkConnected()) {
                if (productDetailsList.isNullOrEmpty().not()) {
                    // Hands off, inside the activity's lifecycleScope, to the oneTimeProduct
                    // overload that takes the coroutine scope. If the activity is gone, the safe
                    // call skips it silently.
                    activityRef.get()?.lifecycleScope?.launch {
                        this@Billing8Play.oneTimeProduct(this, webViewDisabled, error)
                    }
                } else {
                    Logger.log(Level.ERROR, Category.Billing, "No Product available")
                }
            } else {
                Logger.log(Level.ERROR, Category.Billing, "No Internet Connection")
            }
        } catch (ex: Throwable) {
            error(ex)
            Logger.log(
                Level.ERROR,
                Category.Billing,
                "oneTimeProduct() -> exception launching product flow:${ex.message}"
            )
        }
    }

    /**
     * productID is passed on to the scope-taking subscription overload. Here it is not checked
     * against subscriptionDetailsList; only non-emptiness of that list is required.
     */
    fun subscription(
        productID: String,
        webViewDisabled: (() -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null
    ) {
        try {
            if (isNetworkConnected()) {
                if (subscriptionDetailsList.isNullOrEmpty().not()) {
                    activityRef.get()?.lifecycleScope?.launch {
                        this@Billing8Play.subscription(
                            this,
                            webViewDisabled,
                            error,
                            productID,
                        )
                    }
                } else {
                    Logger.log(
                        Level.ERROR,
                        Category.Billing,
                        "No Subscription is available or getting invalid item"
                    )
                }
            } else {
                Logger.log(Level.ERROR, Category.Billing, "No Internet Connection")
            }
        } catch (ex: Exception) {
            Logger.log(
                Level.ERROR,
                Category.Billing,
                "exception launching subscription flow:${ex.message}"
            )
            error?.invoke(ex)
        }
    }


    /**
     * Looks up the caller's purchases of the given type off the main thread and reports a
     * PurchaseModel for productKey, or null when no purchases exist.
     */
    fun getPurchaseDetails(
        productKey: String,
        productType: String,
        purchaseModelListener: (PurchaseModel?) -> Unit
    ) {
        getAllPurchases(getBillingClient(), productType, object : AllPurchasesListener {
            override fun onResponse(productHistoryList: List<Purchase>?) {
                try {
                    // Each response restarts the client connection. An OK setup then reruns
                    // showProducts, so the detail lists are refreshed as a side effect of this
                    // lookup.
                    establishConnection()
                    if (!productHistoryList.isNullOrEmpty()) {
                        // Matches on the first product id of each purchase. For key "x" and
                        // purchases [["y"], ["x", "z"]], the second one is chosen. A purchase with
                        // an empty products list throws here, and the catch then never calls the
                        // listener.
                        val item = productHistoryList.firstOrNull {
                            it.products[0] == productKey
                        }
                        // When nothing matches, item is null and a PurchaseModel with every field
                        // null is passed, not null itself.
                        val purchaseModel = PurchaseModel(
                            item?.purchaseState,
                            item?.purchaseToken,
                            item?.products?.get(0),
                            item?.orderId,
                            item?.purchaseTime,
                            item?.developerPayload,
                            item?.isAcknowledged,
                            item?.isAutoRenewing,
                            item?.originalJson,
                            item?.packageName,
                            item?.quantity,
                            item?.signature
                        )
                        purchaseModelListener(purchaseModel)
                    } else {
                        Logger.log(Level.DEBUG, Category.Billing, "No purchase found")
                        purchaseModelListener(null)
                    }
                } catch (e: Throwable) {
                    Logger.log(
                        Level.ERROR, Category.Billing,
                        "getPurchaseDetails() -> getAllPurchases response error:${e.message}"
                    )
                }
            }
        })
    }

    /**
     * No client means no callback at all, so result is never called. The result is reported only
     * from consumeAsync's callback.
     */
    fun consumeThisToken(purchaseToken: String, result: (Boolean) -> Unit) {
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        getBillingClient()?.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A successful consume reconnects first, which on OK setup reruns the product
                // detail queries.
                establishConnection()
                result(true)
                Logger.log(Level.DEBUG, Category.Billing, "Purchase Consume Success")
            } else {
                result(false)
                Logger.log(Level.DEBUG, Category.Billing, "Purchase Consume Failed")
            }
        }
    }

    /**
     * Each call starts a new IO-dispatcher scope that is not tied to any lifecycle, so the lookup
     * continues even if the activity is destroyed.
     */
    private fun getAllPurchases(
        billingClient: BillingClient?,
        productType: String,
        allPurchasesListener: AllPurchasesListener,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The fully qualified name calls the package-level getAllPurchases, not this private
            // member, which would otherwise recurse into itself.
            com.brilaro.adssdk.billing.getAllPurchases(productType, billingClient, allPurchasesListener)
        }
    }
}
