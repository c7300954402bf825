/*
 * Loads banner ads for one screen through a chainable builder. Callers first set pre-caching and
 * shimmer options with the setters, then call one of the load methods; each method runs the same
 * steps with a different ad type. Those steps are: check for the main thread, make the container
 * visible, optionally swap its content for a themed shimmer placeholder, then hand off to a new
 * Ads().adsBanners(...) request. The activity, container and placeholder reach that request only
 * through weak references. Each load adapts its lambdas into a BannerAdCallbacks object and
 * returns this.
 */
package com.brilaro.adssdk.banner_ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.callbacks.BannerAdCallbacks
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.isMainThread
import com.quametor.sdk.databinding.ShimmerBannerLoadingBlackBinding
import com.quametor.sdk.databinding.ShimmerBannerLoadingWhiteBinding
import com.quametor.sdk.databinding.ShimmerRectangleLoadingBlackBinding
import com.quametor.sdk.databinding.ShimmerRectangleLoadingWhiteBinding
import java.lang.ref.WeakReference

/**
 * screenName is logged and passed as the validation screen name on every request. Options live in
 * fields, so whatever the setters store applies to every later load call made on this same
 * instance.
 */
class BannerAdUtils(activity: Activity, val screenName: String) {

    /**
     * Held weakly so a long-lived instance does not keep a finished activity alive; every use must
     * handle get() returning null.
     */
    val mActivity = WeakReference(activity)
    /**
     * Passed as preCacheAds to every request; stays false until setPreCache is called.
     */
    private var preCache = false
    /**
     * When true, the rectangle, banner, collapsible and inline adaptive loaders replace the
     * container's children with a shimmer layout before requesting; loadLargeBanner never reads
     * it.
     */
    private var shimmerShow = false
    /**
     * Matched exactly against "light" and "dark"; any other string, including a different casing
     * such as "Dark", falls back to the white layouts.
     */
    private var shimmerTheme = "light"
    /**
     * Returns this through apply, so it can be chained, for example
     * setPreCache(true).loadBanner(...).
     */
    fun setPreCache(preCache: Boolean) = apply {
        this.preCache = preCache
    }

    /**
     * Both fields are written together, so calling setShimmerShow(true) alone resets a theme set
     * earlier back to "light".
     */
    fun setShimmerShow(show: Boolean, shimmerTheme: String = "light") = apply {
        this.shimmerShow = show
        this.shimmerTheme = shimmerTheme
    }

    /**
     * Logs the name at INFO on each request and returns it unchanged.
     */
    private fun getAdValidationScreenName(): String {

        Logger.log(
            Level.INFO, Category.BannerAd, "Ad validation screen Name $screenName"
        )
        return screenName
    }

    /**
     * Requests a medium rectangle ad and uses the rectangle-shaped shimmer layouts.
     */
    fun loadRectangleBanner(
        adsKey: String,
        remoteConfig: Boolean,
        adsView: ViewGroup,
        shimmerOrAdsSpace: View?,
        onAdLoaded: (AdView?, BannerAd?) -> Unit,
        onAdFailedToLoads: () -> Unit,
        onAdValidate: (() -> Unit)? = null,
        onAdClicked: (() -> Unit)? = null,
        onAdImpression: (() -> Unit)? = null,
        onAdOpened: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ): BannerAdUtils {

        // Off the main thread nothing happens but an ERROR log: no view is touched and no
        // callback, not even onAdFailedToLoads, is invoked.
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.BannerAd,
                "Banner ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:${screenName}"
            )
            return this
        }

        if (mActivity.get()?.isDestroyed == true || mActivity.get()?.isFinishing == true) {
            return this
        }

        // The container is shown before the request so the shimmer or the ad can appear; nothing
        // here hides it again if loading fails.
        adsView.apply {
            visibility = View.VISIBLE
        }

        if (shimmerShow) {
            // Each branch inflates from the activity's inflater; if the activity is gone, the
            // elvis return exits the whole loader before any request, leaving the container
            // visible with its old children.
            val shimmerView = when (shimmerTheme) {
                "light" -> ShimmerRectangleLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                "dark" -> ShimmerRectangleLoadingBlackBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                else -> ShimmerRectangleLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )
            }
            // Clears earlier children, such as a previous ad, so only the placeholder shows while
            // loading.
            adsView.removeAllViews()
            adsView.addView(shimmerView.root)
        }


        // A new Ads instance is built per call, and the container and placeholder get fresh weak
        // references so the request does not own them. The format is chosen by the string form of
        // the AdTypes value.
        Ads().adsBanners(
            mActivity = mActivity,
            screenName = getAdValidationScreenName(),
            validationType = AdValidationType.BANNER_AD,
            bannerFrame = WeakReference(adsView),
            adType = AdTypes.MEDIUM_RECTANGLE.toString(),
            adsKey = adsKey,
            remoteConfig = remoteConfig,
            shimmerOrAdsSpace = WeakReference(shimmerOrAdsSpace)
        ).loadBanner(
            callbacks = object : BannerAdCallbacks {
                // Each override forwards to the lambda of the same role; optional lambdas are
                // skipped when null, while onAdLoaded and onAdFailedToLoads are always invoked.
                override fun onAdClicked() {
                    onAdClicked?.invoke()
                }

                override fun onAdFailedToLoad() {
                    onAdFailedToLoads.invoke()
                }

                override fun onAdValidate() {
                    onAdValidate?.invoke()
                }

                override fun onAdImpression() {
                    onAdImpression?.invoke()
                }

                // The view may be null and is passed through as received, so the caller's
                // lambda must handle null.
                override fun onAdLoaded(adView: AdView?, bannerAd: BannerAd) {
                    onAdLoaded.invoke(adView, bannerAd)
                }

                override fun onAdOpened() {
                    onAdOpened?.invoke()
                }
            },
            preCacheAds = preCache,
            onPaidEventListener = onPaidEventListener
        )

        // Returns this even though the ad arrives later through the callbacks.
        return this
    }

    /**
     * Loads a standard banner with the banner-shaped shimmer layouts; besides the thread check it
     * also stops early for a destroyed or finishing activity.
     */
    fun loadBanner(
        adsKey: String,
        remoteConfig: Boolean,
        adsView: ViewGroup,
        shimmerOrAdsSpace: View?,
        onAdLoaded: (AdView?, BannerAd?) -> Unit,
        onAdFailedToLoads: () -> Unit,
        onAdValidate: (() -> Unit)? = null,
        onAdClicked: (() -> Unit)? = null,
        onAdImpression: (() -> Unit)? = null,
        onAdOpened: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ): BannerAdUtils {

        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.BannerAd,
                "Banner ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:${screenName}"
            )
            return this
        }

        // A cleared reference makes both comparisons false, so a collected activity passes this
        // check; only a live activity that is destroyed or finishing stops the load, silently and
        // without onAdFailedToLoads.
        if (mActivity.get()?.isDestroyed == true || mActivity.get()?.isFinishing == true) {
            return this
        }

        adsView.apply {
            visibility = View.VISIBLE
        }

        if (shimmerShow) {
            // Same theme choice as the rectangle loader, but with the banner-sized layouts.
            val shimmerView = when (shimmerTheme) {
                "light" -> ShimmerBannerLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                "dark" -> ShimmerBannerLoadingBlackBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                else -> ShimmerBannerLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )
            }
            adsView.removeAllViews()
            adsView.addView(shimmerView.root)
        }


        // Only the BANNER type separates this request from the other loaders'.
        Ads().adsBanners(
            mActivity = mActivity,
            screenName = getAdValidationScreenName(),
            validationType = AdValidationType.BANNER_AD,
            bannerFrame = WeakReference(adsView),
            adType = AdTypes.BANNER.toString(),
            adsKey = adsKey,
            remoteConfig = remoteConfig,
            shimmerOrAdsSpace = WeakReference(shimmerOrAdsSpace)
        ).loadBanner(
            callbacks = object : BannerAdCallbacks {
                override fun onAdClicked() {
                    onAdClicked?.invoke()
                }

                override fun onAdFailedToLoad() {
                    onAdFailedToLoads.invoke()
                }

                override fun onAdValidate() {
                    onAdValidate?.invoke()
                }

                override fun onAdImpression() {
                    onAdImpression?.invoke()
                }

                override fun onAdLoaded(adView: AdView?, bannerAd: BannerAd) {
                    onAdLoaded.invoke(adView, bannerAd)
                }

                override fun onAdOpened() {
                    onAdOpened?.invoke()
                }
            },
            preCacheAds = preCache,
            onPaidEventListener = onPaidEventListener
        )
        // Chaining continues whether or not a request was made.
        return this
    }

    /**
     * Loads a collapsible banner: the same steps with the Collapse type, plus an expandToTop flag
     * and a close callback.
     */
    fun loadCollapsableBanner(
        adsKey: String,
        remoteConfig: Boolean,
        adsView: ViewGroup,
        shimmerOrAdsSpace: View?,
        expandToTop: Boolean,
        onAdLoaded: (AdView?, BannerAd?) -> Unit,
        onAdFailedToLoads: () -> Unit,
        onAdValidate: (() -> Unit)? = null,
        onAdClicked: (() -> Unit)? = null,
        onAdImpression: (() -> Unit)? = null,
        onAdOpened: (() -> Unit)? = null,
        onAdClose: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ): BannerAdUtils {
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.BannerAd,
                "Banner ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:${screenName}"
            )
            return this
        }

        // Same rule as in loadBanner: a cleared activity reference does not stop the load here.
        if (mActivity.get()?.isDestroyed == true || mActivity.get()?.isFinishing == true) {
            return this
        }

        adsView.apply {
            visibility = View.VISIBLE
        }

        // Uses the banner-sized shimmer layouts, not the rectangle ones.
        if (shimmerShow) {
            val shimmerView = when (shimmerTheme) {
                "light" -> ShimmerBannerLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                "dark" -> ShimmerBannerLoadingBlackBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                else -> ShimmerBannerLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )
            }
            adsView.removeAllViews()
            adsView.addView(shimmerView.root)
        }


        // expandToTop is handed to loadBanner unchanged; this class does not read it.
        Ads().adsBanners(
            mActivity = mActivity,
            screenName = getAdValidationScreenName(),
            validationType = AdValidationType.BANNER_AD,
            bannerFrame = WeakReference(adsView),
            adType = AdTypes.Collapse.toString(),
            adsKey = adsKey,
            remoteConfig = remoteConfig,
            shimmerOrAdsSpace = WeakReference(shimmerOrAdsSpace)
        ).loadBanner(
            callbacks = object : BannerAdCallbacks {
                override fun onAdClicked() {
                    onAdClicked?.invoke()
                }

                override fun onAdFailedToLoad() {
                    onAdFailedToLoads.invoke()
                }

                override fun onAdValidate() {
                    onAdValidate?.invoke()
                }

                override fun onAdImpression() {
                    onAdImpression?.invoke()
                }

                override fun onAdLoaded(adView: AdView?, bannerAd: BannerAd) {
                    onAdLoaded.invoke(adView, bannerAd)
                }

                override fun onAdOpened() {
                    onAdOpened?.invoke()
                }

                // Only this loader and loadInlineAdaptiveBanner forward close events; onAdClose
                // may be null and is then skipped.
                override fun onAdClosed() {
                    onAdClose?.invoke()
                }
            },
            expandToTop = expandToTop,
            preCacheAds = preCache,
            onPaidEventListener = onPaidEventListener
        )

        return this
    }


    /**
     * Loads an inline adaptive banner; maxHeight is passed to the request as given, with no range
     * check here.
     */
    fun loadInlineAdaptiveBanner(
        adsKey: String,
        remoteConfig: Boolean,
        adsView: ViewGroup,
        shimmerOrAdsSpace: View?,
        maxHeight: Int,
        onAdLoaded: (AdView?, BannerAd?) -> Unit,
        onAdFailedToLoads: () -> Unit,
        onAdValidate: (() -> Unit)? = null,
        onAdClicked: (() -> Unit)? = null,
        onAdImpression: (() -> Unit)? = null,
        onAdOpened: (() -> Unit)? = null,
        onAdClose: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ): BannerAdUtils {

        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.BannerAd,
                "Banner ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:${screenName}"
            )
            return this
        }

        // Same early return as the other loaders; a cleared reference still continues.
        if (mActivity.get()?.isDestroyed == true || mActivity.get()?.isFinishing == true) {
            return this
        }


        adsView.apply {
            visibility = View.VISIBLE
        }

        // Banner-sized shimmer, chosen by the same theme rule.
        if (shimmerShow) {
            val shimmerView = when (shimmerTheme) {
                "light" -> ShimmerBannerLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                "dark" -> ShimmerBannerLoadingBlackBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )

                else -> ShimmerBannerLoadingWhiteBinding.inflate(
                    mActivity.get()?.layoutInflater ?: return this
                )
            }
            adsView.removeAllViews()
            adsView.addView(shimmerView.root)
        }


        // Differs from loadBanner only in the INLINE_ADAPTIVE type, maxHeight and the close
        // callback.
        Ads().adsBanners(
            mActivity = mActivity,
            screenName = getAdValidationScreenName(),
            validationType = AdValidationType.BANNER_AD,
            bannerFrame = WeakReference(adsView),
            adType = AdTypes.INLINE_ADAPTIVE.toString(),
            adsKey = adsKey,
            remoteConfig = remoteConfig,
            shimmerOrAdsSpace = WeakReference(shimmerOrAdsSpace)
        ).loadBanner(
            callbacks = object : BannerAdCallbacks {
                override fun onAdClicked() {
                    onAdClicked?.invoke()
                }

                override fun onAdFailedToLoad() {
                    onAdFailedToLoads.invoke()
                }

                override fun onAdValidate() {
                    onAdValidate?.invoke()
                }

                override fun onAdImpression() {
                    onAdImpression?.invoke()
                }

                override fun onAdLoaded(adView: AdView?, bannerAd: BannerAd) {
                    onAdLoaded.invoke(adView, bannerAd)
                }

                override fun onAdOpened() {
                    onAdOpened?.invoke()
                }

                // Close events reach the caller only if onAdClose was supplied.
                override fun onAdClosed() {
                    onAdClose?.invoke()
                }
            },
            maxHeight = maxHeight,
            preCacheAds = preCache,
            onPaidEventListener = onPaidEventListener
        )

        return this
    }

    /**
     * Loads a large banner; it never inflates a shimmer, even when setShimmerShow(true) was
     * called, so the container keeps its current children while loading.
     */
    fun loadLargeBanner(
        adsKey: String,
        remoteConfig: Boolean,
        adsView: ViewGroup,
        shimmerOrAdsSpace: View?,
        onAdLoaded: (AdView?, BannerAd?) -> Unit,
        onAdFailedToLoads: () -> Unit,
        onAdValidate: (() -> Unit)? = null,
        onAdClicked: (() -> Unit)? = null,
        onAdImpression: (() -> Unit)? = null,
        onAdOpened: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null
    ): BannerAdUtils {

        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.BannerAd,
                "Banner ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:${screenName}"
            )
            return this
        }

        // Stops silently for a destroyed or finishing activity, without calling onAdFailedToLoads.
        if (mActivity.get()?.isDestroyed == true || mActivity.get()?.isFinishing == true) {
            return this
        }


        // Made visible with its existing content, since no placeholder replaces it here.
        adsView.apply {
            visibility = View.VISIBLE
        }


        // Uses the LARGE_BANNER type; the weak references and preCache flag are handled as in the
        // other loaders.
        Ads().adsBanners(
            mActivity = mActivity,
            screenName = getAdValidationScreenName(),
            validationType = AdValidationType.BANNER_AD,
            bannerFrame = WeakReference(adsView),
            adType = AdTypes.LARGE_BANNER.toString(),
            adsKey = adsKey,
            remoteConfig = remoteConfig,
            shimmerOrAdsSpace = WeakReference(shimmerOrAdsSpace)
        ).loadBanner(
            callbacks = object : BannerAdCallbacks {
                override fun onAdClicked() {
                    onAdClicked?.invoke()
                }

                override fun onAdFailedToLoad() {
                    onAdFailedToLoads.invoke()
                }

                override fun onAdValidate() {
                    onAdValidate?.invoke()
                }

                override fun onAdImpression() {
                    onAdImpression?.invoke()
                }

                override fun onAdLoaded(adView: AdView?, bannerAd: BannerAd) {
                    onAdLoaded.invoke(adView, bannerAd)
                }

                override fun onAdOpened() {
                    onAdOpened?.invoke()
                }
            },
            preCacheAds = preCache,
            onPaidEventListener = onPaidEventListener
        )

        // Returns this for chaining, as every loader does.
        return this
    }

}
