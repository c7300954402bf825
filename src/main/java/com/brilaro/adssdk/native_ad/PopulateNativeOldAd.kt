/*
 * Shows a previously stored native ad in a given ad view instead of a freshly loaded one, after
 * optionally tinting the text, button and card with colors taken from remote values and their
 * defaults. readyToPopulate applies the colors at once on the calling thread, then starts an IO
 * coroutine that reads the stored ad and connectivity, and switches to Main for all view work. The
 * views are held through weak references, so every get() may return null and the step using it is
 * then skipped. The remoteConfig flag picks the branch and decides which caller callbacks fire.
 */
package com.brilaro.adssdk.native_ad

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.google.android.material.card.MaterialCardView
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.utils.parseRemoteColor
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PopulateNativeOldAd(
    private val context: Context,
    nativeView: NativeAdView,
    frameLayout: ViewGroup?,
    shimmerLayout: ViewGroup?,
    private val remoteConfig: Boolean,
    private val coroutineScope: CoroutineScope,
    private val nativeColors: NativeColors? = null,
) {
    /**
     * The ad view is registered with the stored ad and then placed as the only child of the
     * container.
     */
    val mNativeView = WeakReference(nativeView)
    val mContainer = WeakReference(frameLayout)
    /**
     * Hidden as soon as a stored ad is attached; it is left untouched when no stored ad is shown.
     */
    val mShimmer = WeakReference(shimmerLayout)

    /**
     * Every view argument may be null, and the bind helpers skip null views. adImpression fires
     * only on the remoteConfig path. adValidate fires only on the other path, and there it fires
     * whether or not a stored ad was shown.
     */
    fun readyToPopulate(
        adIcon: ImageView?,
        adHeadline: TextView?,
        adBody: TextView?,
        callToAction: Button?,
        mediaView: MediaView?,
        adSponsor: TextView? = null,
        ratingBar: RatingBar? = null,
        adNotAvailable: (() -> Unit)? = null,
        adValidate: (() -> Unit)? = null,
        adImpression: (() -> Unit)? = null,
    ) {
        // runCatching swallows any exception from color parsing or assignment, so a bad remote
        // color never stops the ad from populating. A failure partway through can leave some views
        // tinted and others not.
        nativeColors?.let { colors ->
            runCatching {
                // Border
                val safeBorderColor = context.parseRemoteColor(
                    colors.remoteBorderColor,
                    colors.defaultBorderColor
                )

                // Background
                val safeBackgroundColor = context.parseRemoteColor(
                    colors.remoteBackgroundColor,
                    colors.defaultBackgroundColor
                )

                // CTA
                val safeButtonColor = context.parseRemoteColor(
                    colors.remoteCTAColor,
                    colors.defaultCTAColor
                )

                // Headline
                val safeHeadlineColor = context.parseRemoteColor(
                    colors.remoteHeadlineColor,
                    colors.defaultHeadlineColor
                )

                // Body
                val safeBodyColor = context.parseRemoteColor(
                    colors.remoteBodyColor,
                    colors.defaultBodyColor
                )


                // These run before the coroutine is launched, so they touch views on whatever
                // thread calls readyToPopulate.
                adHeadline?.setTextColor(safeHeadlineColor)
                adBody?.setTextColor(safeBodyColor)
                callToAction?.backgroundTintList = ColorStateList.valueOf(safeButtonColor)

                // Only a MaterialCardView container gets the border and background colors; any
                // other ViewGroup keeps its own look.
                val container = mContainer.get()
                if (container is MaterialCardView) {
                    container.strokeColor = safeBorderColor
                    container.setCardBackgroundColor(safeBackgroundColor)
                }
            }
        }

        // The stored ad lookup and the connectivity check run off the main thread.
        coroutineScope.launch(Dispatchers.IO) {
            val nativeModel = NativeAdModel(
                adIcon = adIcon,
                adHeadline = adHeadline,
                adBody = adBody,
                callToAction = callToAction,
                mediaView = mediaView,
                adSponsor = adSponsor,
                ratingBar = ratingBar,
            )

            // Both values are read once before branching; isConnected is only consulted when
            // remoteConfig is false.
            val oldAd = AdIdUtils.getAd(context)
            val isConnected = NetworkUtils.isConnected(context)

            if (remoteConfig) {
                // Binding, registration and attaching change views, so they are done on Main.
                withContext(Dispatchers.Main) {
                    // Show the cached ad if there is one
                    if (oldAd == null) {
                        logDebug("Old Ad is not available")
                        adNotAvailable?.invoke()
                    } else {
                        logDebug("Old Ad is available")
                        bindAdToNativeAdView(nativeModel, oldAd)

                        // Registration comes after binding, so the asset views are already
                        // assigned on the ad view when it is registered.
                        mNativeView.get()?.registerNativeAd(oldAd, nativeModel.mediaView)
                        mShimmer.get()?.visibility = View.GONE
                        // removeAllViews clears any earlier content so the ad view becomes the
                        // container's single child.
                        mContainer.get()?.apply {
                            removeAllViews()
                            addView(mNativeView.get())
                        }
                        adImpression?.invoke()
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Without internet the cached ad is shown if there is one; adValidate is called in every case
                    if (!isConnected) {
                        if (oldAd == null) {
                            logDebug("Old Ad is not available but no internet")
                            adValidate?.invoke()
                        } else {
                            logDebug("Old Ad is available but no internet")
                            bindAdToNativeAdView(nativeModel, oldAd)

                            mNativeView.get()?.registerNativeAd(oldAd, nativeModel.mediaView)
                            mShimmer.get()?.visibility = View.GONE
                            mContainer.get()?.apply {
                                removeAllViews()
                                addView(mNativeView.get())
                            }
                            adValidate?.invoke()
                        }
                    } else {
                        // When online, no stored ad is shown here; the caller only gets
                        // adValidate.
                        adValidate?.invoke()
                    }
                }
            }
        }
    }

    /**
     * First assigns the asset views to the ad view's slots, then fills each one with content from
     * the given ad. The icon is set as iconView only when an icon view was supplied.
     */
    private fun bindAdToNativeAdView(nativeAdModel: NativeAdModel, currentNativeAd: NativeAd) {
        mNativeView.get()?.apply {
            headlineView = nativeAdModel.adHeadline
            bodyView = nativeAdModel.adBody
            callToActionView = nativeAdModel.callToAction
            advertiserView = nativeAdModel.adSponsor
            starRatingView = nativeAdModel.ratingBar

            nativeAdModel.adIcon?.apply {
                visibility = View.VISIBLE
                iconView = this
            }

            nativeAdModel.mediaView?.apply {
                visibility = View.VISIBLE
            }
        }

        // An icon view is collapsed (GONE) when the ad has no icon drawable.
        nativeAdModel.adIcon?.let { icon ->
            bindAdIcon(icon, currentNativeAd.icon?.drawable)
        }
        bindText(nativeAdModel.adHeadline, currentNativeAd.headline)
        bindText(nativeAdModel.adBody, currentNativeAd.body)
        bindText(nativeAdModel.callToAction, currentNativeAd.callToAction)
        // Advertiser and rating are bound only when their views were supplied, while headline,
        // body and call to action go through bindText, which tolerates a null view.
        nativeAdModel.adSponsor?.let { bindText(it, currentNativeAd.advertiser) }
        nativeAdModel.ratingBar?.let { bindRating(it, currentNativeAd.starRating) }

        nativeAdModel.mediaView?.apply {
            visibility = View.VISIBLE
            // The media view shows the stored ad's media content and is made visible even if that
            // content turns out to be empty.
            mediaContent = currentNativeAd.mediaContent
        }
    }


    /**
     * Displays text on a TextView or hides the view if the text is null.
     *
     * @param textView The TextView to display the text on.
     * @param text The text to display. If null or empty, the TextView is hidden.
     */
    private fun bindText(textView: TextView?, text: String?) {
        // INVISIBLE keeps the view's layout space, so an ad with an empty body ("") leaves a blank
        // gap instead of collapsing the layout.
        textView?.visibility = if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        textView?.text = text
    }

    /**
     * Displays a rating on a RatingBar or hides the view if the rating is null.
     *
     * @param ratingBar The RatingBar to display the rating on.
     * @param rating The rating to display. If null, the RatingBar is hidden.
     */
    private fun bindRating(ratingBar: RatingBar?, rating: Double?) {
        ratingBar?.visibility = if (rating == null) View.INVISIBLE else View.VISIBLE
        // A rating of 4.5 shows as 4.5f; a null rating stores 0.0f on a bar that stays invisible.
        ratingBar?.rating = rating?.toFloat() ?: 0.0f
    }

    /**
     * Displays an icon on an ImageView or hides the view if the icon is null.
     *
     * @param imageView The ImageView to display the icon on.
     * @param drawable The icon to display as a Drawable. If null, the ImageView is gone.
     */
    private fun bindAdIcon(imageView: ImageView?, drawable: Drawable?) {
        // Unlike text views, a missing icon is GONE, so the layout closes up around it.
        imageView?.visibility = if (drawable == null) View.GONE else View.VISIBLE
        imageView?.setImageDrawable(drawable)
    }

    /**
     * Logs a debug message under the native ad category.
     *
     * @param message The message to be logged.
     */
    private fun logDebug(message: String) {
        // Each message is logged in its own IO coroutine, so logging never blocks Main, but the
        // order of messages relative to view changes is not guaranteed.
        coroutineScope.launch(Dispatchers.IO) {
            Logger.log(Level.DEBUG, Category.NativeAd, message)
        }
    }
}
