/*
 * Shows the rewarded ad flows: RewardAdUtils for separate load and show steps, and
 * RewardAdUtilsLoading for a single load-and-show call with a custom loading view. Each call
 * builds a new helper from this activity with one shared name, and no layout is set.
 */
package com.brilaro.adssdk.howtouse

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brilaro.adssdk.rewarded_ads.RewardAdUtils
import com.brilaro.adssdk.rewarded_ads.withLoadingDialog.RewardAdUtilsLoading

class RewardedHowToUse : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This loadingCallback receives two values, both ignored, whereas the show call's
        // onRewardEarned takes none.
        RewardAdUtils(
            activity = this@RewardedHowToUse,
            screenName = "RewardedHowToUse"
        ).loadRewardAd(
            adsKeyLow = "", //Here pass reward id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            loadingCallback = { _, _ ->
                
            }
        )

        // Takes no ad id; adShowCapping is a Long, 0L in this sample, and rewardAdNotAvailable sits
        // alongside the display callbacks.
        RewardAdUtils(
            activity = this@RewardedHowToUse,
            screenName = "RewardedHowToUse"
        ).showRewardAd(
            adShowCapping = 0L, // Here pass how many ms after it the next inter or open ad is held back else pass 0L
            onRewardEarned = {

            },
            rewardAdImpression = {

            },
            rewardAdClicked = {

            },
            rewardAdFailedToShow = {

            },
            rewardAdDismissed = {

            },
            rewardAdShow = {

            },
            rewardAdNotAvailable = {

            }
        )

        // Merges the load and show parameter sets; dialogBinding is nullable, and
        // rewardAdLoaded and rewardAdNotAvailable are required.
        RewardAdUtilsLoading(
            mActivity = this@RewardedHowToUse,
            screenName = "RewardedHowToUse"
        ).loadAndShowRewardAd(
            adsKeyLow = "", //Here pass reward id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            dialogBinding = null, //Here pass a custom view to show loading dialog or pass null to hide custom view
            onRewardEarned = {
                
            },
            rewardAdLoaded = { _ ->

            },
            rewardAdImpression = {

            },
            rewardAdClicked = {

            },
            rewardAdFailedToShow = {

            },
            rewardAdDismissed = {

            },
            rewardAdShow = {

            },
            rewardAdNotAvailable = { _, _ ->

            }
        )
    }
}
