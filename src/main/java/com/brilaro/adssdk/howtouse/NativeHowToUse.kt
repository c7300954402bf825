/*
 * Demonstrates loading a native ad into a prebuilt layout in three modes, pre-cached, exit-screen
 * and default, selected by the NativeAdType passed last. Each call creates its own NativeAdUtils
 * from the Application rather than the activity, with one shared name, and binds the ad into the
 * same NativeAdMediaTopBinding views: root container, icon, headline, body and call-to-action
 * button. Media and star-rating views are passed as null, so this layout supplies neither of them.
 * Only the first call passes NativeColors; the other two omit that argument and fall back on its
 * default value.
 */
package com.brilaro.adssdk.howtouse

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brilaro.adssdk.native_ad.NativeAdType
import com.brilaro.adssdk.native_ad.NativeAdUtils
import com.brilaro.adssdk.native_ad.NativeColors
import com.quametor.sdk.R
import com.quametor.sdk.databinding.NativeAdMediaTopBinding

class NativeHowToUse : AppCompatActivity() {

    /**
     * All three requests are issued one after another from onCreate against the same set of views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding provides the native template's views, and its root serves as the ad
        // container for every call below; it is set as the content view so the ad shows.
        val binding = NativeAdMediaTopBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The six NativeColors arguments alternate between a hex colour string and a colour
        // resource id.
        NativeAdUtils(
            activity = application,
            screenName = "NativeHowToUse"
        ).loadNativeAd(
            adsKey = "", //Here pass native id which type you want to show
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adContainer = binding.root, //Here pass the root layout id of the native layout
            nativeAdView = binding.nativeAdView, //Here pass the NativeAdView of the native layout that holds the views below
            adIcon = binding.adAppIcon, //Here pass the ad icon view id of the native layout
            adHeadline = binding.adHeadline, //Here pass the ad headline view id of the native layout
            adBody = binding.adBody, //Here pass the ad body view id of the native layout
            callToAction = binding.adCallToAction, //Here pass the ad call to action view id of the native layout
            mediaView = null, //Here pass the ad media view id of the native layout
            ratingBar = null, //Here pass the ad stars view id of the native layout
            nativeColors = NativeColors( //Here pass the color of the native layout of ads text color and background color
                "#FFFFFF",
                R.color.black,
                "#FFFFFF",
                R.color.white,
                "#FFFFFF",
                R.color.white
            ),
            adLoaded = {

            },
            adImpression = {

            },
            adClicked = {

            },
            adFailed = {

            },
            nativeAdType = NativeAdType.PRE_CACHE_AD // Here pass PRE_CACHE_AD or EXIT_SCREEN_AD or for default then DEFAULT_AD
        )

        // Identical view wiring to the call above; only the type changes to EXIT_SCREEN_AD, and
        // nativeColors is left out.
        NativeAdUtils(
            activity = application,
            screenName = "NativeHowToUse"
        ).loadNativeAd(
            adsKey = "", //Here pass native id which type you want to show
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adContainer = binding.root, //Here pass the root layout id of the native layout
            nativeAdView = binding.nativeAdView, //Here pass the NativeAdView of the native layout that holds the views below
            adIcon = binding.adAppIcon, //Here pass the ad icon view id of the native layout
            adHeadline = binding.adHeadline, //Here pass the ad headline view id of the native layout
            adBody = binding.adBody, //Here pass the ad body view id of the native layout
            callToAction = binding.adCallToAction, //Here pass the ad call to action view id of the native layout
            mediaView = null, //Here pass the ad media view id of the native layout
            ratingBar = null, //Here pass the ad stars view id of the native layout
            adLoaded = {

            },
            adImpression = {

            },
            adClicked = {

            },
            adFailed = {

            },
            nativeAdType = NativeAdType.EXIT_SCREEN_AD // Here pass PRE_CACHE_AD or EXIT_SCREEN_AD or for default then DEFAULT_AD
        )

        // Same wiring a third time with DEFAULT_AD; since adsKey and the views match the other
        // calls, the type alone separates the three requests.
        NativeAdUtils(
            activity = application,
            screenName = "NativeHowToUse"
        ).loadNativeAd(
            adsKey = "", //Here pass native id which type you want to show
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adContainer = binding.root, //Here pass the root layout id of the native layout
            nativeAdView = binding.nativeAdView, //Here pass the NativeAdView of the native layout that holds the views below
            adIcon = binding.adAppIcon, //Here pass the ad icon view id of the native layout
            adHeadline = binding.adHeadline, //Here pass the ad headline view id of the native layout
            adBody = binding.adBody, //Here pass the ad body view id of the native layout
            callToAction = binding.adCallToAction, //Here pass the ad call to action view id of the native layout
            mediaView = null, //Here pass the ad media view id of the native layout
            ratingBar = null, //Here pass the ad stars view id of the native layout
            adLoaded = {

            },
            adImpression = {

            },
            adClicked = {

            },
            adFailed = {

            },
            nativeAdType = NativeAdType.DEFAULT_AD // Here pass PRE_CACHE_AD or EXIT_SCREEN_AD or for default then DEFAULT_AD
        )

    }
}
