// Stand-in for the mobile ads SDK (rewarded format): load from the stand-in server, show as a
// plain dialog; the reward is granted when the ad is shown, right after showed/impression/paid.
// Fill rule and the events of show(): see common/StandIn.kt.
package com.google.android.libraries.ads.mobile.sdk.rewarded

import android.app.Activity
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenPresenter
import com.google.android.libraries.ads.mobile.sdk.common.StandIn

/** What a rewarded ad grants: one unit of "reward". */
class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

interface RewardedAdEventCallback : FullScreenContentEventCallback {
    fun onAdMetadataChanged() {}
}

class RewardedAd private constructor(adUnitId: String) {
    var adEventCallback: RewardedAdEventCallback? = null
    private val presenter = FullScreenPresenter(adUnitId) { adEventCallback }

    fun show(activity: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) =
        presenter.show(activity) { onUserEarnedRewardListener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        @JvmStatic
        fun load(adRequest: AdRequest, adLoadCallback: AdLoadCallback<RewardedAd>) =
            StandIn.load(adRequest.adUnitId, adLoadCallback) { RewardedAd(adRequest.adUnitId) }
    }
}
