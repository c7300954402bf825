/*
 * Waits for the banner container to be laid out, converts its measured size to dp, and then picks
 * a loader on BannerAds based on the adSize string and on whether the size fits that format. It
 * writes viewHeight and viewWidth back onto BannerAds, and the size checks then read them from
 * there. Once a non-zero height is measured it unregisters itself. On every pass it also stores a
 * removal lambda in callbacksRemove so BannerAds can detach it later.
 */
package com.brilaro.adssdk.banner_ads

import android.view.ViewTreeObserver
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

/**
 * Layout listener that triggers banner ad loading after view measurement.
 *
 * This listener is registered with the banner container's view tree observer
 * to ensure the container has been measured before requesting the ad.
 * The measured container size decides whether the requested banner fits.
 *
 * @property bannerAds The [BannerAds] instance managing the ad lifecycle.
 * @property expandToTop Whether collapsible banners should expand upward.
 * @property maxHeight Maximum height in dp for inline adaptive banners.
 */
internal class LoadBannerLayoutListener(
    private val bannerAds: BannerAds,
    private val expandToTop: Boolean,
    private val maxHeight: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        Logger.log(Level.DEBUG, Category.BannerAd, "onGlobalLayout called")
        val activity = bannerAds.activityRef.get()
        // If the activity reference is gone, density falls back to 1, so pixels are treated as dp.
        // For example, 150px at density 3.0 gives 50dp and passes the banner height check, while
        // 149px gives 49.67, which toInt truncates to 49 and fails.
        val density = activity?.resources?.displayMetrics?.density ?: 1f
        // Convert the measured pixel size of the container to dp.
        bannerAds.viewTreeObserver?.second?.let {
            // If the container view is null this block is skipped, and viewHeight and viewWidth
            // keep whatever values they held before.
            val viewHeight = it.measuredHeight / density
            val viewWidth = it.measuredWidth / density
            bannerAds.viewHeight = viewHeight.toInt()
            bannerAds.viewWidth = viewWidth.toInt()
        }
        Logger.log(
            Level.INFO,
            Category.BannerAd,
            "${bannerAds.adSize} height:${bannerAds.viewHeight} width:${bannerAds.viewWidth}"
        )
        // adSize is matched against each enum's toString, which is the constant name, so the match
        // is case-sensitive and Collapse must be spelled exactly that way.
        when (bannerAds.adSize) {
            AdTypes.BANNER.toString() -> {
                if (bannerAds.viewHeight >= 50 && bannerAds.viewWidth >= 320) {
                    bannerAds.createBannerAd(
                        AppUtils.adaptiveAdViewListener
                    )
                } else if (AppUtils.isDebug())
                    Logger.log(
                        Level.ERROR,
                        Category.BannerAd,
                        "Incorrect view size, view height size must be greater or equal to 50dp and width must be 350dp"
                    )
            }

            AdTypes.MEDIUM_RECTANGLE.toString() -> {
                if (bannerAds.viewHeight >= 250 && bannerAds.viewWidth >= 300) {
                    bannerAds.createMediumRectangleBannerAd(
                        AppUtils.mediumAdViewListener
                    )
                } else {
                    Logger.log(
                        Level.ERROR,
                        Category.BannerAd,
                        "Incorrect view size, view height size must be greater or equal to 250dp and width must be 300dp"
                    )
                }
            }

            // Only the height is checked for collapsible banners, so any width passes.
            AdTypes.Collapse.toString() -> {
                if (bannerAds.viewHeight < 50) {
                    Logger.log(
                        Level.ERROR,
                        Category.BannerAd,
                        "Incorrect view size, view size must be greater or equal to 50dp"
                    )
                } else {
                    bannerAds.loadCollapsibleBanner(
                        expandToTop,
                        AppUtils.collapsibleAdViewListener
                    )
                }
            }
            AdTypes.LARGE_BANNER.toString() -> {
                if (bannerAds.viewHeight >= 100 && bannerAds.viewWidth >= 320) {
                    bannerAds.createLargeBannerAd(
                        AppUtils.largeAdViewListener
                    )
                } else {
                    Logger.log(
                        Level.ERROR,
                        Category.BannerAd,
                        "Incorrect view size, view height size must be greater or equal to 100dp and width must be 320dp"
                    )
                }

            }
            // This branch checks the maxHeight passed to the listener rather than the measured
            // container size, so the measured size plays no part in the decision.
            AdTypes.INLINE_ADAPTIVE.toString()->{
                if(maxHeight < 50){
                    if (AppUtils.isDebug())
                        Logger.log(
                            Level.ERROR,Category.BannerAd,
                            "Incorrect view size, view height size must be greater or equal to 50dp and width must be 350dp"
                        )
                }else{
                    bannerAds.createInlineAdaptiveBanner(callbacks = AppUtils.inlineAdaptiveAdViewListener,
                        maxHeight = maxHeight)
                }
            }
            else -> {
                Logger.log(
                    Level.ERROR,
                    Category.BannerAd,
                    "Incorrect Ad Size, Use AdSizes.BANNER or AdSizes.MEDIUM_RECTANGLE only"
                )
            }
        }

        // Removal waits for a non-zero height. If the first pass runs before the container has any
        // size, the listener stays registered and runs the checks again on the next layout.
        if (bannerAds.viewHeight != 0) bannerAds.viewTreeObserver?.second?.viewTreeObserver?.removeOnGlobalLayoutListener(
            this
        )
        // Reassigned on every pass; the lambda captures this listener so BannerAds can remove it
        // even while it is still registered.
        bannerAds.callbacksRemove = {
            bannerAds.viewTreeObserver?.second?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
    }
}
