/*
 * Loads Google Mobile Ads banners of five kinds (adaptive, medium rectangle, large, collapsible
 * and inline adaptive) and hands load results to the per-kind load callbacks. Each loader is a
 * BannerAds extension that checks a per-kind loading flag in AppUtils, sets it, stores a new
 * AdView in the matching AppUtils field, and calls loadAd with bannerProductionId. Load results
 * arrive through an AdLoadCallback and are handled in a coroutine on the main dispatcher, where
 * logAdLoadEvent or logAdFailEvent record timing and analytics and
 * populateBannerIntoLatestContainer places the view; allowCollapsibleOverflow loosens clipping up
 * the view tree.
 */
package com.brilaro.adssdk.banner_ads

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.mediation.admob.AdMobAdapter
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.callbacks.BannerAdCallbacks
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Disables clipping on this view and its parents up to the content root,
// so an expanded collapsible banner can draw outside its container.
fun ViewGroup.allowCollapsibleOverflow() {
    // Any exception during the walk is logged at ERROR and swallowed, so callers never see a
    // failure.
    try {
        var currentView: ViewGroup? = this
        var parentCount = 0
        while (currentView != null) {
            currentView.clipChildren = false
            currentView.clipToPadding = false

            // The content root is changed too, because the check comes after the flags are set.
            // Views above it keep their clipping.
            if (currentView.id == android.R.id.content) break

            val parent = currentView.parent
            // A parent that is not a ViewGroup, such as the window's view root, casts to null and
            // ends the loop.
            currentView = parent as? ViewGroup
            parentCount++
        }
        // parentCount counts steps upward, not views changed. For container → LinearLayout →
        // content, three views are changed but the count is 2.
        Logger.log(
            Level.DEBUG,
            Category.BannerAd,
            "collapsible overflow enabled on $parentCount parent(s)"
        )
    } catch (ex: Exception) {
        Logger.log(
            Level.ERROR,
            Category.BannerAd,
            "allowCollapsibleOverflow exception:${ex.message}"
        )
    }

}

/**
 * Moves the given AdView into the container currently held by the caller. It makes the container
 * visible even when adView is null, leaving the container empty in that case.
 */
internal fun populateBannerIntoLatestContainer(
    adView: AdView?,
    container: ViewGroup?,
    shimmer: View?
) {
    if (container == null) return
    container.visibility = View.VISIBLE
    // Clears whatever the container held before, such as an earlier banner, so only one ad view
    // sits in it.
    container.removeAllViews()
    adView?.let {
        // An Android View can have only one parent. Without this detach, addView would throw
        // IllegalStateException for a view still attached elsewhere.
        val oldParent = it.parent as? ViewGroup
        oldParent?.removeView(it)
        container.addView(it)
    }
    shimmer?.visibility = View.GONE
}

/**
 * Loads a fixed 300x250 MEDIUM_RECTANGLE banner into AppUtils.mediumRectangleAd. When loading
 * succeeds and isPrecached is false, MediumRectangleBannerAdLoadCallback places it.
 */
internal fun BannerAds.createMediumRectangleBannerAd(
    callbacks: BannerAdCallbacks?,
    isPrecached: Boolean = false
) {
    // A new main-dispatcher scope is made per call, so the callback bodies below run on the UI
    // thread.
    val mainScope = CoroutineScope(Dispatchers.Main)
    try {
        activityRef.get() ?: return
        // Allows only one medium load in flight: a repeat call while the flag is set only logs and
        // returns.
        if (AppUtils.isMediumAdLoading) {
            Logger.log(
                Level.DEBUG,
                Category.BannerAd,
                "medium banner ad already in loading process"
            )
            return
        }

        // The view is built on the application context. If the activity was collected, the method
        // returns here before the flag is set.
        AppUtils.mediumRectangleAd = AdView(activityRef.get()?.applicationContext ?: return)
        AppUtils.isMediumAdLoading = true

        val request = BannerAdRequest.Builder(bannerProductionId, AdSize.MEDIUM_RECTANGLE).build()
        // The timestamp is taken just before loadAd, so the response time covers the whole
        // request.
        val loadReqMillis = System.currentTimeMillis()
        AppUtils.mediumRectangleAd?.loadAd(
            request,
            MediumRectangleBannerAdLoadCallback(mainScope, loadReqMillis, this, isPrecached)
        )

    } catch (_: Exception) {
    }
}

/**
 * Turns a successful load into logs and an analytics event. AppUtils.getAdResponseTime receives
 * the request time, the last four characters of the unit id (the whole id if it is shorter),
 * "load", and the banner type.
 */
internal fun logAdLoadEvent(
    loadReqMillis: Long,
    bannerProductionId: String,
    type: String
) {
    val responseTime = AppUtils.getAdResponseTime(
        loadReqMillis, bannerProductionId.takeLast(4), "load", ResponseAdTypes.BANNER.type
    )
    Logger.log(Level.DEBUG, Category.BannerAd, "$type banner ad response time:$responseTime")
    Logger.log(Level.DEBUG, Category.BannerAd, "$type banner ad loaded")
    // The same response-time string is passed as both arguments.
    firebaseAnalytics(responseTime, responseTime)
}

internal fun logAdFailEvent(
    loadReqMillis: Long,
    adId: String,
    loadAdError: LoadAdError,
    type: String
) {
    // Uses the same timing call as a successful load, but with "fail", so failures and successes
    // are tagged apart.
    val responseTime = AppUtils.getAdResponseTime(
        loadReqMillis, adId.takeLast(4), "fail", ResponseAdTypes.BANNER.type
    )
    Logger.log(Level.DEBUG, Category.BannerAd, "$type banner ad response time:$responseTime")
    Logger.log(Level.ERROR, Category.BannerAd, "$type banner ad loading failed:${loadAdError.message}")
    // The error description from AppUtils.getAdFailError is sent before the response-time event.
    val adFailError = AppUtils.getAdFailError(adId, loadAdError, ResponseAdTypes.BANNER.type)
    firebaseAnalytics(adFailError, adFailError)
    firebaseAnalytics(responseTime, responseTime)
}

/**
 * Loads the adaptive banner into AppUtils.adViewAdaptive, sized to fit
 * AppUtils.adaptiveFrameLayoutView.
 */
internal fun BannerAds.createBannerAd(
    callbacks: BannerAdCallbacks?,
    isPrecached: Boolean = false
) {
    val mainScope = CoroutineScope(Dispatchers.Main)
    try {
        activityRef.get() ?: return
        if (AppUtils.isAdaptiveAdLoading) {
            Logger.log(
                Level.DEBUG,
                Category.BannerAd,
                "Default banner ad already in loading process"
            )
            return
        }
        AppUtils.adViewAdaptive = AdView(activityRef.get()?.applicationContext ?: return)

        // Size depends on both the activity and the frame layout. If either weak reference is
        // empty, the method returns before the flag is set and before any request is made.
        val adaptiveAdSize = AppUtils.adSize(
            activityRef.get() ?: return,
            AppUtils.adaptiveFrameLayoutView?.get() ?: return
        )
        AppUtils.isAdaptiveAdLoading = true
        val request =
            BannerAdRequest.Builder(bannerProductionId, adaptiveAdSize).build()
        val loadReqMillis = System.currentTimeMillis()

        AppUtils.adViewAdaptive?.loadAd(
            request, BannerAdLoadCallback(mainScope, loadReqMillis, this, isPrecached)
        )

    } catch (_: Exception) {
    }
}

/**
 * Loads a collapsible banner into AppUtils.collapseAbleAdView for adContainer. expandToTop chooses
 * the edge value sent to the AdMob adapter.
 */
internal fun BannerAds.loadCollapsibleBanner(
    expandToTop: Boolean,
    callbacks: BannerAdCallbacks?,
    isPrecached: Boolean = false
) {
    val mainScope = CoroutineScope(Dispatchers.Main)
    try {
        activityRef.get() ?: return
        if (AppUtils.isBannerCollapseAdLoading) {
            Logger.log(
                Level.DEBUG,
                Category.BannerAd,
                "collapsible banner ad already in loading process"
            )
            return
        }

        // The weak references are read into locals, so the activity and container stay strongly
        // held for the rest of the setup.
        val activity = activityRef.get()
        val container = adContainer.get()
        if (activity == null || container == null) {
            Logger.log(
                Level.ERROR,
                Category.BannerAd,
                "can't load collapsible banner," +
                        " activity:${activity != null} container:${container != null}"
            )
            return
        }
        AppUtils.isBannerCollapseAdLoading = true

        // The "collapsible" extra names the edge the banner is anchored to; "bottom" expands upward
        val collapsibleExtras = Bundle()
        if (expandToTop) collapsibleExtras.putString("collapsible", "bottom")
        else collapsibleExtras.putString("collapsible", "top")
        // Unlike the other loaders, this view is built with the activity rather than the
        // application context.
        AppUtils.collapseAbleAdView = AdView(activity)

        // Size is computed from adContainer itself rather than from a shared frame-layout field in
        // AppUtils.
        val collapsibleSize = AppUtils.adSize(activity, container)
        Logger.log(
            Level.DEBUG,
            Category.BannerAd,
            "collapsible banner requesting expandToTop:$expandToTop size:$collapsibleSize"
        )

        // The extras bundle is attached for AdMobAdapter only, so the collapsible setting applies
        // to that ad source.
        val request = BannerAdRequest.Builder(
            bannerProductionId,
            collapsibleSize
        )
            .putAdSourceExtrasBundle(AdMobAdapter::class.java, collapsibleExtras)
            .build()
        val loadReqMillis = System.currentTimeMillis()

        AppUtils.collapseAbleAdView?.loadAd(request, object : AdLoadCallback<BannerAd> {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mainScope.launch {
                    collapsibleBannerLoadFailed(loadReqMillis, this@loadCollapsibleBanner, adError)
                }
            }

            override fun onAdLoaded(ad: BannerAd) {
                mainScope.launch {
                    handleCollapsibleBannerLoaded(
                        loadReqMillis, this@loadCollapsibleBanner, ad, isPrecached, mainScope
                    )
                }
            }
        })

    } catch (_: Exception) {
    }
}

/**
 * Loads a fixed LARGE_BANNER into AppUtils.largeBannerAd, with the same flag, callback and refresh
 * steps as the medium rectangle.
 */
internal fun BannerAds.createLargeBannerAd(
    callbacks: BannerAdCallbacks?,
    isPrecached: Boolean = false
) {
    val mainScope = CoroutineScope(Dispatchers.Main)
    try {
        activityRef.get() ?: return
        if (AppUtils.isLargeAdLoading) {
            Logger.log(
                Level.DEBUG,
                Category.BannerAd,
                "large banner ad already in loading process"
            )
            return
        }
        AppUtils.largeBannerAd = AdView(activityRef.get()?.applicationContext ?: return)
        AppUtils.isLargeAdLoading = true
        val request = BannerAdRequest.Builder(bannerProductionId, AdSize.LARGE_BANNER).build()
        val loadReqMillis = System.currentTimeMillis()
        AppUtils.largeBannerAd?.loadAd(
            request, LargeBannerAdLoadCallback(mainScope, loadReqMillis, this, isPrecached)
        )

    } catch (_: Exception) {
    }
}

/**
 * Loads an inline adaptive banner into AppUtils.inlineAdaptiveAdView. Its size comes from the
 * activity, AppUtils.inlineAdaptiveFrameLayoutView and maxHeight.
 */
internal fun BannerAds.createInlineAdaptiveBanner(
    callbacks: BannerAdCallbacks?,
    maxHeight: Int,
    isPrecached: Boolean = false
) {
    val mainScope = CoroutineScope(Dispatchers.Main)
    try {
        activityRef.get() ?: return
        if (AppUtils.isInlineAdaptiveAdLoading) {
            Logger.log(
                Level.DEBUG,
                Category.BannerAd,
                "Inline Adaptive banner ad already in loading process"
            )
            return
        }

        Logger.log(
            Level.DEBUG, Category.BannerAd, "Inline Adaptive banner ad start loading"
        )

        AppUtils.inlineAdaptiveAdView = AdView(activityRef.get()?.applicationContext ?: return)

        // maxHeight is passed straight to AppUtils.getInlineAdaptiveAdSize. This call returns
        // early, before the flag is set, if the activity or the frame reference is empty.
        val inlineAdaptiveAdSize =
            AppUtils.getInlineAdaptiveAdSize(
                activityRef.get() ?: return,
                AppUtils.inlineAdaptiveFrameLayoutView?.get() ?: return, maxHeight
            )
        AppUtils.isInlineAdaptiveAdLoading = true

        val request =
            BannerAdRequest.Builder(bannerProductionId, inlineAdaptiveAdSize).build()
        val loadReqMillis = System.currentTimeMillis()
        AppUtils.inlineAdaptiveAdView?.loadAd(
            request,
            InlineAdaptiveBannerLoadCallback(mainScope, loadReqMillis, this, isPrecached)
        )

    } catch (_: Exception) {

    }
}
