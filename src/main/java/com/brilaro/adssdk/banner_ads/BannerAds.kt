/*
 * Sets up and starts loading one banner ad in one of five sizes, keeping its container, shimmer
 * view, callbacks and loading flag in per-size shared slots on AppUtils. The constructor registers
 * a network observer, checks the ad id and, when the remote flag is on, makes this container the
 * current slot for its size. loadBanner then stores the callbacks, checks the gating
 * conditions and either waits for the container's next layout pass or, when pre-caching, starts
 * at once. Both paths end in createBannerForSize, which passes this instance to the
 * size-specific create function. The constructor must run before loadBanner, because loadBanner
 * reads the slots it sets.
 */
package com.brilaro.adssdk.banner_ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.callbacks.BannerAdCallbacks
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.logger.ResponseAdTypes
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.registerNetworkObserver
import com.brilaro.adssdk.utils.showSnackBar
import java.lang.ref.WeakReference

/**
 * Views are held through weak references, so every use reads them with get() and skips the step
 * when the view has been collected; adSize is matched against AdTypes names as strings.
 */
internal class BannerAds(
    screenName: String,
    validationAdType: AdValidationType = AdValidationType.BANNER_AD,
    internal val activityRef: WeakReference<Activity>,
    internal val adContainer: WeakReference<ViewGroup?>,
    internal var bannerProductionId: String,
    internal val adSize: String,
    private var remoteValue: Boolean,
    var shimmerLayout: WeakReference<View?>
) {

    /**
     * Holds the container's ViewTreeObserver together with the container itself. It is set only in
     * the non-pre-cache path of loadBanner, so on a fresh instance it is null.
     */
    var viewTreeObserver: Pair<ViewTreeObserver, ViewGroup>? = null
    /**
     * Filled from the container's measured size in the layout listener; stays 0 when the pre-cache
     * path skips the layout wait.
     */
    var viewHeight: Int = 0
    var viewWidth: Int = 0
    /**
     * Replaced on every loadBanner call, including calls that fail the gate, and read by the
     * banner event callbacks.
     */
    internal var paidEventListener: OnPaidEventListener? = null
    internal var callbacksRemove: (() -> Unit)? = null

    init {
        // Uses the application context; nothing is registered if the activity reference is already
        // cleared.
        activityRef.get()?.applicationContext?.registerNetworkObserver()
        // Runs whether or not the remote flag is on.
        AppUtils.checkAdIdValidity(screenName, validationAdType, bannerProductionId)
        // When the remote flag is off, the shared slots keep whatever container an earlier
        // instance stored.
        if (remoteValue) {
            // A size string that matches no AdTypes entry leaves every slot untouched.
            when (adSize) {
                AdTypes.BANNER.toString() -> {
                    AppUtils.adaptiveFrameLayoutView?.get()?.apply {
                        if (this.viewTreeObserver.isAlive) {
                            this.viewTreeObserver.removeOnGlobalLayoutListener(null)
                        }
                    }
                    // New weak references replace the old slot, so later loads of this size render
                    // into this container and shimmer.
                    AppUtils.adaptiveShimmerLayoutView = WeakReference(shimmerLayout.get())
                    AppUtils.adaptiveFrameLayoutView = WeakReference(adContainer.get())
                }

                // The same slot swap as the BANNER branch, here for medium rectangle slots.
                AdTypes.MEDIUM_RECTANGLE.toString() -> {
                    AppUtils.mediumFrameLayoutView?.get()?.apply {
                        if (this.viewTreeObserver.isAlive) {
                            this.viewTreeObserver.removeOnGlobalLayoutListener(null)
                        }
                    }
                    AppUtils.mediumShimmerLayoutView = WeakReference(shimmerLayout.get())
                    AppUtils.mediumFrameLayoutView = WeakReference(adContainer.get())
                }

                // The same slot swap for collapsible slots.
                AdTypes.Collapse.toString() -> {
                    AppUtils.collapsibleFrameLayoutView?.get()?.apply {
                        if (this.viewTreeObserver.isAlive) {
                            this.viewTreeObserver.removeOnGlobalLayoutListener(null)
                        }
                    }
                    AppUtils.collapsibleShimmerLayoutView = WeakReference(shimmerLayout.get())
                    AppUtils.collapsibleFrameLayoutView = WeakReference(adContainer.get())
                }

                // The same slot swap for large banner slots.
                AdTypes.LARGE_BANNER.toString() -> {
                    AppUtils.largeFrameLayoutView?.get()?.apply {
                        if (this.viewTreeObserver.isAlive) {
                            this.viewTreeObserver.removeOnGlobalLayoutListener(null)
                        }
                    }
                    AppUtils.largeShimmerLayoutView = WeakReference(shimmerLayout.get())
                    AppUtils.largeFrameLayoutView = WeakReference(adContainer.get())
                }

                // The same slot swap for inline adaptive slots.
                AdTypes.INLINE_ADAPTIVE.toString() -> {
                    AppUtils.inlineAdaptiveFrameLayoutView?.get()?.apply {
                        if (this.viewTreeObserver.isAlive) {
                            this.viewTreeObserver.removeOnGlobalLayoutListener(null)
                        }
                    }
                    AppUtils.inlineAdaptiveShimmerLayoutView = WeakReference(shimmerLayout.get())
                    AppUtils.inlineAdaptiveFrameLayoutView = WeakReference(adContainer.get())
                }
            }

        }
    }

    /**
     * maxHeight is used only by inline adaptive banners and expandToTop only by collapsible ones;
     * preCacheAds skips the wait for layout.
     */
    fun loadBanner(
        callbacks: BannerAdCallbacks?,
        maxHeight: Int = 0,
        expandToTop: Boolean = true,
        preCacheAds: Boolean = false,
        onPaidEventListener: OnPaidEventListener? = null
    ) {
        paidEventListener = onPaidEventListener
        // Callbacks go into the shared per-size slot before any check, so a call made during a
        // running load replaces the callbacks that load reports to; createBannerForSize reads
        // them from the slot, not from this parameter.
        when (adSize) {
            AdTypes.BANNER.toString() -> AppUtils.adaptiveAdViewListener = callbacks

            AdTypes.MEDIUM_RECTANGLE.toString() -> AppUtils.mediumAdViewListener = callbacks

            AdTypes.Collapse.toString() -> AppUtils.collapsibleAdViewListener = callbacks

            AdTypes.LARGE_BANNER.toString() -> AppUtils.largeAdViewListener = callbacks

            AdTypes.INLINE_ADAPTIVE.toString() -> AppUtils.inlineAdaptiveAdViewListener = callbacks
        }

        // A collected activity counts as WebView disabled, which sends the call to the failure
        // branch.
        val webViewEnabled = activityRef.get()?.isWebViewEnabled() ?: false
        // All four conditions must hold; a premium user or a lost network always takes the failure
        // branch.
        if (webViewEnabled && isNetworkConnected() && remoteValue && !Ads.isPremiumUser()) {
            // Each size has its own loading flag, so a medium rectangle load in progress does not
            // block a BANNER request; an unknown size reads as not loading.
            val isLoading = when (adSize) {
                AdTypes.BANNER.toString() -> AppUtils.isAdaptiveAdLoading
                AdTypes.MEDIUM_RECTANGLE.toString() -> AppUtils.isMediumAdLoading
                AdTypes.Collapse.toString() -> AppUtils.isBannerCollapseAdLoading
                AdTypes.LARGE_BANNER.toString() -> AppUtils.isLargeAdLoading
                AdTypes.INLINE_ADAPTIVE.toString() -> AppUtils.isInlineAdaptiveAdLoading
                else -> false
            }

            // No second request is made; only the callbacks slot was updated above.
            if (isLoading) {
                Logger.log(
                    Level.DEBUG,
                    Category.BannerAd,
                    "$adSize banner already loading; attached latest callbacks"
                )
            } else {

                Logger.log(
                    Level.DEBUG,
                    Category.BannerAd,
                    "loading $adSize remote Enabled: $remoteValue bannerId:$bannerProductionId"
                )
                Logger.log(Level.DEBUG, Category.BannerAd, "preCacheAds: $preCacheAds")

                // The request event is logged before the container lookup, so it is recorded even
                // when a missing container ends the call below.
                AppUtils.logAdRequestingEvent(bannerProductionId, ResponseAdTypes.BANNER.type)

                if (!preCacheAds) {
                    when (adSize) {
                        AdTypes.BANNER.toString() -> {
                            // If the slot's container has been collected, the method returns
                            // without starting a load or calling any callback.
                            viewTreeObserver =
                                AppUtils.adaptiveFrameLayoutView?.get()?.viewTreeObserver?.run {
                                    Pair(this, AppUtils.adaptiveFrameLayoutView?.get() ?: return)
                                } ?: return
                        }

                        AdTypes.MEDIUM_RECTANGLE.toString() -> {
                            viewTreeObserver = AppUtils.mediumFrameLayoutView?.get()?.viewTreeObserver?.let {
                                Pair(it, AppUtils.mediumFrameLayoutView?.get() ?: return)
                            } ?: return
                        }

                        AdTypes.Collapse.toString() -> {
                            viewTreeObserver =
                                AppUtils.collapsibleFrameLayoutView?.get()?.viewTreeObserver?.let {
                                    Pair(it, AppUtils.collapsibleFrameLayoutView?.get() ?: return)
                                } ?: return
                        }

                        AdTypes.LARGE_BANNER.toString() -> {
                            viewTreeObserver =
                                AppUtils.largeFrameLayoutView?.get()?.viewTreeObserver?.let {
                                    Pair(it, AppUtils.largeFrameLayoutView?.get() ?: return)
                                } ?: return
                        }

                        AdTypes.INLINE_ADAPTIVE.toString() -> {
                            Logger.log(Level.DEBUG, Category.BannerAd, "Inline adaptive banner")
                            viewTreeObserver =
                                AppUtils.inlineAdaptiveFrameLayoutView?.get()?.viewTreeObserver?.let {
                                    Pair(
                                        it,
                                        AppUtils.inlineAdaptiveFrameLayoutView?.get() ?: return
                                    )
                                } ?: return
                        }

                        else -> return
                    }

                    // When the observer is no longer alive no listener is added, and nothing is
                    // loaded for this call.
                    if (viewTreeObserver?.first?.isAlive == true) {
                        viewTreeObserver?.first?.addOnGlobalLayoutListener(
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // Wait for the container to be laid out so its size is known
                                    val container = viewTreeObserver?.second ?: return
                                    // The listener removes itself first, so it runs once; staying
                                    // attached would start a new request on every later layout
                                    // pass.
                                    if (container.viewTreeObserver.isAlive) {
                                        container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    }
                                    viewWidth = container.width
                                    viewHeight = container.height
                                    // Runs only after the width and height above are stored, so
                                    // the create functions see the laid-out size.
                                    createBannerForSize(maxHeight, expandToTop, preCacheAds)
                                }
                            }
                        )
                        // A container that is already laid out gets no pass by itself.
                        viewTreeObserver?.second?.requestLayout()
                    }
                } else {
                    // Pre-caching does not wait for layout, so viewWidth and viewHeight keep their
                    // earlier values, 0 on a new instance.
                    createBannerForSize(maxHeight, expandToTop, preCacheAds)
                }
            }
        } else {
            // Every failed gate reports to the callbacks through onAdValidate before the views are
            // hidden.
            callbacks?.onAdValidate()
            if (remoteValue) {
                // With the remote flag on, the container is the one held with viewTreeObserver,
                // or on a fresh instance the one passed to the constructor.
                (viewTreeObserver?.second ?: adContainer.get())?.visibility = View.GONE
                shimmerLayout.get()?.visibility = View.GONE
            } else {
                // With the remote flag off, the container passed to the constructor is hidden
                // directly.
                adContainer.get()?.visibility = View.GONE
                shimmerLayout.get()?.visibility = View.GONE
            }
            // Connectivity and premium state are read again for the message, so they show the
            // values at logging time.
            val msg = "can't load banner ad network available:${isNetworkConnected()}" +
                    " remote enabled:${remoteValue}" +
                    " purchased:${Ads.isPremiumUser()}" +
                    " web view enabled:${webViewEnabled}"
            Logger.log(Level.ERROR, Category.BannerAd, msg)
            // The snackbar appears only while the activity is still referenced.
            activityRef.get()?.showSnackBar(msg)
        }
    }

    /**
     * Picks the create function for adSize, passing this instance and the callbacks currently in
     * the size's shared slot.
     */
    private fun createBannerForSize(
        maxHeight: Int = 0, expandToTop: Boolean, isPrecached: Boolean
    ) {
        when (adSize) {
            AdTypes.BANNER.toString() -> {
                createBannerAd(AppUtils.adaptiveAdViewListener, isPrecached)
            }

            AdTypes.MEDIUM_RECTANGLE.toString() -> {
                createMediumRectangleBannerAd(AppUtils.mediumAdViewListener, isPrecached)
            }

            AdTypes.Collapse.toString() -> {
                // expandToTop reaches only the collapsible loader.
                loadCollapsibleBanner(
                    expandToTop,
                    AppUtils.collapsibleAdViewListener,
                    isPrecached
                )
            }

            AdTypes.LARGE_BANNER.toString() -> {
                createLargeBannerAd(AppUtils.largeAdViewListener, isPrecached)
            }

            AdTypes.INLINE_ADAPTIVE.toString() -> {
                // maxHeight reaches only the inline adaptive creator.
                createInlineAdaptiveBanner(
                    AppUtils.inlineAdaptiveAdViewListener,
                    maxHeight, isPrecached
                )
            }

            else -> {

                // Reached only on the pre-cache path: with an unknown size such as "FULL",
                // isLoading is false, preCacheAds skips the size switch that would return early,
                // and the call ends here after only this log.
                val msg = "Incorrect Ad Size, Use AdSizes.BANNER or AdSizes.MEDIUM_RECTANGLE only"
                Logger.log(Level.ERROR, Category.BannerAd, msg)
            }
        }
    }

}
