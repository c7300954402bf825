/*
 * Starts the ad SDK from an activity and, inside the callback passed to the Ads constructor,
 * requests a banner and an interstitial. That callback does not run as part of onCreate; it runs
 * when the SDK asks for requests to begin, so everything inside it may happen later. The banner
 * goes into the FrameLayout that is also the content view. The interstitial is shown only from its
 * own adLoaded callback, so a show never comes before a successful load.
 */
package com.brilaro.adssdk.example

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.banner_ads.BannerAdUtils
import com.brilaro.adssdk.intertesialAds.InterstitialAdUtils

/**
 * An app's screen integrating the SDK: it starts the SDK and, once the SDK asks it to start
 * requesting ads, shows a banner in its container and loads and shows an interstitial, printing
 * each callback it gets.
 */
class ExampleActivity : AppCompatActivity() {

    /**
     * These are the ad unit keys handed to the SDK as adsKey; interstitialId goes to both loading
     * and showing, so the two calls name the same key.
     */
    private val bannerId = "ca-app-pub-3940256099942544/6300978111"
    private val interstitialId = "ca-app-pub-3940256099942544/1033173712"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One view serves as both the whole screen and the banner's adsView; onAdLoaded compares
        // adView's parent with it by identity to confirm the banner was attached here.
        val bannerContainer = FrameLayout(this)
        setContentView(bannerContainer)

        Ads(
            appId = "ca-app-pub-3940256099942544~3347511713",
            context = this,
            premiumUser = false,
            adsConfigList = emptyList(),
            buildType = "debug",
            buildFlavor = "appDev",
        ) {
            println("sdk: start requesting ads")
            BannerAdUtils(this, "ExampleActivity").loadBanner(
                adsKey = bannerId,
                remoteConfig = true,
                adsView = bannerContainer,
                shimmerOrAdsSpace = null,
                onAdLoaded = { adView, _ -> println("banner: loaded, in container: ${adView?.parent === bannerContainer}") },
                onAdFailedToLoads = { println("banner: failed to load") },
                onAdValidate = { println("banner: not allowed to load") },
                onAdClicked = { println("banner: clicked") },
                onAdImpression = { println("banner: impression") },
                onAdOpened = { println("banner: opened") },
                onPaidEventListener = { println("banner: paid ${it.valueMicros} micros ${it.currencyCode}") },
            )
            // Kept in a local so that adLoaded can call showInterstitialAd on the same instance
            // that did the load.
            val interstitial = InterstitialAdUtils(this, "ExampleActivity")
            // If the SDK reports adAlreadyLoaded, this screen only prints and shows nothing; a
            // show follows only adLoaded.
            interstitial.loadInterstitialAd(
                adsKey = interstitialId,
                remoteConfig = true,
                adAlreadyLoaded = { println("interstitial: already loaded") },
                adLoaded = {
                    println("interstitial: loaded")
                    interstitial.showInterstitialAd(
                        adsKey = interstitialId,
                        remoteConfig = true,
                        fullScreenAdShow = { println("interstitial: shown") },
                        fullScreenAdDismissed = { println("interstitial: dismissed") },
                        fullScreenAdFailedToShow = { println("interstitial: failed to show") },
                        fullScreenAdNotAvailable = { println("interstitial: not available") },
                    )
                },
                adFaileds = { println("interstitial: failed to load") },
                adValidate = { println("interstitial: not allowed to load") },
                onPaidEventListener = { println("interstitial: paid ${it.valueMicros} micros ${it.currencyCode}") },
            )
        }.enableToastAndSnackBar(true)
    }
}
