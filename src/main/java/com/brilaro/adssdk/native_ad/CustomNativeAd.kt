/*
 * Loads a native ad through LoadNativeAd and, when an ad arrives, fills the caller's asset views
 * with it and places the ad view in a host container. The NativeAdView, container and Application
 * are held through WeakReference, so each UI step is skipped if its reference has been cleared.
 * Loader events are forwarded to optional lambdas. On load, the work runs on the main thread in a
 * fixed order: bind the assets, register the ad with the view, clear the container, then add the
 * view.
 */
package com.brilaro.adssdk.native_ad

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.callbacks.NativeListener
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.utils.AdValidationType

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * screenName and validationAdType are used only for the id check in init and are not kept as
 * properties.
 */
class CustomNativeAd(
    screenName: String,
    validationAdType: AdValidationType,
    val activity:WeakReference<Application>,
    private val adView: WeakReference<NativeAdView?>,
    val nativeAdId: String,
    val remoteConfig:Boolean,
    val frameLayout:WeakReference<ViewGroup>) {
    init{
        AppUtils.checkAdIdValidity(screenName,validationAdType,nativeAdId)
    }
    /**
     * Each call builds a new LoadNativeAd, so calling this repeatedly starts separate loads that
     * each replace the container's content when they finish.
     */
    fun populateNativeAdMedia(
        adIcon: ImageView?,
        adHeadline: TextView?,
        adBody: TextView?,
        callToAction: Button?,
        mediaView: MediaView?,
        adSponsor: TextView?=null,
        ratingBar: RatingBar?=null,
        adType: NativeAdType,
        adLoaded:(()->Unit)?=null,
        adFailed:(()->Unit)?=null,
        adValidate:(()->Unit)?=null,
        adClicked:(()->Unit)?=null,
        adImpression:(()->Unit)?=null,
        onPaidEventListener: OnPaidEventListener? = null

    ) {
        val nativeAdLoader = LoadNativeAd(activity,nativeAdId,remoteConfig,frameLayout,adType,onPaidEventListener)
        nativeAdLoader.loadNativeAd(object : NativeListener {
            override fun nativeAdLoaded(currentNativeAd: NativeAd?) {
                // A null ad is dropped without calling adLoaded or adFailed.
                if(currentNativeAd!=null){
                    val nativeAdModel= NativeAdModel(
                        adIcon,
                        adHeadline,
                        adBody,
                        callToAction,
                        mediaView,
                        adSponsor,
                        ratingBar
                    )


                    // A new scope is created for each load. The launch only queues the UI work, so
                    // adLoaded below may run before the views are bound or attached.
                    CoroutineScope(Dispatchers.Main).launch {
                        // Each get() is a separate lookup. If the reference is cleared partway
                        // through, the remaining steps do nothing.
                        adView.get()?.let { bindAdToNativeAdView(nativeAdModel, currentNativeAd, it) }
                        adView.get()?.registerNativeAd(currentNativeAd, mediaView)
                        // Clearing the container first means only this ad view is shown, replacing
                        // any earlier content.
                        frameLayout.get()?.removeAllViews()
                        adView.get()?.let { frameLayout.get()?.addView(it) }
                    }
                    adLoaded?.invoke()
                }
            }

            override fun nativeAdFailed() {
                adFailed?.invoke()
            }

            // The message text is dropped; adValidate takes no arguments.
            override fun nativeAdValidate(message: String) {
                adValidate?.invoke()

            }

            override fun nativeAdClicked() {
                adClicked?.invoke()
            }

            override fun nativeAdImpression() {
                adImpression?.invoke()
            }
        })
    }

    /**
     * The caller's views are first registered as the NativeAdView's asset views, and then each
     * bind method reads them back from nativeView. A null model field therefore leaves that asset
     * unset, and its bind method skips it through the safe calls.
     */
    private fun bindAdToNativeAdView(
        nativeAdModel: NativeAdModel,
        currentNativeAd: NativeAd,
        nativeView: NativeAdView

    ) {
        nativeView.apply {
            setHeadlineView(nativeAdModel.adHeadline)
            setBodyView(nativeAdModel.adBody)
            setCallToActionView(nativeAdModel.callToAction)
            setAdvertiserView(nativeAdModel.adSponsor)
            setStarRatingView(nativeAdModel.ratingBar)
            // The icon is forced visible here; bindAdIcon may hide it again if the ad has no icon.
            nativeAdModel.adIcon?.let {
                it.visibility=View.VISIBLE
                setIconView(it)
            }
            nativeAdModel.mediaView?.visibility=View.VISIBLE
        }

        bindAdHeadline(currentNativeAd, nativeView)
        bindAdBody(currentNativeAd, nativeView)
        bindAdCTA(currentNativeAd, nativeView)
        bindAdIcon(currentNativeAd, nativeView)
        bindAdvertiserView(currentNativeAd, nativeView)
        bindRatingView(currentNativeAd, nativeView)
        // The media view gets its content only after the other assets are bound.
        nativeAdModel.mediaView?.setMediaContent(currentNativeAd.mediaContent)

    }
    private fun bindAdHeadline(currentNativeAd: NativeAd, nativeView: NativeAdView) {
        // A missing headline uses INVISIBLE, so the view keeps its layout space. Only the icon
        // uses GONE.
        val adHeadline = nativeView.headlineView as? TextView
        if (currentNativeAd.headline == null) {
            adHeadline?.visibility = View.INVISIBLE
        } else {
            adHeadline?.visibility = View.VISIBLE
            adHeadline?.text = currentNativeAd.headline
        }
    }
    private fun bindAdBody(currentNativeAd: NativeAd, nativeView: NativeAdView) {
        if(currentNativeAd.body == null) {
            nativeView.bodyView?.visibility = View.INVISIBLE
        } else {
            nativeView.bodyView?.visibility = View.VISIBLE
            (nativeView.bodyView  as? TextView)?.text = currentNativeAd.body
        }
    }
    private fun bindAdCTA(currentNativeAd: NativeAd, nativeView: NativeAdView) {
        if(currentNativeAd.callToAction == null) {
            nativeView.callToActionView?.visibility = View.INVISIBLE
        } else {
            // The text is written only when the view is an AppCompatButton. Any other Button is
            // made visible but keeps its existing text.
            nativeView.callToActionView?.visibility = View.VISIBLE
            (nativeView.callToActionView as? AppCompatButton)?.text = currentNativeAd.callToAction
        }
    }
    private fun bindAdIcon(currentNativeAd: NativeAd, nativeView: NativeAdView) {

        // GONE collapses the icon's space, unlike the INVISIBLE used for the other assets.
        if(currentNativeAd.icon == null) {
            nativeView.iconView?.visibility = View.GONE
        } else {
            (nativeView.iconView as? ImageView)?.setImageDrawable(currentNativeAd.icon?.drawable)
            nativeView.iconView?.visibility = View.VISIBLE
        }
    }
    private fun bindAdvertiserView(currentNativeAd: NativeAd, nativeView: NativeAdView) {
        if(currentNativeAd.advertiser == null) {
            nativeView.advertiserView?.visibility = View.INVISIBLE
        } else {
            nativeView.advertiserView?.visibility = View.VISIBLE
            (nativeView.advertiserView as? TextView)?.text = currentNativeAd.advertiser
        }
    }
    private fun bindRatingView(currentNativeAd: NativeAd, nativeView: NativeAdView) {
        // starRating is a nullable Double converted to Float for RatingBar. For example, 4.5
        // becomes 4.5f. The 0.0 fallback is reached only if the value turns null between the check
        // and the read.
        if(currentNativeAd.starRating == null){
            nativeView.starRatingView?.visibility = View.INVISIBLE
        }else{
            nativeView.starRatingView?.visibility = View.VISIBLE
            (nativeView.starRatingView as? RatingBar)?.rating = (currentNativeAd.starRating?: 0.0).toFloat()
        }
    }
}
