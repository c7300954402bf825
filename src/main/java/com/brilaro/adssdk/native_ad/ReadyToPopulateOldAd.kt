/*
 * Decides whether a native ad can be shown in the given views or must be validated instead, then
 * hands off to showOldAd or validateOldAd. readyToPopulate reads network and premium status and
 * wraps the views in a NativeAdModel. It combines those checks with the web view state and the
 * populator's remote flag. Both branches read AppUtils.keepsOldAd and then run the handoff on the
 * main thread.
 */
package com.brilaro.adssdk.native_ad

import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor only stores views and callbacks, and nothing happens until readyToPopulate is
 * called from a coroutine. adNotAvailable and adImpression go only to the show path, and
 * adValidate only to the validation path.
 */
internal class ReadyToPopulateOldAd(
    private val adIcon: ImageView,
    private val adHeadline: TextView,
    private val adBody: TextView,
    private val callToAction: Button,
    private val mediaView: MediaView,
    private val adSponsor: TextView,
    private val ratingBar: RatingBar,
    private val populator: PopulateNativeOldAd,
    private val adNotAvailable: () -> Unit,
    private val adImpression: () -> Unit,
    private val adValidate: () -> Unit,
) {
    /**
     * The status checks run on the caller's dispatcher. Only the call that receives the views is
     * moved to Dispatchers.Main.
     */
    suspend fun readyToPopulate() {
        val isConnected = isNetworkConnected()
        val isPremium = Ads.isPremiumUser()

        // The same view bundle is built up front, so either branch can use it.
        val nativeAdModel = NativeAdModel(
            adIcon = adIcon,
            adHeadline = adHeadline,
            adBody = adBody,
            callToAction = callToAction,
            mediaView = mediaView,
            adSponsor = adSponsor,
            ratingBar = ratingBar
        )

        // The show path needs all four conditions: web view enabled, network up, remote flag
        // on and a non-premium user. If any one fails, validation runs instead.
        val canShowAd = populator.context.isWebViewEnabled() && isConnected && populator.remoteConfig && !isPremium

        if (canShowAd) {
            val keepsOldAd = AppUtils.keepsOldAd
            withContext(Dispatchers.Main) {
                showOldAd(
                    keepsOldAd = keepsOldAd,
                    populator = populator,
                    adNotAvailable = adNotAvailable,
                    nativeAdModel = nativeAdModel,
                    adImpression = adImpression
                )
            }
        } else {
            populator.logDebug("Old Ad validator is called")
            val keepsOldAd = AppUtils.keepsOldAd
            withContext(Dispatchers.Main) {
                // isConnected is passed on because the gate may have failed for a reason other
                // than the network.
                validateOldAd(
                    isConnected = isConnected,
                    keepsOldAd = keepsOldAd,
                    populator = populator,
                    adValidate = adValidate,
                    nativeAdModel = nativeAdModel
                )
            }
        }
    }
}
