/*
 * Demonstrates the four interstitial entry points of InterstitialAdUtils: load only, show,
 * load-and-show with an optional loading view, and a dialog before the ad with navigation targets.
 * Each call constructs a fresh InterstitialAdUtils from this activity with one shared tag, and all
 * of them pass InterstitialAdType.DEFAULT_AD.
 */
package com.brilaro.adssdk.howtouse

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brilaro.adssdk.intertesialAds.InterstitialAdType
import com.brilaro.adssdk.intertesialAds.InterstitialAdUtils
import com.quametor.sdk.databinding.HowToUseLayoutBinding

class FullscreenHowToUse : AppCompatActivity() {
    /**
     * Nullable so it can be declared before onCreate runs; it stays null until onCreate inflates
     * it.
     */
    private var binding: HowToUseLayoutBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HowToUseLayoutBinding.inflate(layoutInflater)
        // binding was assigned on the line above, so the safe call always yields the inflated root
        // here.
        setContentView(binding?.root)

        // Load-only request, reporting availability through onAdReady and, unlike the show calls,
        // taking no onAdDismissed.
        InterstitialAdUtils(
            context = this@FullscreenHowToUse,
            tag = "FullScreenHowToUse"
        ).loadInterstitialAd(
            interstitialId = "", //Here pass interstitial ad id or resume id
            isDebug = false, //Here pass if you are using debug ad id then true
            onAdClick = {

            },
            onAdImpression = {

            },
            onAdFailed = {

            },
            onAdReady = {

            },
            type = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        )

        // setReloadAd is chained on whatever showInterstitialAd returns, so the reload setting is
        // applied after the show request is issued.
        InterstitialAdUtils(
            context = this@FullscreenHowToUse,
            tag = "FullScreenHowToUse"
        ).showInterstitialAd(
            interstitialId = "", //Here pass interstitial ad id or resume id
            isDebug = false, //Here pass if you are using debug ad id then true
            onAdClick = {

            },
            onAdImpression = {

            },
            onAdFailed = {

            },
            onAdDismissed = {

            },
            type = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        ).setReloadAd(
            shouldReload = true // If you want to set reload ad then pass true
        )

        // Uses unitAdId instead of interstitialId and adds onNavigate and onBack beside
        // onAdDismissed; customView is nullable.
        InterstitialAdUtils(
            context = this@FullscreenHowToUse,
            tag = "FullScreenHowToUse"
        ).loadAdShowInterstitialAd(
            unitAdId = "", //Here pass interstitial ad id or resume id
            isDebug = false, //Here pass if you are using debug ad id then true
            onAdClick = {

            },
            onAdImpression = {

            },
            onAdFailed = {

            },
            customView = null, //Here pass a custom view to show loading dialog or pass null to hide custom view
            onAdDismissed = {

            },
            onNavigate = {

            },
            onBack = {

            },
            type = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        )


        // Only this variant takes screen targets, given as Class references through activityClass
        // and kClass, plus resetReload; every nullable argument is null in this sample.
        InterstitialAdUtils(
            context = this@FullscreenHowToUse,
            tag = "FullScreenHowToUse"
        ).showDialogBeforeInterstitialAd(
            unitAdId = "", //Here pass interstitial ad id or resume id
            isDebug = false, //Here pass if you are using debug ad id then true
            dialog = null, //Here pass your custom dialog layout id or pass null to hide custom dialog
            onNavigate = {

            },
            activityClass = null, //Here pass the activity class which you want to open from new, Eg: Activity::class.java
            resetReload = false, //Here pass if you want to reset reload ad true else false
            kClass = null, //Here pass your class which you to finish after navigation Eg: Activity::class.java
            onAdClick = {

            },
            onAdImpression = {

            },
            onAdDismissed = {

            },
            onAdFailed = {

            },
            type = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        )
    }
}
