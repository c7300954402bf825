/*
 * Demonstrates the four interstitial entry points of InterstitialAdUtils: load only, show,
 * load-and-show with an optional loading view, and a dialog before the ad, then navigation.
 * Each call constructs a fresh InterstitialAdUtils from this activity with one shared name, and all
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

        // Load-only request, reporting availability through adLoaded and, unlike the show calls,
        // taking no fullScreenAdDismissed.
        InterstitialAdUtils(
            mActivity = this@FullscreenHowToUse,
            screenName = "FullScreenHowToUse"
        ).loadInterstitialAd(
            adsKey = "", //Here pass interstitial ad id or resume id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            adFaileds = {

            },
            adLoaded = {

            },
            adType = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        )

        // setReloadAd is chained before showInterstitialAd, which reads the reload setting when the
        // show request is issued.
        InterstitialAdUtils(
            mActivity = this@FullscreenHowToUse,
            screenName = "FullScreenHowToUse"
        ).setReloadAd(
            value = true // If you want to set reload ad then pass true
        ).showInterstitialAd(
            adsKey = "", //Here pass interstitial ad id or resume id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            fullScreenAdShow = {

            },
            fullScreenAdFailedToShow = {

            },
            fullScreenAdDismissed = {

            },
            adType = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        )

        // Adds readyToNavigate beside fullScreenAdDismissed; dialogBinding is nullable.
        InterstitialAdUtils(
            mActivity = this@FullscreenHowToUse,
            screenName = "FullScreenHowToUse"
        ).loadAdShowInterstitialAd(
            adsKey = "", //Here pass interstitial ad id or resume id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            fullScreenAdShow = {

            },
            adFailed = {

            },
            dialogBinding = null, //Here pass a custom view to show loading dialog or pass null to hide custom view
            fullScreenAdDismissed = {

            },
            readyToNavigate = {

            },
            adType = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        )


        // Shows a loading dialog before the ad when none is loaded yet; every nullable argument is
        // null in this sample.
        InterstitialAdUtils(
            mActivity = this@FullscreenHowToUse,
            screenName = "FullScreenHowToUse"
        ).showDialogBeforeInterstitialAd(
            adsKey = "", //Here pass interstitial ad id or resume id
            remoteConfig = true, //Here pass the remote config flag of this ad: true to load it, false to skip it
            dialogBinding = null, //Here pass your custom dialog layout or pass null to hide custom dialog
            readyToNavigate = {

            },
            fullScreenAdShow = {

            },
            fullScreenAdDismissed = {

            },
            fullScreenAdFailedToShow = {

            },
            adType = InterstitialAdType.DEFAULT_AD // Here pass the ad type, for default then DEFAULT_AD
        )
    }
}
