// Stand-in for the mobile ads SDK (app open format): load from the stand-in server, show as a
// plain dialog. Fill rule and the events of show(): see common/StandIn.kt.
package com.google.android.libraries.ads.mobile.sdk.appopen

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenPresenter
import com.google.android.libraries.ads.mobile.sdk.common.StandIn

interface AppOpenAdEventCallback : FullScreenContentEventCallback

class AppOpenAd private constructor(adUnitId: String) {
    private var adEventCallback: AppOpenAdEventCallback? = null
    private val presenter = FullScreenPresenter(adUnitId) { adEventCallback }

    fun setAdEventCallback(adEventCallback: AppOpenAdEventCallback?) {
        this.adEventCallback = adEventCallback
    }

    fun show(activity: Activity) = presenter.show(activity)

    companion object {
        @JvmStatic
        fun load(adRequest: AdRequest, adLoadCallback: AdLoadCallback<AppOpenAd>) =
            StandIn.load(adRequest.adUnitId, adLoadCallback) { AppOpenAd(adRequest.adUnitId) }
    }
}
