/*
 * Demonstrates loading a native ad into a prebuilt layout in three modes, pre-cached, exit-screen
 * and default, selected by the NativeAdType passed last. Each call creates its own NativeAdUtils
 * from the Application rather than the activity, with one shared tag, and binds the ad into the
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
        // container for every call below.
        val binding = NativeAdMediaTopBinding.inflate(layoutInflater)

        // The six NativeColors arguments alternate between a hex colour string and a colour
        // resource id, and showNativeWithOrWithoutMediaId is left null so no media check is
        // requested.
        NativeAdUtils(
            application = application, 
            tag = "NativeHowToUse"
        ).loadNativeAd(
            adID = "", //Here pass native id which type you want to show
            isDebug = false, //Here pass if you are using debug ad id then true
            showNativeWithOrWithoutMediaId = null, //Here pass if you want to very that native is with media id or without media id to avoid crash else pass null
            adContainer = binding.root, //Here pass the root layout id of the native layout
            adIcon = binding.adAppIcon, //Here pass the ad icon view id of the native layout
            adHeadline = binding.adHeadline, //Here pass the ad headline view id of the native layout
            adBody = binding.adBody, //Here pass the ad body view id of the native layout
            callButton = binding.adCallToAction, //Here pass the ad call to action view id of the native layout
            adMedia = null, //Here pass the ad media view id of the native layout
            adStars = null, //Here pass the ad stars view id of the native layout
            nativeColor = NativeColors( //Here pass the color of the native layout of ads text color and background color
                "#FFFFFF",
                R.color.black,
                "#FFFFFF",
                R.color.white,
                "#FFFFFF",
                R.color.white
            ),
            onAdReady = {

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdFailed = {

            },
            onAdClosed = {

            },
            type = NativeAdType.PRE_CACHE_AD // Here pass PRE_CACHE_AD or EXIT_SCREEN_AD or for default then DEFAULT_AD
        )

        // Identical view wiring to the call above; only the type changes to EXIT_SCREEN_AD, and
        // nativeColor is left out.
        NativeAdUtils(
            application = application, 
            tag = "NativeHowToUse"
        ).loadNativeAd(
            adID = "", //Here pass native id which type you want to show
            isDebug = false, //Here pass if you are using debug ad id then true
            showNativeWithOrWithoutMediaId = null, //Here pass if you want to very that native is with media id or without media id to avoid crash else pass null
            adContainer = binding.root, //Here pass the root layout id of the native layout
            adIcon = binding.adAppIcon, //Here pass the ad icon view id of the native layout
            adHeadline = binding.adHeadline, //Here pass the ad headline view id of the native layout
            adBody = binding.adBody, //Here pass the ad body view id of the native layout
            callButton = binding.adCallToAction, //Here pass the ad call to action view id of the native layout
            adMedia = null, //Here pass the ad media view id of the native layout
            adStars = null, //Here pass the ad stars view id of the native layout
            onAdReady = {

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdFailed = {

            },
            onAdClosed = {

            },
            type = NativeAdType.EXIT_SCREEN_AD // Here pass PRE_CACHE_AD or EXIT_SCREEN_AD or for default then DEFAULT_AD
        )

        // Same wiring a third time with DEFAULT_AD; since adID and the views match the other
        // calls, the type alone separates the three requests.
        NativeAdUtils(
            application = application, 
            tag = "NativeHowToUse"
        ).loadNativeAd(
            adID = "", //Here pass native id which type you want to show
            isDebug = false, //Here pass if you are using debug ad id then true
            showNativeWithOrWithoutMediaId = null, //Here pass if you want to very that native is with media id or without media id to avoid crash else pass null
            adContainer = binding.root, //Here pass the root layout id of the native layout
            adIcon = binding.adAppIcon, //Here pass the ad icon view id of the native layout
            adHeadline = binding.adHeadline, //Here pass the ad headline view id of the native layout
            adBody = binding.adBody, //Here pass the ad body view id of the native layout
            callButton = binding.adCallToAction, //Here pass the ad call to action view id of the native layout
            adMedia = null, //Here pass the ad media view id of the native layout
            adStars = null, //Here pass the ad stars view id of the native layout
            onAdReady = {

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdFailed = {

            },
            onAdClosed = {

            },
            type = NativeAdType.DEFAULT_AD // Here pass PRE_CACHE_AD or EXIT_SCREEN_AD or for default then DEFAULT_AD
        )

    }
}
