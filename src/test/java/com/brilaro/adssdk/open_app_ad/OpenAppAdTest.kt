/*
 * Exercises OpenAppAd, which shows an app-open ad when the app comes back to the foreground, and
 * OpenAppAdForSplash, which loads and shows one ad on a splash screen. Building an OpenAppAd sets
 * hooks in AppUtils, loadOpenAppAd and unregisterLifecycle, which tests call and setUp undoes.
 * toBackgroundAndBack pauses, stops, restarts and resumes the only activity, so the process
 * lifecycle triggers a show. Static callbacks record "shown", "dismissed" and "loadFailed", and
 * the paid listener records "paid", so each test asserts their order. Timing runs on the main
 * looper through idle.
 */
package com.brilaro.adssdk.open_app_ad

import android.app.Dialog
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.advert.InAppReviewManager
import com.brilaro.adssdk.advert.InAppUpdateManager
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.interAndOpenAdShowCapping
import com.brilaro.adssdk.utils.isWebViewEnabled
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class OpenAdHostActivity : FragmentActivity()

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OpenAppAdTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<OpenAdHostActivity>
    private val events = mutableListOf<String>()

    /** Static state of the SDK (other test classes may leave it set too) is cleared before each test. */
    @Before
    fun setUp() {
        // An earlier instance's lifecycle hook is removed first so it does not also react to a
        // resume.
        AppUtils.unregisterLifecycle?.invoke()
        AppUtils.unregisterLifecycle = null
        AppUtils.appOpenAd = null
        AppUtils.isOpenAppAdLoading = false
        AppUtils.isShowingOpenAppAd = false
        AppUtils.isShowingInterAd = false
        AppUtils.isShowingRewardedAd = false
        AppUtils.isOpenAppEnabled = true
        InAppReviewManager.inAppRatingShowing = false
        InAppUpdateManager.inAppUpdateShowing = false
        OpenAppAdForSplash.splashAppOpenAd = null
        OpenAppAdForSplash.isLoadingSplashOpenAppAd = false
        interAndOpenAdShowCapping = 0
        isOpenAdDialogShowing = false
        isWebViewEnabled = true
        Ads.isPremiumUserr = false
        // Initialising the process lifecycle for the application makes foreground and background
        // changes reach the ad.
        ProcessLifecycleOwner.init(app)
        setNetworkConnected(true)
        AppUtils.openAdShowCallback = { events += "shown" }
        AppUtils.openAdDismissCallback = { events += "dismissed" }
        OpenAppAd.openAdFailedCallback = { events += "loadFailed" }
    }

    @After
    fun tearDown() {
        AppUtils.unregisterLifecycle?.invoke()
        AppUtils.unregisterLifecycle = null
        AppUtils.openAdShowCallback = null
        AppUtils.openAdDismissCallback = null
        OpenAppAd.openAdFailedCallback = null
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openAd(
        id: String = TEST_ID, remote: Boolean = true, dialog: Boolean = false, runtime: Boolean = false,
        timeout: Long = 5000, bgCap: Long = 0, failCap: Long = 0,
    ) = OpenAppAd(app, id, remote, dialog, runtime, timeout, bgCap, 30_000, failCap, 0) { events += "paid" }

    private fun start(): OpenAdHostActivity {
        controller = Robolectric.buildActivity(OpenAdHostActivity::class.java).setup()
        return controller.get()
    }

    private fun load() {
        // Calls the load hook of the latest OpenAppAd; 200 ms lets a well-formed id finish
        // loading.
        AppUtils.loadOpenAppAd!!.invoke()
        idle(200)
        assertNotNull(AppUtils.appOpenAd)
    }

    private fun toBackgroundAndBack() {
        // With one activity, pause plus stop sends the process to the background, and restart plus
        // resume brings it back.
        controller.pause().stop()
        controller.restart().resume()
    }

    /** The stand-in's ad dialog (it carries a close button), if one is on screen. */
    private fun adDialog(): Dialog? = ShadowDialog.getShownDialogs()
        .lastOrNull { it.isShowing && it.findViewById<View>(android.R.id.closeButton) != null }

    @Test
    fun resumeShowsReadyAdAfterWelcomeDialogAndDismissCapsAndReloads() {
        // On resume, the welcome dialog comes first; the ad is not up at 500 ms and is showing by
        // 1100 ms.
        openAd(dialog = true).setReloadOnDismiss(true)
        start()
        load()
        toBackgroundAndBack()
        assertTrue(isOpenAdDialogShowing)
        assertTrue(ShadowDialog.getShownDialogs().last() is WelcomeBackDialog)
        idle(500)
        assertNull(adDialog())
        idle(600)
        assertNotNull(adDialog())
        assertTrue(AppUtils.isShowingOpenAppAd)
        assertEquals(listOf("shown", "paid"), events)

        adDialog()!!.dismiss()
        idle(10)
        assertEquals(listOf("shown", "paid", "dismissed"), events)
        assertFalse(AppUtils.isShowingOpenAppAd)
        assertFalse(isOpenAdDialogShowing)
        // Dismissal sets the shared capping to an end time more than 20 s away.
        assertTrue(interAndOpenAdShowCapping > System.currentTimeMillis() + 20_000)
        assertTrue(AppUtils.isOpenAppAdLoading) // reload on dismiss
        // The capping now blocks the next resume.
        idle(200)
        toBackgroundAndBack()
        idle(1500)
        assertNull(adDialog())
    }

    @Test
    fun loadInFlightIsAwaitedBehindTheDialog() {
        openAd(dialog = true)
        start()
        // The load is still in flight at resume, and the dialog waits for it.
        AppUtils.loadOpenAppAd!!.invoke()
        toBackgroundAndBack()
        assertTrue(isOpenAdDialogShowing)
        idle(600)
        assertNotNull(adDialog())
        assertEquals(listOf("shown", "paid"), events)
    }

    @Test
    fun dialogClosesAtTheTimeoutAndWhenTheAppLeaves() {
        // A 50 ms timeout closes the dialog by 60 ms; the ad that lands later is cached and not
        // shown.
        openAd(dialog = true, timeout = 50)
        start()
        AppUtils.loadOpenAppAd!!.invoke()
        toBackgroundAndBack()
        assertTrue(isOpenAdDialogShowing)
        idle(60)
        assertFalse(isOpenAdDialogShowing)
        idle(200)
        assertNotNull(AppUtils.appOpenAd) // kept for a later resume, not shown now
        assertNull(adDialog())

        toBackgroundAndBack()
        assertTrue(isOpenAdDialogShowing)
        // Leaving the app while the dialog shows closes it, and no ad or callback follows.
        controller.pause().stop()
        assertFalse(isOpenAdDialogShowing)
        idle(1500)
        assertNull(adDialog())
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun runtimeLoadAndShowLoadsOnResumeAndShowsWhenReady() {
        // In runtime mode nothing is loaded beforehand; the resume itself starts the load behind
        // the dialog.
        openAd(dialog = true, runtime = true)
        start()
        toBackgroundAndBack()
        assertTrue(AppUtils.isOpenAppAdLoading)
        assertTrue(isOpenAdDialogShowing)
        idle(600)
        assertNotNull(adDialog())
        assertEquals(listOf("shown", "paid"), events)
    }

    @Test
    fun aNewResumeRestartsThePendingShowDelay() {
        openAd(dialog = true)
        start()
        load()
        toBackgroundAndBack()
        idle(500)
        toBackgroundAndBack()
        idle(700) // 1200 ms after the first resume, 700 ms after the second
        assertNull(adDialog())
        idle(400)
        assertNotNull(adDialog())
        assertEquals(listOf("shown", "paid"), events)
    }

    @Test
    fun loadIsNotRequestedWhileALoadRuleBlocks() {
        // With the remote flag false, the load hook sends no request.
        openAd(remote = false)
        start()
        AppUtils.loadOpenAppAd!!.invoke()
        assertFalse(AppUtils.isOpenAppAdLoading)

        // A runtime instance replaces the first. Each rule is applied alone and then undone, and
        // the final call shows that a load does start once all rules are lifted.
        openAd(runtime = true)
        val rules = listOf<Pair<() -> Unit, () -> Unit>>(
            { Ads.isPremiumUserr = true } to { Ads.isPremiumUserr = false },
            { setNetworkConnected(false) } to { setNetworkConnected(true) },
            { isWebViewEnabled = false } to { isWebViewEnabled = true },
            { AppUtils.isShowingInterAd = true } to { AppUtils.isShowingInterAd = false },
            { OpenAppAdState().disabled("Test") } to { OpenAppAdState().enabled("Test") },
        )
        rules.forEachIndexed { i, (block, undo) ->
            block()
            AppUtils.loadOpenAppAd!!.invoke()
            assertFalse("rule $i", AppUtils.isOpenAppAdLoading)
            undo()
        }
        AppUtils.loadOpenAppAd!!.invoke()
        assertTrue(AppUtils.isOpenAppAdLoading)
    }

    @Test
    fun failedLoadClosesTheDialogAndCapsLoads() {
        // A 60 s failure cap means that after the failed load, the next load hook call sends no
        // request.
        openAd(id = "bad-id", dialog = true, failCap = 60_000)
        start()
        AppUtils.loadOpenAppAd!!.invoke()
        toBackgroundAndBack()
        assertTrue(isOpenAdDialogShowing)
        idle(200)
        assertEquals(listOf("loadFailed"), events)
        assertFalse(isOpenAdDialogShowing)
        assertNull(AppUtils.appOpenAd)
        AppUtils.loadOpenAppAd!!.invoke()
        assertFalse(AppUtils.isOpenAppAdLoading)
    }

    @Test
    fun resumeShowsNothingWhileAShowRuleBlocks() {
        val ad = openAd()
        start()
        load()
        val rules = listOf<Pair<() -> Unit, () -> Unit>>(
            { interAndOpenAdShowCapping = Long.MAX_VALUE / 2 } to { interAndOpenAdShowCapping = 0 },
            { OpenAppAdState().disabled("Test") } to { OpenAppAdState().enabled("Test") },
            { Ads.isPremiumUserr = true } to { Ads.isPremiumUserr = false },
            { AppUtils.isShowingInterAd = true } to { AppUtils.isShowingInterAd = false },
            { isWebViewEnabled = false } to { isWebViewEnabled = true },
        )
        rules.forEachIndexed { i, (block, undo) ->
            block()
            toBackgroundAndBack()
            idle(100)
            assertNull("rule $i", adDialog())
            undo()
        }
        // A resume on an excluded activity shows nothing, although an ad is cached.
        ad.setExcludedActivities(arrayListOf(OpenAdHostActivity::class.java))
        toBackgroundAndBack()
        idle(100)
        assertNull(adDialog())

        // A new instance with a 60 s background cap; the cached ad is kept but not shown.
        openAd(bgCap = 60_000) // background capping
        toBackgroundAndBack()
        idle(100)
        assertNull(adDialog())
        assertNotNull(AppUtils.appOpenAd)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun showOnALeavingActivityFailsAndKeepsTheAd() {
        openAd(dialog = true)
        val activity = start()
        load()
        toBackgroundAndBack()
        // The activity is finishing when the show delay ends.
        activity.finish()
        idle(1100)
        assertNull(adDialog())
        assertFalse(AppUtils.isShowingOpenAppAd)
        assertFalse(isOpenAdDialogShowing)
        assertNotNull(AppUtils.appOpenAd) // error code 2 keeps the ad; 0 and 1 drop it
    }

    @Test
    @OptIn(ReloadOnPause::class)
    fun reloadOnPauseLoadsOnTheWayToTheBackground() {
        // setReloadOnPause needs the ReloadOnPause opt-in; with it set, the load starts while the
        // app goes to the background, and the next resume shows the ad.
        openAd().setReloadOnPause(true)
        start()
        controller.pause().stop()
        assertTrue(AppUtils.isOpenAppAdLoading)
        idle(200)
        controller.restart().resume()
        idle(100)
        assertNotNull(adDialog())
    }

    @Test
    fun splashAdLoadsShowsAndCompletesOnDismiss() {
        val activity = start()
        val splash = OpenAppAdForSplash(activity, true, TEST_ID, 30_000) { events += "paid" }
            .setAdValidationScreenName("Splash")
        // This first splash starts the load; the second splash's loadAd below replaces its
        // callbacks, so "first" is never recorded.
        OpenAppAdForSplash(activity, true, TEST_ID, 30_000).loadAd({ events += "first" }, {}, {})
        splash.loadAd({ events += "loaded" }, { events += "loadFailed" }, { events += "invalid" })
        idle(200)
        assertEquals(listOf("loaded"), events) // the second splash took over the load in flight
        splash.loadAd({ events += "cached" }, {}, {})
        assertEquals(listOf("loaded", "cached"), events) // an ad in hand is reported at once
        splash.showAdIfAvailable(activity, { events += "complete" }, { events += "showFailed" })
        assertTrue(AppUtils.isShowingOpenAppAd)
        idle(10)
        adDialog()!!.dismiss()
        idle(10)
        assertEquals(listOf("loaded", "cached", "paid", "complete"), events)
        assertFalse(AppUtils.isShowingOpenAppAd)
        assertNull(OpenAppAdForSplash.splashAppOpenAd)
        // Dismissing the splash ad empties its slot and sets the same show cap as the resume ad.
        assertTrue(interAndOpenAdShowCapping > System.currentTimeMillis() + 20_000)
    }

    @Test
    fun splashReportsWhyNoAdComes() {
        val activity = start()
        fun splash(remote: Boolean, id: String = TEST_ID) = OpenAppAdForSplash(activity, remote, id, 0)
        val load = { s: OpenAppAdForSplash -> s.loadAd({ events += "loaded" }, { events += "loadFailed" }, { events += "invalid" }) }
        val show = { s: OpenAppAdForSplash -> s.showAdIfAvailable(activity, { events += "complete" }, { events += "showFailed" }) }

        // With the remote flag false, invalid is reported at once, with no request.
        load(splash(remote = false))
        assertEquals(listOf("invalid"), events)
        load(splash(true, "bad-id"))
        idle(200)
        assertEquals(listOf("invalid", "loadFailed"), events)
        events.clear()

        val ok = splash(true)
        show(ok) // nothing loaded yet
        load(ok)
        idle(200)
        // A showing interstitial and a premium user each make the show fail, while the loaded
        // splash ad stays cached.
        AppUtils.isShowingInterAd = true
        show(ok)
        AppUtils.isShowingInterAd = false
        Ads.isPremiumUserr = true
        show(ok)
        assertEquals(listOf("showFailed", "loaded", "showFailed", "showFailed"), events)
        assertNotNull(OpenAppAdForSplash.splashAppOpenAd)
        assertNull(adDialog())
    }

    @Test
    fun resumeShowsTheSplashAdFirst() {
        val activity = start()
        // The splash ad is cached before the OpenAppAd is built. The resume shows that ad, leaving
        // the app-open slot empty, and the paid event reaches the OpenAppAd listener.
        OpenAppAdForSplash(activity, true, TEST_ID, 0).loadAd({}, {}, {})
        idle(200)
        openAd()
        toBackgroundAndBack()
        idle(100)
        assertNotNull(adDialog())
        assertNull(AppUtils.appOpenAd)
        adDialog()!!.dismiss()
        idle(10)
        assertNull(OpenAppAdForSplash.splashAppOpenAd)
        assertEquals(listOf("shown", "paid", "dismissed"), events)
    }

    private companion object {
        const val TEST_ID = "ca-app-pub-3940256099942544/9257395921"
    }
}
