// Stand-in for the mobile ads SDK (native format, loading side): the request, the loader that asks
// the stand-in server (fill rule: common/StandIn.kt) and the callbacks. The loaded NativeAd takes
// its assets from the request (see NativeAd.java); its events: see NativeAdView.java.
package com.google.android.libraries.ads.mobile.sdk.nativead

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesPlacement
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.common.StandIn
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions

class NativeAdRequest private constructor(
    val adUnitId: String,
    val nativeAdTypes: List<NativeAd.NativeAdType>,
    val videoOptions: VideoOptions?,
    val adChoicesPlacement: AdChoicesPlacement?
) {
    class Builder(private val adUnitId: String, private val nativeAdTypes: List<NativeAd.NativeAdType>) {
        private var videoOptions: VideoOptions? = null
        private var adChoicesPlacement: AdChoicesPlacement? = null
        fun setVideoOptions(videoOptions: VideoOptions) = apply { this.videoOptions = videoOptions }
        fun setAdChoicesPlacement(adChoicesPlacement: AdChoicesPlacement) = apply { this.adChoicesPlacement = adChoicesPlacement }
        fun build() = NativeAdRequest(adUnitId, nativeAdTypes.toList(), videoOptions, adChoicesPlacement)
    }
}

/** A custom-format native ad; the stand-in never serves one. */
class CustomNativeAd private constructor()

interface NativeAdLoaderCallback {
    fun onNativeAdLoaded(nativeAd: NativeAd) {}
    fun onCustomNativeAdLoaded(customNativeAd: CustomNativeAd) {}
    fun onBannerAdLoaded(bannerAd: BannerAd) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
    fun onAdLoadingCompleted() {}
}

interface NativeAdEventCallback : FullScreenContentEventCallback {
    fun onAdSwipeGestureClicked() {}
    fun onCustomMuteThisAdReported() {}
}

object NativeAdLoader {
    @JvmStatic
    fun load(adRequest: NativeAdRequest, adLoaderCallback: NativeAdLoaderCallback) =
        StandIn.load(adRequest.adUnitId, { adLoaderCallback.onNativeAdLoaded(NativeAd(adRequest)) }, adLoaderCallback::onAdFailedToLoad)
}
