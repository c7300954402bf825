/*
 * Starts an ads SDK from an activity and hands out ad objects. The secondary constructor stores
 * the premium flag and build info in companion fields and resets the per-session flags. It then
 * launches an IO coroutine in the activity's lifecycleScope that either only sets up Mobile Ads,
 * or also checks the WebView, registers the network observer on Main, sets up Mobile Ads and
 * starts a remote fetch. One second after that work returns, it calls the caller's
 * startRequestingAds on Main. Chainable setters change global switches, and internal factories
 * build the banner, full-screen and rewarded ad objects.
 */
package com.brilaro.adssdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.common.RequestConfiguration
import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig
import com.brilaro.adssdk.banner_ads.BannerAds
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.intertesialAds.FullScreenAds
import com.brilaro.adssdk.intertesialAds.InterstitialAdType
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.open_app_ad.AdsSdk
import com.brilaro.adssdk.rewarded_ads.RewardedAds
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.askedForUpdateInThisSession
import com.brilaro.adssdk.utils.checkWebViewEnabled
import com.brilaro.adssdk.utils.checkedWebView
import com.brilaro.adssdk.utils.isMainThread
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.reviewRequestedOnce
import com.brilaro.adssdk.utils.sdkRemotesJob
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Ads constructor() {


    /**
     * Off the main thread this only logs an error; construction still goes ahead.
     */
    init {
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.General,
                "Ads Sdk can't be initialized on a non-main thread. Please initialize on the main thread."
            )
        }
    }

    companion object {

        /**
         * These build fields and isPremiumUserr are set inside the constructor's coroutine, so
         * reads made before it runs see null or false.
         */
        var buildTypee: String? = null
        var buildFlavorr: String? = null

        /**
         * enableExceptionInDebug changes this only when AppUtils.isDebug() returns true.
         */
        var throwExceptions = false

        var showSnackBar = false


        var isPremiumUserr = false
        fun isPremiumUser(): Boolean = isPremiumUserr
    }


    @AdsSdk
    constructor(
        appId: String,
        context: FragmentActivity,
        premiumUser: Boolean,
        adsConfigList: List<String>,
        buildType: String,
        buildFlavor: String,
        onlyInitMobileAds: Boolean = false,
        delayForSdkRemoteFetch: Long = 3000,
        startRequestingAds: () -> Unit,
    ) : this() {
        Logger.log(Level.INFO, Category.General, "Ads init called")
        // Later get() calls inside the coroutine return null once the activity is collected, and
        // the steps that depend on them are skipped.
        val activityReference = WeakReference(context)
        // The coroutine belongs to the activity's lifecycleScope, so destroying the activity
        // cancels it and startRequestingAds is then never called.
        activityReference.get()?.lifecycleScope?.launch(Dispatchers.IO) {
            isPremiumUserr = premiumUser
            buildTypee = buildType
            buildFlavorr = buildFlavor

            // Reset the per-session flags
            askedForUpdateInThisSession = false
            reviewRequestedOnce = false

            if (onlyInitMobileAds) {
                initializeMobileAds(appId, activityReference, adsConfigList)
            } else {
                initAll(appId, activityReference, adsConfigList, delayForSdkRemoteFetch)
            }
            // This is a fixed wait. MobileAds.initialize is given an empty completion callback
            // here, so nothing waits for initialization to finish.
            delay(1000)
            withContext(Dispatchers.Main) {
                startRequestingAds()
            }
        }
    }

    private suspend fun initAll(
        appId: String,
        context: WeakReference<FragmentActivity>,
        adsConfigList: List<String>,
        delayForSdkRemoteFetch: Long
    ) {
        // The flag is cleared just before checkWebViewEnabled runs, and its result is only logged.
        checkedWebView = false
        val enabled = context.get()?.checkWebViewEnabled()
        Logger.log(Level.INFO, Category.General, "Web View status get -> enabled:$enabled")
        // The observer registration runs on Main because its LiveData must be observed there.
        withContext(Dispatchers.Main) {
            initAllOnMain(context)
        }
        // Mobile Ads setup is called before the remote fetch is launched.
        initializeMobileAds(appId, context, adsConfigList)
        fetchSdkRemotes(context, delayForSdkRemoteFetch)
    }

    /**
     * The main-thread part of the start: the network observer's LiveData must be observed on Main.
     */
    private fun initAllOnMain(context: WeakReference<FragmentActivity>) {
        context.get()?.registerNetworkObserver()
    }

    private fun initializeMobileAds(
        appId: String,
        context: WeakReference<FragmentActivity>,
        adsConfigList: List<String>
    ) {
        try {
            // If the WebView is not reported enabled, or the activity is gone, this returns before
            // the request configuration and volume are set.
            if (context.get()?.isWebViewEnabled() != true) return
            Logger.log(Level.INFO, Category.General, "Web View enabled initializing Mobile Ads")
            context.get()?.applicationContext?.let { appContext ->
                if (appId.isNotBlank()) {
                    val initConfig = InitializationConfig.Builder(appId).build()
                    MobileAds.initialize(appContext, initConfig) {}
                } else {
                    Logger.log(
                        Level.ERROR,
                        Category.General,
                        "Missing AdMob/Ad Manager app id; cannot initialize Mobile Ads"
                    )
                }
            }
            // The adsConfigList strings are passed in as test device ids.
            val requestConfig = RequestConfiguration.Builder()
                .setTestDeviceIds(adsConfigList)
                .build()
            MobileAds.setRequestConfiguration(requestConfig)
            MobileAds.setUserControlledAppVolume(0.5f)
        } catch (_: Exception) {
        }
    }

    private fun fetchSdkRemotes(activity: WeakReference<FragmentActivity>, delayMillis: Long) {
        // Any earlier fetch job is cancelled first, so repeated setup leaves only one job in the
        // shared sdkRemotesJob.
        sdkRemotesJob?.cancel()
        sdkRemotesJob = null
        sdkRemotesJob = activity.get()?.lifecycleScope?.launch(Dispatchers.IO) {
            // The fully qualified name calls the package-level function, not this private method
            // of the same name, which would recurse into itself.
            com.brilaro.adssdk.fetchSdkRemotes(activity, delayMillis)
        }
    }

    /**
     * Returns this so that setters can be chained after construction.
     */
    fun enableExceptionInDebug(value: Boolean): Ads {
        if (AppUtils.isDebug()) {
            throwExceptions = value
        }
        return this
    }

    fun enableToastAndSnackBar(value: Boolean): Ads {
        showSnackBar = value
        return this
    }

    internal fun adsBanners(
        mActivity: WeakReference<Activity>,
        screenName: String,
        validationType: AdValidationType,
        bannerFrame: WeakReference<ViewGroup?>,
        adType: String,
        adsKey: String,
        remoteConfig: Boolean,
        shimmerOrAdsSpace: WeakReference<View?>
    ): BannerAds {
       // adType is passed on as the banner's adSize, and adsKey as its production id.
       return BannerAds(
            screenName = screenName,
            validationAdType =  validationType,
            activityRef = mActivity,
            adContainer = bannerFrame,
            bannerProductionId = adsKey,
            adSize = adType,
            remoteValue = remoteConfig,
            shimmerLayout = shimmerOrAdsSpace
        )
    }

    internal fun fullScreenAd(
        activity: WeakReference<Activity>,
        screenName: String,
        validationAdType: AdValidationType,
        adId: String,
        adType: InterstitialAdType
    ): FullScreenAds {
        // The arguments are passed by position, so their order must match the FullScreenAds
        // constructor.
        return FullScreenAds(screenName, validationAdType,activity, adId, adType)
    }


    /**
     * Every call returns RewardedAds.instance(), whatever the caller.
     */
    internal fun rewardedAd(): RewardedAds {
        return RewardedAds.instance()
    }


}
