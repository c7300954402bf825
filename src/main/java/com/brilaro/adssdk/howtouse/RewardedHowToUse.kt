/*
 * Shows the rewarded ad flows: RewardAdUtils for separate load and show steps, and
 * RewardAdUtilsLoading for a single load-and-show call with a custom loading view. Each call
 * builds a new helper from this activity with one shared tag, and no layout is set.
 */
package com.brilaro.adssdk.howtouse

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brilaro.adssdk.rewarded_ads.RewardAdUtils
import com.brilaro.adssdk.rewarded_ads.withLoadingDialog.RewardAdUtilsLoading

class RewardedHowToUse : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This onComplete receives two values, both ignored, whereas the show call's onComplete
        // takes one.
        RewardAdUtils(
            activity = this@RewardedHowToUse, 
            tag = "RewardedHowToUse"
        ).loadRewardAd(
            rewardedId = "", //Here pass reward id
            isDebug = false, //Here pass if you are using debug ad id then true
            onComplete = { _, _ ->
                
            }
        )

        // Takes no ad id; resetShow is a Long, 0L in this sample, and onReloadAd sits alongside
        // the display callbacks.
        RewardAdUtils(
            activity = this@RewardedHowToUse, 
            tag = "RewardedHowToUse"
        ).showRewardAd(
            resetShow = 0L, // Here pass now if you want to reset show time else pass 0L
            onComplete = {

            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdFailed = {

            },
            onAdDismissed = {

            },
            onAdShown = {

            },
            onReloadAd = {

            }
        )

        // Merges the load and show parameter sets; customView is a lambda, and
        // showLoadingTimeToggle is a Boolean set to false here.
        RewardAdUtilsLoading(
            activity = this@RewardedHowToUse, 
            tag = "RewardedHowToUse"
        ).loadAndShowRewardAd(
            rewardedId = "", //Here pass reward id
            isDebug = false, //Here pass if you are using debug ad id then true
            customView = {

            },
            onComplete = { _, _ ->
                
            },
            onAdImpression = {

            },
            onAdClick = {

            },
            onAdFailed = {

            },
            onAdDismissed = {

            },
            onAdShown = {

            },
            onReloadAd = {

            },
//        If you don't want to show load and showreward ad tooggle then pass false or pass true
            showLoadingTimeToggle = false
        )
    }
}
