/*
 * Checks that InAppReviewManager launches the review flow at most once, remembers that in
 * preferences across sessions, and holds back while an ad, dialog or update screen is showing or
 * the network is off. Each manager is built on a new activity with a callback that counts launches
 * in shown, and settle lets the manager's asynchronous preference work finish before asserting.
 */
package com.brilaro.adssdk.advert

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.open_app_ad.isOpenAdDialogShowing
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.brilaro.adssdk.utils.reviewRequestedOnce
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class ReviewHostActivity : FragmentActivity()

/** Clears the process-wide "something is on screen" flags other test classes may leave set. */
fun clearScreenFlags() {
    AppUtils.isShowingInterAd = false
    AppUtils.isShowingRewardedAd = false
    AppUtils.isShowingOpenAppAd = false
    AppUtils.isShowingAnyDialog = false
    isOpenAdDialogShowing = false
    InAppUpdateManager.inAppUpdateShowing = false
    InAppReviewManager.inAppRatingShowing = false
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InAppReviewManagerTest {
    /**
     * Read through the application each time, so every manager and the test see the same stored
     * flag.
     */
    private val prefs get() = MyPrefHelper.getInstance(RuntimeEnvironment.getApplication())!!
    private var shown = 0

    @Before
    fun setUp() {
        clearScreenFlags()
        setNetworkConnected(true)
        // The in-memory session flag and the stored flag both start cleared, so each test begins
        // as a fresh install.
        reviewRequestedOnce = false
        prefs.setReviewAsked(false)
    }

    @After
    fun tearDown() = clearScreenFlags()

    /** Builds the manager and lets its preference read (IO, then Main) finish. */
    private fun manager(): InAppReviewManager {
        val activity = Robolectric.buildActivity(ReviewHostActivity::class.java).setup().get()
        return InAppReviewManager(activity) { shown++ }.also { settle() }
    }

    /**
     * Ten rounds of a 30 ms real sleep and a main-looper idle give background work about 300 ms to
     * post back and run.
     */
    private fun settle() = repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun reviewLaunchesOnceAndIsRememberedForLaterSessions() {
        val manager = manager()
        manager.askForReview()
        assertEquals(1, shown)
        settle()
        // The asked flag is written asynchronously, hence the settle before reading it.
        assertTrue(prefs.isReviewAsked())

        manager.askForReview() // same session
        manager().askForReview()
        assertEquals(1, shown)

        reviewRequestedOnce = false // a new session (Ads init)
        // With the session flag cleared, only the stored flag is left to stop this request.
        manager().askForReview()
        assertEquals(1, shown)
    }

    @Test
    fun reviewIsHeldBackWhileSomethingElseIsOnScreenOrOffline() {
        val manager = manager()
        val blockers = listOf<(Boolean) -> Unit>(
            { AppUtils.isShowingInterAd = it },
            { InAppUpdateManager.inAppUpdateShowing = it },
            { AppUtils.isShowingAnyDialog = it },
            { isOpenAdDialogShowing = it },
            { setNetworkConnected(!it) },
        )
        // Each blocker is raised alone and lowered again, so a pass shows every one of them blocks
        // by itself.
        for (block in blockers) {
            block(true)
            manager.askForReview()
            block(false)
        }
        assertEquals(0, shown)
        // A held-back request does not use up the session: with all blockers down the next ask
        // launches.
        manager.askForReview()
        assertEquals(1, shown)
    }
}
