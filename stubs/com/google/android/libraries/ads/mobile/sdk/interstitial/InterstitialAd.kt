// Stand-in for the mobile ads SDK (interstitial format): load from the stand-in server, show as a
// plain dialog. Fill rule and the events of show(): see common/StandIn.kt.
package com.google.android.libraries.ads.mobile.sdk.interstitial

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenPresenter
import com.google.android.libraries.ads.mobile.sdk.common.StandIn

interface InterstitialAdEventCallback : FullScreenContentEventCallback

class InterstitialAd private constructor(adUnitId: String) {
    private var adEventCallback: InterstitialAdEventCallback? = null
    private val presenter = FullScreenPresenter(adUnitId) { adEventCallback }

    fun setAdEventCallback(adEventCallback: InterstitialAdEventCallback?) {
        this.adEventCallback = adEventCallback
    }

    fun show(activity: Activity) = presenter.show(activity)

    companion object {
        @JvmStatic
        fun load(adRequest: AdRequest, adLoadCallback: AdLoadCallback<InterstitialAd>) =
            StandIn.load(adRequest.adUnitId, adLoadCallback) { InterstitialAd(adRequest.adUnitId) }
    }
}
