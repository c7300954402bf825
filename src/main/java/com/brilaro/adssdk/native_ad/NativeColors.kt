/*
 * Holds native ad colors for border, background, CTA, headline and body, each as a remote color
 * string that defaults to empty plus a color resource ID.
 */
package com.brilaro.adssdk.native_ad

import androidx.annotation.ColorRes
import com.quametor.sdk.R

/**
 * Headline and body share the same default resource, so changing one default leaves the other as
 * is.
 */
data class NativeColors(
    val remoteBorderColor: String = "",
    @ColorRes
    val defaultBorderColor: Int = R.color.native_border,
    val remoteBackgroundColor: String = "",
    @ColorRes
    val defaultBackgroundColor: Int = R.color.native_background,
    val remoteCTAColor: String = "",
    @ColorRes
    val defaultCTAColor: Int = R.color.native_cta,
    val remoteHeadlineColor: String = "",
    @ColorRes
    val defaultHeadlineColor: Int = R.color.black,
    val remoteBodyColor: String = "",
    @ColorRes
    val defaultBodyColor: Int = R.color.black
)
