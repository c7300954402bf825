/*
 * Sets up and starts one native ad load for a screen. Chained setters store the caller name, the
 * validation screen name and the AdChoices placement. loadNativeAd then checks that it is on the
 * main thread, tints the given views from NativeColors, and passes the views and callbacks to
 * CustomNativeAd. Each callback handed to CustomNativeAd is wrapped so the caller's lambda runs in
 * a coroutine on the main dispatcher. The paid-event listener is passed through unwrapped.
 */
package com.brilaro.adssdk.native_ad

import android.app.Application
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.google.android.material.card.MaterialCardView
import com.brilaro.adssdk.OnPaidEventListener
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.isMainThread
import com.brilaro.adssdk.utils.parseRemoteColor
import com.brilaro.adssdk.utils.registerNetworkObserver
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class NativeAdUtils(activity: Application, val screenName: String) {

    /**
     * The Application is held weakly. Colour setup reads it through get() and is skipped once it
     * has been collected. CustomNativeAd receives this same reference.
     */
    private val mApplication: WeakReference<Application> = WeakReference(activity)
    init {
        // Runs once per instance, at construction, on the application context.
        activity.applicationContext.registerNetworkObserver()
    }

    /**
     * Defaults to top right unless setAdChoicePlacement replaces it.
     */
    private var adChoicePlacement: Int = NativeAdOptions.ADCHOICES_TOP_RIGHT
    private var adCallerName: String? = screenName
    /**
     * Returns the same instance so the setters can be chained before loadNativeAd.
     */
    fun setAdCallerName(name: String): NativeAdUtils {
        adCallerName = name
        return this
    }

    /**
     * Logs at INFO when a name is set and at WARN when it is null, then returns the name or a
     * fixed fallback label.
     */
    private fun getAdCallerName(): String {
        if (adCallerName == null) {
            Logger.log(Level.WARN, Category.NativeAd, "Ad caller Name not set")
        } else {
            Logger.log(Level.INFO, Category.NativeAd, "Ad Caller Name $adCallerName")
        }
        return adCallerName ?: "NO_CALLER_NAME_DEFINED"
    }

    private var adValidateScreenName: String? = screenName
    fun setAdValidationScreenName(name: String): NativeAdUtils {
        adValidateScreenName = name
        return this
    }

    /**
     * Called on every loadNativeAd. Its result becomes the first argument of CustomNativeAd.
     */
    private fun getAdValidationScreenName(): String {
        if (adValidateScreenName == null) {
            Logger.log(Level.WARN, Category.NativeAd, "Ad validation screen Name not set")
        } else {
            Logger.log(Level.INFO, Category.NativeAd, "Ad validation screen Name $adValidateScreenName")
        }
        return adValidateScreenName ?: "NO_SCREEN_NAME_PROVIDED"
    }

    fun setAdChoicePlacement(@NativeAdOptions.AdChoicesPlacement placement: Int): NativeAdUtils {
        this.adChoicePlacement = placement
        return this
    }
    private fun getAdChoicePlacement() = adChoicePlacement

    /**
     * SupervisorJob keeps a failing callback coroutine from cancelling the scope, so later
     * callbacks can still launch.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun loadNativeAd(
        adsKey: String,
        remoteConfig: Boolean,
        adContainer: ViewGroup?,
        nativeAdView: NativeAdView?,
        adIcon: ImageView?,
        adHeadline: TextView?,
        adBody: TextView?,
        callToAction: Button?,
        mediaView: MediaView?,
        adSponsor: TextView? = null,
        ratingBar: RatingBar? = null,
        nativeColors: NativeColors? = null,
        adLoaded: () -> Unit,
        adFailed: () -> Unit,
        adValidate: (() -> Unit)? = null,
        adClicked: (() -> Unit)? = null,
        adImpression: (() -> Unit)? = null,
        onPaidEventListener: OnPaidEventListener? = null,
        nativeAdType: NativeAdType = NativeAdType.DEFAULT_AD
    ): NativeAdUtils {
        // Off the main thread this only logs an error and returns. No load starts and none of the
        // callbacks, adFailed included, is ever called.
        if (!isMainThread()) {
            Logger.log(
                Level.ERROR,
                Category.NativeAd,
                "Native ad can't be loaded or shown on a non-main thread. Please call on the main thread. caller:${screenName}"
            )
            return this
        }
        // Apply remote colors (falling back to defaults) to the ad views; failures are ignored
        nativeColors?.let { runCatching {
            // return@let leaves colour setup quietly when the Application is gone. runCatching is
            // inline, so the labelled return reaches the let.
            val ctx = mApplication.get() ?: return@let
            // Each colour uses the remote value, with the matching default as fallback, as
            // resolved by parseRemoteColor.
            val borderColor = ctx.parseRemoteColor(it.remoteBorderColor, it.defaultBorderColor)
            val backgroundColor = ctx.parseRemoteColor(it.remoteBackgroundColor, it.defaultBackgroundColor)
            val ctaColor = ctx.parseRemoteColor(it.remoteCTAColor, it.defaultCTAColor)
            val titleColor = ctx.parseRemoteColor(it.remoteHeadlineColor, it.defaultHeadlineColor)
            val bodyColor = ctx.parseRemoteColor(it.remoteBodyColor, it.defaultBodyColor)
            adHeadline?.setTextColor(titleColor)
            adBody?.setTextColor(bodyColor)
            // The CTA is tinted through backgroundTintList, so its existing background drawable is
            // kept.
            callToAction?.backgroundTintList = ColorStateList.valueOf(ctaColor)
            // Only a MaterialCardView container gets the border and background colours. Any other
            // ViewGroup gets only the text and CTA colours.
            if (adContainer is MaterialCardView) {
                adContainer.strokeColor = borderColor
                adContainer.setCardBackgroundColor(backgroundColor)
            }
        } }

        // The ad view and container are wrapped in new WeakReferences. A null argument becomes a
        // reference to null rather than an error.
        val customNativeAd = CustomNativeAd(getAdValidationScreenName(), AdValidationType.NATIVE_AD, mApplication, WeakReference(nativeAdView), adsKey, remoteConfig, WeakReference(adContainer))
        customNativeAd.populateNativeAdMedia(
            adIcon,
            adHeadline,
            adBody,
            callToAction,
            mediaView,
            adSponsor,
            ratingBar,
            nativeAdType,
            adLoaded = {
                scope.launch { adLoaded() }
            },
            adFailed = {
                scope.launch { adFailed() }
            },
            adValidate = {
                scope.launch { adValidate?.invoke() }
            },
            adClicked = {
                scope.launch { adClicked?.invoke() }
            },
            adImpression = {
                scope.launch { adImpression?.invoke() }
            },
            onPaidEventListener = onPaidEventListener
        )
        // Returns the instance right after starting the load, before any callback has fired.
        return this
    }

}
