/*
 * Demonstrates four ways to request a banner through BannerAdUtils: plain, collapsible, rectangle,
 * and collapsible with shimmer options set first. Each request builds its own BannerAdUtils with
 * the same screen name, so the calls share nothing but the activity context. All four target the
 * frameLayout container and adsSpace shimmer view from one inflated HowToUseLayoutBinding, and
 * every callback is left empty for the integrator to fill.
 */
package com.brilaro.adssdk.howtouse

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brilaro.adssdk.banner_ads.BannerAdUtils
import com.quametor.sdk.databinding.HowToUseLayoutBinding

class BannerHowToUse : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding supplies the container and shimmer views handed to each loader below; it is
        // set as the content view, since a banner is requested once its container is laid out.
        val binding = HowToUseLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // onAdLoaded receives two values, both ignored here with underscores, while the remaining
        // callbacks are empty lambdas.
        BannerAdUtils(activity = this, screenName = "BannerHowToUse").loadBanner(
            adsKey = "", //Here pass banner ad id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adsView = binding.frameLayout,
            shimmerOrAdsSpace = binding.adsSpace,
            onAdLoaded = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClicked = {

            },
            onAdOpened = {

            },
            onAdFailedToLoads = {

            }
        )

        // Differs from the loadBanner call only by the extra expandToTop argument and onAdClose.
        BannerAdUtils(activity = this, screenName = "BannerHowToUse").loadCollapsableBanner(
            adsKey = "", //Here pass banner ad id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adsView = binding.frameLayout,
            shimmerOrAdsSpace = binding.adsSpace,
            expandToTop = true, // Here pass where you want to show collapsable ad bottom is true and top is false
            onAdLoaded = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClicked = {

            },
            onAdOpened = {

            },
            onAdClose = {

            },
            onAdFailedToLoads = {

            }
        )

        // The rectangle variant takes exactly the plain banner's parameter list, so switching
        // formats means changing only the method name.
        BannerAdUtils(activity = this, screenName = "BannerHowToUse").loadRectangleBanner(
            adsKey = "", //Here pass banner ad id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adsView = binding.frameLayout,
            shimmerOrAdsSpace = binding.adsSpace,
            onAdLoaded = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClicked = {

            },
            onAdOpened = {

            },
            onAdFailedToLoads = {

            }
        )

        // setShimmerShow returns an object that exposes loadCollapsableBanner, so the shimmer
        // options are set in the same chain before the load begins; shimmerTheme is a plain
        // string.
        BannerAdUtils(activity = this, screenName = "BannerHowToUse").setShimmerShow(
            show = true, //Here pass where to show shimmer or not
            shimmerTheme = "light"
        ).loadCollapsableBanner(
            adsKey = "", //Here pass banner ad id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adsView = binding.frameLayout,
            shimmerOrAdsSpace = binding.adsSpace,
            expandToTop = true, // Here pass where you want to show collapsable ad bottom is true and top is false
            onAdLoaded = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClicked = {

            },
            onAdOpened = {

            },
            onAdClose = {

            },
            onAdFailedToLoads = {

            }
        )

    }
}
