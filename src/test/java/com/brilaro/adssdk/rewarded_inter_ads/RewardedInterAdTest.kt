/*
 * These Robolectric tests cover the rewarded interstitial load-and-show helper, recording each
 * callback as a tag in events and each paid value in paid. setUp clears the static
 * rewardedInterstitialAd slot and the global gates so that no cached ad or pending load carries
 * over between tests. The loadAndShow helper takes an onDismiss hook, so a test can start a new
 * call from inside the dismiss callback.
 */
package com.brilaro.adssdk.rewarded_inter_ads

import android.app.Activity
import android.os.Looper
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RewardedInterAdTest {
    private val id = "ca-app-pub-1234567890123456/1234567890"
    private lateinit var controller: ActivityController<Activity>
    private val events = mutableListOf<String>()
    private val paid = mutableListOf<AdValue>()

    @Before
    fun setUp() {
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        RewardedInterAdWithLoading.rewardedInterstitialAd = null
        AppUtils.rewardIsLoading = false
        Ads.isPremiumUserr = false
        isWebViewEnabled = true
        setNetworkConnected(true)
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.useRealCountDownTimer")
    }

    private fun advance(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun loadAndShow(adId: String = id, remote: Boolean = true, inProgress: Boolean = false, onDismiss: () -> Unit = {}) {
        val u = RewardedInterAdUtils(controller.get(), "RewardInterTest")
        val loaded: (Boolean) -> Unit = { events += "loaded:$it" }
        val na: (Boolean, Boolean) -> Unit = { a, b -> events += "notAvailable:$a,$b" }
        // The tag is added before the hook runs, so "dismiss" always comes before anything the
        // hook triggers.
        val dismissed = { events += "dismiss"; onDismiss() }
        if (inProgress) {
            // The in-progress call is given no show callback, so any "show" tag comes from a plain
            // call.
            u.loadAndShowRewardAdIfAlreadyInProgress(adId, remote, 15000, { events += "reward" }, loaded, na,
                rewardAdDismissed = dismissed, onPaidEventListener = { paid += it })
        } else {
            u.loadAndShowRewardAd(adId, remote, 15000, { events += "reward" }, loaded, na,
                rewardAdShow = { events += "show" }, rewardAdDismissed = dismissed, onPaidEventListener = { paid += it })
        }
    }

    @Test
    fun loadAndShowGrantsRewardPaysAndAReloadFromTheDismissHookLoadsAFreshAd() {
        // The chained call only runs on dismiss, so the first phase sees a single load and show.
        loadAndShow(onDismiss = { loadAndShow() })
        advance(200)
        assertEquals(listOf("loaded:false", "show", "reward"), events)
        assertEquals("USD", paid.single().currencyCode)

        // The dismiss hook runs with the spent ad already cleared, so its call loads a new one.
        events.clear()
        ShadowDialog.getLatestDialog().dismiss()
        advance(200)
        // The hook's load reports loaded:false, so the dismissed ad was no longer cached when it
        // ran.
        assertEquals(listOf("dismiss", "loaded:false", "show", "reward"), events)
    }

    @Test
    fun loadAndShowFlagsFailureGatesBusyAndCachedAd() {
        loadAndShow(adId = "bad-id")
        advance(200)
        // A failed load reports true,false and closes the dialog.
        assertEquals(listOf("notAvailable:true,false"), events)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        events.clear()
        // WebView off on a plain call and no network on an in-progress call each report
        // false,true.
        isWebViewEnabled = false
        loadAndShow()
        isWebViewEnabled = true
        setNetworkConnected(false)
        loadAndShow(inProgress = true)
        setNetworkConnected(true)
        assertEquals(listOf("notAvailable:false,true", "notAvailable:false,true"), events)

        // Busy: the plain call is turned away, the in-progress call takes over the running load;
        // a load that ends while paused keeps the ad, and the next call shows it after a second.
        events.clear()
        // The second plain call is busy (false,false). The pause before the looper runs leaves the
        // finished ad cached instead of shown.
        loadAndShow()
        loadAndShow()
        loadAndShow(inProgress = true)
        controller.pause()
        advance(200)
        assertEquals(listOf("notAvailable:false,false", "loaded:false"), events)
        assertNotNull(RewardedInterAdWithLoading.rewardedInterstitialAd)
        controller.resume()
        events.clear()
        loadAndShow()
        // The cached ad reports loaded:true, and show and reward follow within the 1100 ms.
        advance(1100)
        assertEquals(listOf("loaded:true", "show", "reward"), events)

        // The network drops while the ad loads: the show gate reports a non-premium user with
        // WebView on.
        ShadowDialog.getLatestDialog().dismiss()
        advance(10)
        events.clear()
        loadAndShow()
        // The network drops after the load starts, so the load still reports loaded:false, and the
        // gate then refuses the show with false,true.
        setNetworkConnected(false)
        advance(200)
        setNetworkConnected(true)
        assertEquals(listOf("loaded:false", "notAvailable:false,true"), events)
    }
}
