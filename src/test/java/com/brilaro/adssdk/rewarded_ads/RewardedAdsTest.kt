/*
 * These Robolectric tests drive the rewarded-ad helpers through a real Activity. Every callback is
 * recorded as a named string in one shared events list, and paid values go into paid, so each test
 * can assert the exact order in which callbacks fire. setUp resets the static ad slots and global
 * gates (loading flag, showing flag, capping, premium, WebView, network) before each test, because
 * that shared state would otherwise leak from one test into the next. Time moves only when the
 * main looper is idled. The one test with a timed delay also sleeps for real and polls with
 * waitFor. Preloaded ads go through RewardAdUtils, which loads and later shows.
 * RewardAdUtilsLoading loads behind a dialog and shows in the same call.
 */
package com.brilaro.adssdk.rewarded_ads

import android.app.Activity
import android.os.Looper
import android.view.View
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.rewarded_ads.withLoadingDialog.RewardAdUtilsLoading
import com.brilaro.adssdk.rewarded_ads.withLoadingDialog.RewardedAdsWithLoading
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.isFullScreenCappingEnabled
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RewardedAdsTest {
    private val id = "ca-app-pub-1234567890123456/1234567890"
    private lateinit var controller: ActivityController<Activity>
    /**
     * Callback tags in the order they fired; tests compare it with exact lists and clear it
     * between phases.
     */
    private val events = mutableListOf<String>()
    private val paid = mutableListOf<AdValue>()
    /**
     * Builds a listener that appends its name, so each callback handed to the helpers leaves a tag
     * in events.
     */
    private fun ev(name: String): () -> Unit = { events += name }

    @Before
    fun setUp() {
        // Set before the activity is built and cleared in tearDown, so the property does not carry
        // over past this class.
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        // The ad slots and flags are static and survive between tests in the same process;
        // clearing them means each test starts with no cached ad and no load or show in progress.
        RewardedAds.rewardedAd = null
        RewardedAdsWithLoading.newRewardedAd = null
        AppUtils.rewardIsLoading = false
        AppUtils.isShowingRewardedAd = false
        interAndOpenAdShowCapping = 0
        Ads.isPremiumUserr = false
        isWebViewEnabled = true
        setNetworkConnected(true)
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.useRealCountDownTimer")
    }

    /**
     * Runs main-looper tasks that are due within ms. The default of 0 only drains what is already
     * due, and the tests use advance(200) after a load so that its result arrives.
     */
    private fun advance(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun utils() = RewardAdUtils(controller.get(), "RewardTest")
    /**
     * Dismissing the latest dialog acts as the user closing the ad; the idle lets the dismiss
     * callbacks run.
     */
    private fun closeAd() {
        ShadowDialog.getLatestDialog().dismiss()
        advance()
    }

    /**
     * Returns the (success, message) pair the load reported, or null if no callback fired within
     * the 200 ms.
     */
    private fun preload(adId: String = id, remote: Boolean = true): Pair<Boolean, String>? {
        var result: Pair<Boolean, String>? = null
        utils().loadRewardAd(adId, remote, { ok, msg -> result = ok to msg })
        advance(200)
        return result
    }

    private fun show(u: RewardAdUtils = utils(), capping: Long = 0) = u.showRewardAd(
        ev("reward"), capping, ev("show"), ev("impression"), ev("click"), ev("dismiss"),
        ev("failed"), ev("notAvailable"), { paid += it }
    )

    /**
     * Records loaded:<Boolean> and notAvailable:<a>,<b>. Tests expect loaded:false for a fresh
     * load and loaded:true for a cached ad; for notAvailable they expect true,false on load
     * failure, false,true when a gate refuses, and false,false when the call is busy.
     */
    private fun loadAndShow(adId: String = id, remote: Boolean = true, timeout: Long = 15000, inProgress: Boolean = false) {
        val u = RewardAdUtilsLoading(controller.get(), "RewardTest")
        val loaded: (Boolean) -> Unit = { events += "loaded:$it" }
        val na: (Boolean, Boolean) -> Unit = { a, b -> events += "notAvailable:$a,$b" }
        if (inProgress) {
            u.loadAndShowRewardAdIfAlreadyInProgress(adId, remote, timeout, ev("reward"), loaded, na, ev("show"))
        } else {
            u.loadAndShowRewardAd(adId, remote, timeout, ev("reward"), loaded, na, ev("show"))
        }
    }

    /**
     * Polls up to 150 times, each time with 20 ms of real sleep plus a looper drain, about 3 s in
     * all. It returns silently on timeout, so the assertion that follows reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(150) {
            if (condition()) return
            Thread.sleep(20)
            advance()
        }
    }

    @Test
    fun preloadedAdShowsOnceGrantsRewardAndStartsCapping() {
        assertEquals(true to "reward ad loaded", preload())
        show(capping = 30_000)
        advance()
        // Show, impression and reward all fire with no click, and in this order.
        assertEquals(listOf("show", "impression", "reward"), events)
        assertEquals("USD", paid.single().currencyCode)
        assertTrue(AppUtils.isShowingRewardedAd)

        // The click is driven through the view with id text1 inside the shown dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.text1)!!.performClick()
        closeAd()
        // drop(3) skips the three events already checked.
        assertEquals(listOf("click", "dismiss"), events.drop(3))
        assertFalse(AppUtils.isShowingRewardedAd)
        // The capping of 30_000 passed to show is in force once the ad has been dismissed.
        assertTrue(isFullScreenCappingEnabled())

        // The shown ad is spent: a second show finds none.
        events.clear()
        show()
        assertEquals(listOf("notAvailable"), events)
    }

    @Test
    fun preloadReportsRemoteOffLoadFailureAndKeepsOnlyLatestCallback() {
        assertEquals(false to "remote config not enabled", preload(remote = false))
        val failed = preload("bad-id")!!
        assertFalse(failed.first)
        assertTrue(failed.second, failed.second.contains("failed"))
        // A failed load clears the loading flag, so a later load can start.
        assertFalse(AppUtils.rewardIsLoading)

        val calls = mutableListOf<String>()
        // Two loads are queued before the looper runs, and only the second callback fires, once,
        // with success.
        utils().loadRewardAd(id, true, { ok, _ -> calls += "first:$ok" })
        utils().loadRewardAd(id, true, { ok, _ -> calls += "second:$ok" })
        advance(200)
        assertEquals(listOf("second:true"), calls)
        assertEquals(true to "reward ad already loaded", preload())
    }

    @Test
    fun showReportsNotAvailableWithoutAdWebViewNetworkOrForPremium() {
        // There are four refusals, one for each gate: no ad, WebView off, premium user and no
        // network.
        show()
        preload()
        isWebViewEnabled = false
        show()
        isWebViewEnabled = true
        Ads.isPremiumUserr = true
        show()
        Ads.isPremiumUserr = false
        setNetworkConnected(false)
        show()
        advance()
        assertEquals(List(4) { "notAvailable" }, events)
        // Refusals at the gate leave the preloaded ad cached.
        assertNotNull(RewardedAds.rewardedAd)
    }

    @Test
    fun showWithLoadingKeepsDialogUpForTheDelayAndPauseCancelsIt() {
        preload()
        // With loading on and a 100 ms delay, the dialog is up at once and no callback fires until
        // the delay ends.
        show(utils().setShowLoading(true, 100))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(events.isEmpty())
        waitFor { "reward" in events }
        assertFalse(dialog.isShowing)
        assertEquals(listOf("show", "impression", "reward"), events)
        closeAd()

        preload()
        events.clear()
        show(utils().setShowLoading(true, 100))
        // Pausing during the delay cancels the pending show: after 300 ms no callback has fired
        // and the ad is still cached.
        controller.pause()
        Thread.sleep(300)
        advance()
        assertTrue(events.isEmpty())
        assertNotNull(RewardedAds.rewardedAd)
    }

    @Test
    fun loadAndShowLoadsBehindDialogAndCachedAdShowsAfterOneSecond() {
        loadAndShow()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        advance(200)
        // This path reports no impression; a fresh load gives loaded:false, then show and reward.
        assertEquals(listOf("loaded:false", "show", "reward"), events)
        closeAd()
        // Closing the ad clears the slot.
        assertNull(RewardedAdsWithLoading.newRewardedAd)

        // A load that ends while the screen is paused keeps the ad for the next call.
        events.clear()
        loadAndShow()
        controller.pause()
        advance(200)
        assertEquals(listOf("loaded:false"), events)
        assertNotNull(RewardedAdsWithLoading.newRewardedAd)
        controller.resume()
        events.clear()
        // A cached ad reports loaded:true at once, but the show comes only after about a second
        // (500 + 600 ms).
        loadAndShow()
        advance(500)
        assertEquals(listOf("loaded:true"), events)
        advance(600)
        assertEquals(listOf("loaded:true", "show", "reward"), events)
    }

    @Test
    fun loadAndShowFlagsFailureGatesBusyAndTimeout() {
        loadAndShow(adId = "bad-id")
        advance(200)
        // A failed load reports true,false and takes the dialog down.
        assertEquals(listOf("notAvailable:true,false"), events)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        events.clear()
        // Remote off and a premium user each report false,true without loading.
        loadAndShow(remote = false)
        Ads.isPremiumUserr = true
        loadAndShow(inProgress = true)
        Ads.isPremiumUserr = false
        assertEquals(listOf("notAvailable:false,true", "notAvailable:false,true"), events)

        // Busy: the plain call is turned away, the in-progress call takes over the running load.
        events.clear()
        // The second plain call finds a load running and reports false,false. The in-progress call
        // adds no tags of its own, and the single load yields one loaded:false, show and reward.
        loadAndShow()
        loadAndShow()
        loadAndShow(inProgress = true)
        advance(200)
        assertEquals(listOf("notAvailable:false,false", "loaded:false", "show", "reward"), events)
        closeAd()

        // Timeout before the load answers: nothing to show yet; the late ad is kept, not shown.
        events.clear()
        // With a 50 ms timeout the caller gets false,true first. The load still finishes at about
        // 150 ms, reports loaded:false and leaves its ad cached without showing it.
        loadAndShow(timeout = 50)
        advance(60)
        assertEquals(listOf("notAvailable:false,true"), events) // not premium, WebView on
        advance(100)
        assertEquals(listOf("notAvailable:false,true", "loaded:false"), events)
        assertNotNull(RewardedAdsWithLoading.newRewardedAd)
    }
}
