package com.brilaro.adssdk.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.Size
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.helpers.ConnectivityState
import com.brilaro.adssdk.utils.helpers.ConnectivityStatus
import com.brilaro.adssdk.utils.helpers.LoadingAdDialog
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.brilaro.adssdk.utils.preferences.PrefEnums

import com.quametor.sdk.R
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Try/catch wrapper.
 *
 * @param action to execute in try/catch block
 * @return result of action if success, or null
 */
fun <T> tryCatch(action: () -> T): T? =
    try {
        action.invoke()
    } catch (e: Exception) {
        null
    }

private val activityJob: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO + SupervisorJob()) }

internal var sdkRemotesJob: Job? = null

internal var loadingAdDialog: WeakReference<LoadingAdDialog?>? = null

private var billingClient: BillingClient? = null

private const val logTagPurchase = "checkOldPurchases"

/**
 * Loads single image into [ImageView].
 *
 * @param imageUrl url of the image
 */
fun ImageView.loadFromUrl(imageUrl: String) {
    Glide.with(this)
        .load(imageUrl)
        .into(this)
}

/**
 * Showing keyboard for view.
 */
fun View.showKeyboard() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    requestFocus()
    manager.showSoftInput(this, 0)
}

/**
 * Makes the view visible.
 */
fun View.show(): View {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
    return this
}

/**
 * Hides keyboard for view.
 *
 * @return result of operation, or null == false
 */
fun View.hideKeyboard(): Boolean =
    tryCatch {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(windowToken, 0)
    } == true

/**
 * Makes the view invisible.
 */
fun View.invisible(): View {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
    return this
}

/**
 * Makes the view gone.
 */
fun View.gone(): View {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
    return this
}

/**
 * Opens email intent.
 *
 * @param email email address
 * @param subject email subject
 * @param text email text
 * @return success of the action, or null == false
 */
fun Context.email(email: String, subject: String = "", text: String = ""): Boolean =
    tryCatch {
        Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            if (subject.isNotBlank()) {
                putExtra(Intent.EXTRA_SUBJECT, subject)
            }
            if (text.isNotBlank()) {
                putExtra(Intent.EXTRA_TEXT, text)
            }
        }.also { startActivity(it) }
        true
    } == true

/**
 * Opens sharing intent.
 *
 * @param text sharing text
 * @param subject sharing subject
 * @return success of the action, or null == false
 */
fun Context.share(text: String, subject: String = ""): Boolean =
    tryCatch {
        Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }.let {
            startActivity(Intent.createChooser(it, null))
        }
        true
    } == true

/**
 * Opens url in external app.
 *
 * @param url valid http url
 * @param newTask set flag of Intent.Flags#ACTIVITY_NEW_TASK
 * @return success of the action, or null == false
 */
fun Context.browse(url: String, newTask: Boolean = false): Boolean =
    tryCatch {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            if (newTask) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }.also { startActivity(it) }
        true
    } == true

/**
 * Opens rating intent.
 */
fun Context.rateUs() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=${packageName}")))
    } catch (e: android.content.ActivityNotFoundException) {
        startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")))
    }
}


/**
 * Convert DP (Density Pixel) to Pixel
 */
fun Context.convertDpToPixel(dp: Float): Float {
    return dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * Convert Pixel to DP (Density Pixel)
 */
fun Context.convertPixelsToDp(px: Float): Float {
    return px / (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

/**
 * Simple function to find out if app is in foreground.
 */
fun Context.isAppInForeground(): Boolean {
    // Use activity manager and get running app processes.
    return when (val activityManager = getSystemService(Context.ACTIVITY_SERVICE)) {
        is ActivityManager -> {
            val runningAppProcesses = activityManager.runningAppProcesses
            return if (runningAppProcesses.isNullOrEmpty()) {
                false
            } else {
                // Only the first foreground process is compared with this package
                val foregroundProcess = runningAppProcesses.firstOrNull { process ->
                    process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }
                foregroundProcess != null && foregroundProcess.processName == packageName
            }
        }

        else -> false
    }
}

/**
 * Copy text to device's clipboard manager. Works for all version
 */
fun Context.copyToClipboard(text: String) {
    val clipboard: ClipboardManager? =
        ContextCompat.getSystemService(this, ClipboardManager::class.java)
    val clip = ClipData.newPlainText("label", text)
    clipboard?.setPrimaryClip(clip)

}

/**
 * Get text from device's clipboard manager. Return empty text if not found
 */
fun Context.getTextFromClipboard(): CharSequence {
    val clipboard: ClipboardManager? =
        ContextCompat.getSystemService(this, ClipboardManager::class.java)
    val clipData = clipboard?.primaryClip
    if ((clipData != null) && (clipData.itemCount > 0)) {
        return clipData.getItemAt(0).coerceToText(this)
    }
    return ""
}

/**
 * Check if permission is granted
 */

fun Context.isPermissionGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Check if permissions are granted
 */
fun Context.arePermissionsGranted(vararg permissions: String): Boolean =
    permissions.all {
        ContextCompat.checkSelfPermission(
            this,
            it
        ) == PackageManager.PERMISSION_GRANTED
    }

fun isNetworkConnected(): Boolean {
    return networkObserver?.networkConnected ?: false
}

internal fun currentConnectivityState(): ConnectivityState {
    return networkObserver?.currentState ?: ConnectivityState.UNAVAILABLE
}

/**
 * Shows loading dialog Ad
 */
fun Activity.loadingAdDialog(
    binding: ConstraintLayout?,
    dialogFullscreenEnable: Boolean,
    title: String? = null
) {
    loadingAdDialog?.get()?.dismiss()
    loadingAdDialog = null
    if (isFinishing || isDestroyed) {
        return
    }
    val dialog = LoadingAdDialog(this, binding, dialogFullscreenEnable, title)
    // The shared reference is weak, so the activity's window holds the dialog until its caller
    // shows it; otherwise it could be collected first and the flow waiting on it would stop.
    window?.decorView?.setTag(R.id.loading_ad_dialog, dialog)
    loadingAdDialog = WeakReference(dialog)
}

/**
 * Checks if the app is installed from PlayStore
 */
private fun Context.isInstalledFromPlayStore(): Boolean {
    // The package name of the app that has installed your app
    val installer = packageManager.getInstallerPackageName(packageName)

    // true if your app has been downloaded from Play Store
    return installer != null && installer == "com.android.vending"
}

/**
 * Shows result of whether user has old purchased or not
 * @param callback Boolean
 */
fun FragmentActivity.checkOldPurchases(callback: (Boolean) -> Unit) {
    val pendingPurchasesParams =
        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
    val purchasesResult = PurchasesUpdatedListener { _, _ -> }
    val billingClient =
        BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams)
            .setListener(purchasesResult)
            .build()

    billingClient.startConnection(object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            Log.d(logTagPurchase, "onBillingServiceDisconnected")
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d(logTagPurchase, "onBillingSetupFinished Response Code -> OK")

                checkSubscriptions(this@checkOldPurchases, billingClient) { subscriptionsFound ->
                    if (subscriptionsFound) {
                        callback(true)
                    } else {
                        checkPurchases(this@checkOldPurchases, billingClient) { oldPurchasesFound ->
                            callback(oldPurchasesFound)
                        }
                    }
                }

            } else {
                Log.d(
                    logTagPurchase,
                    "onBillingSetupFinished Response Not Okay:" + billingResult.debugMessage
                )
            }
        }

    })
}

private fun checkPurchases(
    activity: FragmentActivity,
    billingClient: BillingClient?,
    result: (Boolean) -> Unit
) {
    val queryPurchaseParams: QueryPurchasesParams =
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()

    billingClient?.queryPurchasesAsync(queryPurchaseParams) { billingResult1, purchaseList1 ->
        if (billingResult1.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("CheckOldPurchases", "checkPurchases:$purchaseList1")

            if (purchaseList1.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                Ads.isPremiumUserr = true
                result.invoke(true)
            } else {
                Ads.isPremiumUserr = false
                result.invoke(false)
            }
        } else {
            Log.e(logTagPurchase, "Error querying purchases: ${billingResult1.debugMessage}")
            result.invoke(false)
        }
    }
}


private fun checkSubscriptions(
    activity: FragmentActivity,
    billingClient: BillingClient?,
    result: (Boolean) -> Unit
) {
    val queryPurchaseParams: QueryPurchasesParams =
        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

    billingClient?.queryPurchasesAsync(queryPurchaseParams) { billingResult, pruchaseList ->

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(logTagPurchase, "checkSubscriptions:$pruchaseList")
            if (pruchaseList.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                // Any purchased subscription counts as an old purchase
                result.invoke(true)
            } else {
                result.invoke(false)
            }
        } else {
            Log.e(logTagPurchase, "Error querying subscription: ${billingResult.debugMessage}")
            result.invoke(false)
        }
    }
}

private fun consumePurchase(purchase: String, billingClient: BillingClient?) {
    val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase).build()
    billingClient?.consumeAsync(consumeParams) { billingResult, _ ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        }
    }
}


/**
 * Shows snackbar in debug builds if Ads snackbar flag is true
 * @param msg String
 */
fun Activity?.showSnackBar(msg: String) {
    if (AppUtils.isDebug() && Ads.showSnackBar && this != null) {
        val rootView = this.window?.decorView?.rootView
        if (rootView != null) {
            try {
                Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

private var toast: Toast? = null

/**
 * Shows toast in debug builds if Ads snackbar flag is true
 * @param msg String
 */
fun Context?.toast(msg: String) {
    if (this == null) {
        return
    }
    if (AppUtils.isDebug() && Ads.showSnackBar) {
        toast?.cancel()
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG)
        toast?.show()
    }
}

/**
 * Starts the activity and launches a background job with the screen names
 * @param intent Intent
 * @param from String
 * @param to String
 */
fun Context?.startActivityITZ(
    intent: Intent,
    @Size(min = 1, max = 13) from: String,
    @Size(min = 1, max = 13) to: String
) {
    tryCatch {
        this?.startActivity(intent)
        activityJob.launch {
            Logger.log(Level.DEBUG, Category.General, "startActivityITZ from:$from to:$to")
            trackStartActivityITZ(from, to)
        }
    }
}


fun NavController.navigateITZ(
    src: Int,
    dest: Int,
    @Size(min = 1, max = 13) from: String,
    @Size(min = 1, max = 13) to: String,
    bundle: Bundle? = null,
    options: NavOptions? = null,
    extras: Navigator.Extras? = null
) {
    tryCatch {
        if (currentDestination?.id == src) {
            navigate(dest, bundle, options, extras)
            activityJob.launch {
                Logger.log(Level.DEBUG, Category.General, "navigateITZ from:$from to:$to")
                trackNavigateITZ(from, to)
            }
        }
    }
}

fun getTimeDifference(consentRequestedTime: Long): String {
    // Record the time when the response is received
    val responseReceivedMillis = System.currentTimeMillis()

    // Calculate time difference in milliseconds
    val timeDifferenceMillis = responseReceivedMillis - consentRequestedTime

    // Convert time difference to seconds
    val calculatedSeconds = timeDifferenceMillis / 1000

    return diffInSeconds(calculatedSeconds)
}

private fun diffInSeconds(calculatedSeconds: Long): String {
    // Update seconds based on the calculated seconds
    return if (calculatedSeconds in 0..45) "in_${calculatedSeconds}_secs" else "after_45_secs"
}

fun Context.isWebViewEnabled(): Boolean = isWebViewEnabled

/**
 * Checks once whether a WebView instance can be created and caches the result.
 * @return Boolean
 */
suspend fun Context.checkWebViewEnabled(): Boolean = withContext(Dispatchers.IO) {
    return@withContext try {
        if (!checkedWebView) {
            checkedWebView = true
            val myPrefHelper = MyPrefHelper.getInstance(this@checkWebViewEnabled.applicationContext)
            val isChecked = myPrefHelper?.getBoolean(PrefEnums.CHECKED_WEB_VIEW.toString())
            if (isChecked == false) {
                myPrefHelper?.putBoolean(PrefEnums.CHECKED_WEB_VIEW.toString(), true)
                val webViewAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW) && canCreateWebView()
                myPrefHelper?.putBoolean(PrefEnums.WEB_VIEW_ENABLED.toString(), webViewAvailable)
            }
            isWebViewEnabled = myPrefHelper?.getBoolean(PrefEnums.WEB_VIEW_ENABLED.toString()) ?: false
        }
        isWebViewEnabled
    } catch (e: Exception) {
        false
    }
}

private fun canCreateWebView() : Boolean = try {
    CookieManager.getInstance()
    true
} catch (e: Exception) {
    false
}

fun getScreenSizeCategory(activity: Activity): ScreenSizeCategory {
    try {
        val heightInDp: Int = activity.resources.configuration.screenHeightDp
        val widthInDp : Int = activity.resources.configuration.screenWidthDp
        Logger.log(Level.DEBUG, Category.General, "getScreenSizeCategory width:$widthInDp height:$heightInDp")

        return when {
            heightInDp < 640 -> ScreenSizeCategory.SMALL
            heightInDp >= 640 && heightInDp < 720 -> ScreenSizeCategory.NORMAL
            heightInDp >= 720 -> ScreenSizeCategory.LARGE
            else -> ScreenSizeCategory.DEFAULT
        }

    } catch (e: Exception) {
        Logger.log(Level.ERROR, Category.General, "error getting screen size category:${e.message}")
        return ScreenSizeCategory.DEFAULT
    }
}

fun isMainThread() : Boolean = Looper.myLooper() == Looper.getMainLooper()


private var networkObserver: ConnectivityStatus? = null
private var networkLiveDataObserver : Observer<Boolean>? = null

fun Context.registerNetworkObserver() {
    if (networkObserver == null) {
        networkObserver = ConnectivityStatus(applicationContext)
    }
    if (networkLiveDataObserver == null) {
        networkLiveDataObserver = Observer { connected: Boolean ->
            AppUtils.networkObserver?.invoke(connected)
        }
    }

    if (!(networkObserver?.hasActiveObservers() ?: true)) {
        networkLiveDataObserver?.let { observer -> networkObserver?.observeForever(observer) }
    }
}


fun Context.parseRemoteColor(remoteColorCode : String, @ColorRes defaultColor : Int) : Int {
    return try {
        Color.parseColor(remoteColorCode)
    } catch (e: Exception) {
        Logger.log(Level.ERROR, Category.General, "parseRemoteColor exception: ${e.message}")
        ContextCompat.getColor(this, defaultColor)
    }
}

fun unregisterNetworkObserver() {
    networkLiveDataObserver?.let { observer ->
        networkObserver?.removeObserver(observer)
    }
    networkLiveDataObserver = null
    networkObserver = null
}
