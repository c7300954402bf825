/*
 * Bundles the views of one native ad layout so callers can pass them together.
 */
package com.brilaro.adssdk.native_ad

import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView

/**
 * Each view may be null, so a layout can omit any of them.
 */
data class NativeAdModel(
    val adIcon: ImageView?,
    val adHeadline: TextView?,
    val adBody: TextView?,
    val callToAction: Button?,
    val mediaView: MediaView?,
    val adSponsor: TextView?,
    val ratingBar: RatingBar?,
)
