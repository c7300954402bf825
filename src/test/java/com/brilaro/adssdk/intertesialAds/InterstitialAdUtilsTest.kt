/*
 * Drives InterstitialAdUtils through its load, show, dialog-before-show and load-and-show flows on
 * a Robolectric activity. Each callback records its name in events, so tests can assert order and
 * absence. Cached ads live in three static AppUtils slots (default, new-instance, exit) that
 * outlive a test, so setUp clears them along with the loading and showing flags and both show
 * cappings. Time is the main looper's: advance idles it, and a well-formed id loads within the 200
 * ms the tests allow, while "bad-id" fails.
 */
package com.brilaro.adssdk.intertesialAds

import android.app.Activity
import android.os.Looper
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.exitInterAdShowCapping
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
class InterstitialAdUtilsTest {
    private val id = "ca-app-pub-1234567890123456/1234567890"
    private lateinit var controller: ActivityController<Activity>
    private val events = mutableListOf<String>()
    /**
     * Returns a callback that appends [name], so a flow's callbacks can be compared as one ordered
     * list.
     */
    private fun ev(name: String): () -> Unit = { events += name }

    @Before
    fun setUp() {
        // Set before the activity is built so the dialogs' countdowns run as looper messages;
        // tearDown clears it so other test classes keep the default.
        System.setProperty("robolectric.useRealCountDownTimer", "true")
        AppUtils.mInterstitialAd = null
        AppUtils.mInterstitialAdNewInstance = null
        AppUtils.mInterstitialExitAd = null
        AppUtils.isAdLoading = false
        AppUtils.isAdLoadingNewInstance = false
        AppUtils.isLoadingExitInterstitialAd = false
        AppUtils.isShowingInterAd = false
        AppUtils.isShowingOpenAppAd = false
        AppUtils.isShowingAnyDialog = false
        interAndOpenAdShowCapping = 0
        exitInterAdShowCapping = 0
        Ads.isPremiumUserr = false
        isWebViewEnabled = true
        setNetworkConnected(true)
        // The controller is kept so tests can pause and resume the same activity.
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.useRealCountDownTimer")
    }

    /**
     * A new instance for each call; state is shared through the AppUtils statics, so a show on one
     * instance sees an ad loaded by another.
     */
    private fun inter() = InterstitialAdUtils(controller.get(), "InterTest")
    private fun advance(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun preload(type: InterstitialAdType = InterstitialAdType.DEFAULT_AD) {
        inter().loadInterstitialAd(id, true, adType = type)
        // 200 ms of looper time is enough for a well-formed id to load or fail.
        advance(200)
    }
    private fun closeAd() {
        // Dismissing the latest dialog closes the shown ad; advancing runs the dismissal
        // callbacks.
        ShadowDialog.getLatestDialog().dismiss()
        advance()
    }
    private fun slot(type: InterstitialAdType) = when (type) {
        InterstitialAdType.DEFAULT_AD -> AppUtils.mInterstitialAd
        InterstitialAdType.NEW_INSTANCE_AD -> AppUtils.mInterstitialAdNewInstance
        InterstitialAdType.EXIT_AD -> AppUtils.mInterstitialExitAd
    }

    @Test
    fun preloadCachesEachTypeInItsSlotAndReportsAlreadyLoaded() {
        // For each type, the first load's adLoaded must never fire because the second call
        // replaces it. The third call, made with the ad cached, reports only adAlreadyLoaded, so
        // the expected list is loading, loaded, cached for each type in enum order.
        for (type in InterstitialAdType.values()) {
            val utils = inter().setAdValidationScreenName("Screen").setAdCallerName("Caller")
            utils.loadInterstitialAd(id, true, adLoaded = ev("unheard"), adType = type)
            // a second call while the first is in flight takes over the type's listener
            utils.loadInterstitialAd(id, true, ev("loading $type"), ev("loaded $type"), adType = type)
            advance(200)
            assertNotNull(slot(type))
            assertTrue(InterstitialAdUtils.isAdAvailable(type))
            utils.loadInterstitialAd(id, true, adAlreadyLoaded = ev("cached $type"), adType = type)
        }
        assertEquals(InterstitialAdType.values().flatMap { listOf("loading $it", "loaded $it", "cached $it") }, events)
    }

    @Test
    fun preloadGatesReportValidateAndFailureFreesTheSlot() {
        // Each pair closes one load gate and then reopens it; a load made while the gate is closed
        // calls adValidate and sends no request.
        val gates = listOf<Pair<() -> Unit, () -> Unit>>(
            { setNetworkConnected(false) } to { setNetworkConnected(true) },
            { Ads.isPremiumUserr = true } to { Ads.isPremiumUserr = false },
            { isWebViewEnabled = false } to { isWebViewEnabled = true },
        )
        for ((close, open) in gates) {
            close()
            inter().loadInterstitialAd(id, true, adLoaded = ev("loaded"), adValidate = ev("validate"))
            open()
        }
        // With the remote flag false, the load also validates, which makes four validate events in
        // all.
        inter().loadInterstitialAd(id, false, adValidate = ev("validate"))
        advance(200)
        assertEquals(List(4) { "validate" }, events)
        // None of the four validated calls left a load in flight.
        assertFalse(AppUtils.isAdLoading)

        // A failing id calls adFaileds, clears the loading flag and leaves the slot empty, so the
        // next good load can proceed.
        inter().loadInterstitialAd("bad-id", true, adFaileds = ev("failed"))
        advance(200)
        assertEquals("failed", events.last())
        assertFalse(AppUtils.isAdLoading)
        assertNull(AppUtils.mInterstitialAd)
        inter().loadInterstitialAd(id, true, adLoaded = ev("loaded"))
        advance(200)
        assertEquals("loaded", events.last())
    }

    @Test
    fun showImpressionPaidDismissAndReloadOnce() {
        val paid = mutableListOf<AdValue>()
        // The paid listener is given at load time; it receives one AdValue when the ad is shown.
        inter().loadInterstitialAd(id, true, onPaidEventListener = { paid += it })
        advance(200)
        // setReloadAd(true) starts a new load once the shown ad is dismissed.
        inter().setReloadAd(true).showInterstitialAd(
            id, true, fullScreenAdShow = ev("show"), fullScreenAdDismissed = ev("dismissed"),
            fullScreenAdNotAvailable = ev("none")
        )
        advance()
        assertEquals(listOf("show"), events)
        assertTrue(AppUtils.isShowingInterAd)
        assertEquals(1, paid.size)
        closeAd()
        assertEquals(listOf("show", "dismissed"), events)
        assertFalse(AppUtils.isShowingInterAd)
        assertNull(AppUtils.mInterstitialAd)
        // The slot is emptied on dismiss and the reload is already in flight.
        assertTrue(AppUtils.isAdLoading)
        advance(200)
        assertNotNull(AppUtils.mInterstitialAd)
        // the showing flag was cleared, so the reloaded ad shows too; no reload asked this time
        inter().showInterstitialAd(id, true, fullScreenAdShow = ev("show"), fullScreenAdNotAvailable = ev("none"))
        advance()
        closeAd()
        advance(200)
        assertEquals(listOf("show", "dismissed", "show"), events)
        assertNull(AppUtils.mInterstitialAd)
        // No reload was asked for the second show, so the slot stays empty and nothing is loading.
        assertFalse(AppUtils.isAdLoading)
    }

    @Test
    fun noAdOrActiveCappingReportsNotAvailable() {
        // With nothing cached, the call reports not available at once.
        inter().showInterstitialAd(id, true, fullScreenAdNotAvailable = ev("no ad"))
        preload()
        // The capping values are end times in epoch milliseconds; showing with adShowCapping 60000
        // leaves the cap active after the ad is closed.
        inter().showInterstitialAd(id, true, adShowCapping = 60_000, fullScreenAdShow = ev("show"))
        advance()
        closeAd()
        assertTrue(InterstitialAdUtils.isCapEnabled())
        assertTrue(isFullScreenCappingEnabled())
        preload()
        // Even with a fresh ad cached, the active cap makes isAdAvailable false, and the next show
        // reports not available.
        assertFalse(InterstitialAdUtils.isAdAvailable(InterstitialAdType.DEFAULT_AD))
        inter().showInterstitialAd(id, true, fullScreenAdShow = ev("show"), fullScreenAdNotAvailable = ev("capped"))
        advance()
        assertEquals(listOf("no ad", "show", "capped"), events)
        // the exit cap holds back only the exit ad; premium holds back every ad
        interAndOpenAdShowCapping = 0
        preload(InterstitialAdType.EXIT_AD)
        exitInterAdShowCapping = System.currentTimeMillis() + 5000
        assertFalse(InterstitialAdUtils.isAdAvailable(InterstitialAdType.EXIT_AD))
        assertTrue(InterstitialAdUtils.isAdAvailable(InterstitialAdType.DEFAULT_AD))
        Ads.isPremiumUserr = true
        assertFalse(InterstitialAdUtils.isAdAvailable(InterstitialAdType.DEFAULT_AD))
    }

    @Test
    fun dialogBeforeAdShowsTheAdThatArrivesDuringTheDelay() {
        inter().loadInterstitialAd(id, true)
        inter().showDialogBeforeInterstitialAd(id, true, readyToNavigate = ev("nav"), fullScreenAdShow = ev("show"))
        System.gc() // the dialog must outlive a collection before it is shown
        // One second in, the dialog is showing and no callback has fired. The ad requested just
        // before arrives during this delay.
        advance(1000)
        assertTrue(AppUtils.isShowingAnyDialog)
        assertEquals(emptyList<String>(), events)
        // By about 2.1 s the dialog has closed, navigation was reported and the ad was shown, in
        // that order.
        advance(1100)
        assertEquals(listOf("nav", "show"), events)
        assertFalse(AppUtils.isShowingAnyDialog)
    }

    @Test
    fun dialogBeforeIfLoadedVariantsNeedACachedAd() {
        // With nothing cached, both variants report not available, and the activity variant also
        // reports navigation so the caller can move on.
        inter().showDialogBeforeInterstitialAdIfLoaded(id, true, fullScreenAdNotAvailable = ev("none"))
        inter().showDialogBeforeInterstitialAdIfLoadedForActivity(
            id, true, readyToNavigate = ev("nav"), fullScreenAdNotAvailable = ev("none")
        )
        assertEquals(listOf("none", "none", "nav"), events)
        events.clear()
        preload()
        // With a 300 ms delay, the dialog is up at 100 ms and gone by 350 ms, when the ad shows.
        inter().showDialogBeforeInterstitialAdIfLoaded(id, true, delays = 300, fullScreenAdShow = ev("show"))
        advance(100)
        assertTrue(AppUtils.isShowingAnyDialog)
        advance(250)
        assertFalse(AppUtils.isShowingAnyDialog)
        closeAd()
        preload()
        inter().showDialogBeforeInterstitialAdIfLoadedForActivity(
            id, true, delays = 300, readyToNavigate = ev("nav"), fullScreenAdShow = ev("show")
        )
        advance(100)
        // This "show" is from the earlier IfLoaded call; the activity variant has not fired at 100
        // ms.
        assertEquals(listOf("show"), events)
        advance(250)
        // Once its 300 ms delay ends, the activity variant reports navigation before the show.
        assertEquals(listOf("show", "nav", "show"), events)
    }

    @Test
    fun pauseDismissesTheDialogAndStopsPendingFlows() {
        // A 150 ms timeout; the pause below must end the dialog before the timeout or the load can
        // report anything.
        inter().loadAdShowInterstitialAd(
            id, true, loadingTimeout = 150, readyToNavigate = ev("nav"), adLoaded = ev("loaded"),
            fullScreenAdNotAvailable = ev("none")
        )
        advance()
        assertTrue(AppUtils.isShowingAnyDialog)
        controller.pause()
        advance(600)
        assertFalse(AppUtils.isShowingAnyDialog)
        // The load itself still completed and cached its ad in the slot.
        assertNotNull(AppUtils.mInterstitialAd)
        controller.resume()
        inter().showDialogBeforeInterstitialAdIfLoadedForActivity(
            id, true, delays = 500, readyToNavigate = ev("nav"), fullScreenAdShow = ev("show")
        )
        advance(100)
        assertTrue(AppUtils.isShowingAnyDialog)
        controller.pause()
        advance(600)
        assertFalse(AppUtils.isShowingAnyDialog)
        // Neither pause let any callback fire: no navigation, show, load or not-available reports.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun loadAndShowLoadsBehindTheDialogThenNavigatesAndShows() {
        // The dialog covers the load; once the ad arrives, the calls run loaded, then navigate,
        // then show.
        inter().loadAdShowInterstitialAd(
            id, true, readyToNavigate = ev("nav"), adLoaded = ev("loaded"), fullScreenAdShow = ev("show")
        )
        advance()
        assertTrue(AppUtils.isShowingAnyDialog)
        advance(200)
        assertEquals(listOf("loaded", "nav", "show"), events)
        assertFalse(AppUtils.isShowingAnyDialog)
    }

    @Test
    fun loadAndShowCachedAdDismissesTheDialogBeforeShowing() {
        // Both entry points are run with an ad already cached; the dialog still shows briefly and
        // is gone within a second, before navigation and show.
        for (inProgress in listOf(false, true)) {
            preload()
            val utils = inter()
            if (inProgress) utils.loadAdShowInterstitialAdIfAlreadyInProgress(id, true, readyToNavigate = ev("nav"), fullScreenAdShow = ev("show"))
            else utils.loadAdShowInterstitialAd(id, true, readyToNavigate = ev("nav"), fullScreenAdShow = ev("show"))
            advance()
            assertTrue(AppUtils.isShowingAnyDialog)
            advance(1000)
            assertFalse(AppUtils.isShowingAnyDialog)
            closeAd()
        }
        assertEquals(listOf("nav", "show", "nav", "show"), events)
    }

    @Test
    fun loadAndShowFailureTimeoutAndValidatePathsNavigateWithoutAd() {
        // A failed load closes the dialog and still navigates, giving "failed" then "nav".
        inter().loadAdShowInterstitialAd("bad-id", true, readyToNavigate = ev("nav"), adFailed = ev("failed"))
        advance(200)
        assertFalse(AppUtils.isShowingAnyDialog)
        // the timeout ends the dialog before the ad arrives; the late ad stays cached
        inter().loadAdShowInterstitialAd(
            id, true, loadingTimeout = 50, readyToNavigate = ev("nav"), adLoaded = ev("loaded"),
            fullScreenAdNotAvailable = ev("none")
        )
        advance(300)
        assertNotNull(AppUtils.mInterstitialAd)
        Ads.isPremiumUserr = true
        // For a premium user this returns at once, with navigation then validate and no dialog;
        // nothing is advanced before the assertion.
        inter().loadAdShowInterstitialAdIfAlreadyInProgress(id, true, readyToNavigate = ev("nav"), adValidate = ev("validate"))
        // The order traces back as follows: failure (failed, nav), timeout (nav, none), premium
        // (nav, validate).
        assertEquals(listOf("failed", "nav", "nav", "none", "nav", "validate"), events)
    }

    @Test
    fun ifAlreadyInProgressWaitsForTheLoadOfItsOwnType() {
        // A default ad is cached while a new-instance load is in flight. The call for
        // NEW_INSTANCE_AD waits for that load rather than using the default ad.
        preload(InterstitialAdType.DEFAULT_AD)
        inter().loadInterstitialAd(id, true, adType = InterstitialAdType.NEW_INSTANCE_AD)
        inter().loadAdShowInterstitialAdIfAlreadyInProgress(
            id, true, readyToNavigate = ev("nav"), adLoaded = ev("loaded"), fullScreenAdShow = ev("show"),
            fullScreenAdNotAvailable = ev("none"), adType = InterstitialAdType.NEW_INSTANCE_AD
        )
        advance(200)
        assertEquals(listOf("loaded", "nav", "show"), events)
    }
}
