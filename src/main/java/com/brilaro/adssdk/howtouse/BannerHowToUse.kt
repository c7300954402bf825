/*
 * Demonstrates four ways to request a banner through BannerAdUtils: plain, collapsible, rectangle,
 * and collapsible with shimmer options set first. Each request builds its own BannerAdUtils with
 * the same tag, so the calls share nothing but the activity context. All four target the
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

        // The binding is inflated only to supply the container and shimmer views handed to each
        // loader below.
        val binding = HowToUseLayoutBinding.inflate(layoutInflater)

        // onAdReady receives two values, both ignored here with underscores, while the remaining
        // callbacks are empty lambdas.
        BannerAdUtils(context = this, tag = "BannerHowToUse").loadBanner(
            bannerId = "", //Here pass banner ad id
            isDebug = false, //Here pass if you are using debug ad id then true
            layoutContainer = binding.frameLayout,
            shimmerLayout = binding.adsSpace,
            onAdReady = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdOpened = {

            },
            onAdClosed = {

            },
            onAdFailed = {

            }
        )

        // Differs from the loadBanner call only by the extra collapsableAtBottom argument.
        BannerAdUtils(context = this, tag = "BannerHowToUse").loadCollapsableBanner(
            bannerId = "", //Here pass banner ad id
            isDebug = false, //Here pass if you are using debug ad id then true
            layoutContainer = binding.frameLayout,
            shimmerLayout = binding.adsSpace,
            collapsableAtBottom = true, // Here pass where you want to show collapsable ad bottom is true and top is false
            onAdReady = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdOpened = {

            },
            onAdClosed = {

            },
            onAdFailed = {

            }
        )

        // The rectangle variant takes exactly the plain banner's parameter list, so switching
        // formats means changing only the method name.
        BannerAdUtils(context = this, tag = "BannerHowToUse").loadRectangleBanner(
            bannerId = "", //Here pass banner ad id
            isDebug = false, //Here pass if you are using debug ad id then true
            layoutContainer = binding.frameLayout,
            shimmerLayout = binding.adsSpace,
            onAdReady = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdOpened = {

            },
            onAdClosed = {

            },
            onAdFailed = {

            }
        )

        // setShimmerShow returns an object that exposes loadCollapsableBanner, so the shimmer
        // options are set in the same chain before the load begins; shimmerTheme is a plain
        // string.
        BannerAdUtils(context = this, tag = "BannerHowToUse").setShimmerShow(
            showShimmer = true, //Here pass where to show shimmer or not
            shimmerTheme = "light"
        ).loadCollapsableBanner(
            bannerId = "", //Here pass banner ad id
            isDebug = false, //Here pass if you are using debug ad id then true
            layoutContainer = binding.frameLayout,
            shimmerLayout = binding.adsSpace,
            collapsableAtBottom = true, // Here pass where you want to show collapsable ad bottom is true and top is false
            onAdReady = { _, _ ->

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdOpened = {

            },
            onAdClosed = {

            },
            onAdFailed = {

            }
        )

    }
}
