/*
 * Starts each sample screen under Robolectric and checks that its ad calls reach the SDK, using
 * the analytics events found in the log. setUp resets the shared loading flags and cached ads in
 * AppUtils and the rewarded singletons, so a load left over from another test can neither block
 * nor answer a new request. awaitEvent then polls the FirebaseAnalytics log tag while it advances
 * the main looper, because those events are written on another thread.
 */
package com.brilaro.adssdk.howtouse

import android.app.Activity
import android.os.Looper
import android.view.View
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.rewarded_ads.RewardedAds
import com.brilaro.adssdk.rewarded_ads.withLoadingDialog.RewardedAdsWithLoading
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.helpers.LoadingAdDialog
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.quametor.sdk.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Each usage screen starts and its calls reach the SDK: the samples' ad ids are empty, so every
 * request goes out (analytics "requesting" event) and comes back failed (error code 1).
 */
@RunWith(RobolectricTestRunner::class)
class HowToUseTest {

    @Before
    fun setUp() {
        // Every loading flag is cleared: a flag still true from another test would make the SDK
        // skip the request, and the awaited "requesting" event would never come.
        AppUtils.isAdaptiveAdLoading = false
        AppUtils.isMediumAdLoading = false
        AppUtils.isBannerCollapseAdLoading = false
        AppUtils.mInterstitialAd = null
        AppUtils.isAdLoading = false
        AppUtils.isShowingInterAd = false
        AppUtils.defaultNativeAd = null
        AppUtils.preCacheNativeAd = null
        AppUtils.exitNativeAd = null
        AppUtils.isDefaultNativeLoading = false
        AppUtils.isPreCacheNativeLoading = false
        AppUtils.isExitNativeLoading = false
        AppUtils.rewardIsLoading = false
        RewardedAds.rewardedAd = null
        RewardedAdsWithLoading.newRewardedAd = null
        // A zero capping puts no show deadline in force, so the full-screen paths run.
        interAndOpenAdShowCapping = 0
        Ads.isPremiumUserr = false
        isWebViewEnabled = true
        // Online, not premium and WebView on are the gates a request must pass, so all three are
        // opened.
        setNetworkConnected(true)
        // Counts in awaitEvent start from this clear, so events from earlier tests are not
        // counted.
        ShadowLog.clear()
    }

    /**
     * setup() runs create, start and resume, so the content view exists and loads triggered by its
     * layout can fire.
     */
    private fun start(c: Class<out Activity>): Activity = Robolectric.buildActivity(c).setup().get()

    /** Analytics events are logged off the main thread: wait until [name] was logged [count] times. */
    private fun awaitEvent(name: String, count: Int = 1) {
        // Up to 50 rounds. Each advances 100 ms of looper time and sleeps 20 ms of real time so
        // the logging thread can catch up; for example, four requests seen in round 3 return after
        // three rounds.
        var seen = 0
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The trailing space matches the whole event name, so a longer name that begins with
            // [name] is not counted.
            seen = ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("event $name ") }
            if (seen >= count) return
            Thread.sleep(20)
        }
        // Reached only when the count stayed below [count] for all 50 rounds; the message shows
        // the last count seen.
        assertEquals("times $name was logged", count, seen)
    }

    @Test
    fun bannerSampleRequestsEachFormatInItsContainer() {
        val activity = start(BannerHowToUse::class.java)
        // Four loads go out once the content view is laid out; all fail on the empty id.
        awaitEvent("ad_bn__requesting", 4)
        awaitEvent("ad_bn__error_code_1")
        assertNotNull(activity.findViewById<View>(R.id.frameLayout))
    }

    @Test
    fun fullscreenSampleLoadsAndShowsItsLoadingDialog() {
        start(FullscreenHowToUse::class.java)
        awaitEvent("ad_fs__requesting")
        awaitEvent("ad_fs__error_code_1")
        // Only asks whether the loading dialog was ever shown, since the failure may already have
        // closed it.
        assertTrue(ShadowDialog.getShownDialogs().any { it is LoadingAdDialog })
    }

    @Test
    fun nativeSampleRequestsThreeTypesIntoItsNativeAdView() {
        val activity = start(NativeHowToUse::class.java)
        awaitEvent("ad_nt__requesting", 3)
        awaitEvent("ad_nt__error_code_1", 3)
        assertNotNull(activity.findViewById<View>(R.id.native_ad_view))
    }

    @Test
    fun rewardedSampleLoadsThenFails() {
        start(RewardedHowToUse::class.java)
        awaitEvent("ad_rw__requesting")
        awaitEvent("ad_rw__error_code_1")
    }
}
