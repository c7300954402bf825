/*
 * Tests NativeAdUtils.loadNativeAd. It covers filling an app's views from a loaded native ad,
 * caching one ad per type in AppUtils slots, applying remote colours, and handling failed checks,
 * calls made off the main thread and overlapping loads. Screen builds the views an app passes in.
 * load wraps the long parameter list and records each callback under an optional tag prefix, so
 * overlapping calls can be told apart. setUp clears the static slots, loading flags and per-type
 * listeners because they persist between tests.
 */
package com.brilaro.adssdk.native_ad

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.defaultNativeListener
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.preCacheNativeListener
import com.brilaro.adssdk.utils.typeExitNativeListener
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.google.android.material.card.MaterialCardView
import com.quametor.sdk.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NativeAdUtilsTest {
    private val id = "ca-app-pub-1234567890123456/1234567890"
    private lateinit var activity: Activity
    private val events = mutableListOf<String>()

    /** The views an app hands to loadNativeAd, in a card attached to the activity's window. */
    private inner class Screen {
        // The card becomes the content view, so an ad view placed inside it is attached to the
        // window.
        val container = MaterialCardView(activity).also { activity.setContentView(it) }
        val adView = NativeAdView(activity)
        val icon = ImageView(activity)
        val headline = TextView(activity)
        val body = TextView(activity)
        val cta = AppCompatButton(activity)
        val media = MediaView(activity)
        val sponsor = TextView(activity)
        val rating = RatingBar(activity)
    }

    @Before
    fun setUp() {
        AppUtils.defaultNativeAd = null
        AppUtils.preCacheNativeAd = null
        AppUtils.exitNativeAd = null
        AppUtils.isDefaultNativeLoading = false
        AppUtils.isPreCacheNativeLoading = false
        AppUtils.isExitNativeLoading = false
        AppUtils.isOpenNative = false
        defaultNativeListener = null
        preCacheNativeListener = null
        typeExitNativeListener = null
        Ads.isPremiumUserr = false
        isWebViewEnabled = true
        setNetworkConnected(true)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun advance(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun slot(type: NativeAdType) = when (type) {
        NativeAdType.DEFAULT_AD -> AppUtils.defaultNativeAd
        NativeAdType.PRE_CACHE_AD -> AppUtils.preCacheNativeAd
        NativeAdType.EXIT_SCREEN_AD -> AppUtils.exitNativeAd
    }

    /**
     * Built on the application context. A null Screen passes null for every view, and null colors
     * leaves the defaults.
     */
    private fun load(
        type: NativeAdType,
        s: Screen?,
        tag: String = "",
        adId: String = id,
        remote: Boolean = true,
        colors: NativeColors? = null,
        onLoaded: () -> Unit = {}
    ) = NativeAdUtils(RuntimeEnvironment.getApplication(), "NativeTest")
        .setAdCallerName("Caller").setAdValidationScreenName("Screen").setAdChoicePlacement(1)
        .loadNativeAd(
            adId, remote, s?.container, s?.adView, s?.icon, s?.headline, s?.body, s?.cta, s?.media,
            s?.sponsor, s?.rating, colors,
            adLoaded = { events += "${tag}loaded"; onLoaded() },
            adFailed = { events += "${tag}failed" },
            adValidate = { events += "${tag}validate" },
            adClicked = { events += "${tag}clicked" },
            adImpression = { events += "${tag}impression" },
            onPaidEventListener = { events += "${tag}paid:${it.currencyCode}" },
            nativeAdType = type
        )

    @Test
    fun loadsEachTypeIntoTheAppsViewsAndPassesOnItsEvents() {
        for (type in NativeAdType.values()) {
            events.clear()
            val s = Screen()
            // A stray child is added first so the test can check that the container is emptied
            // before the ad view goes in.
            s.container.addView(TextView(activity))
            var cached: NativeAd? = null
            // The slot is read inside adLoaded because the impression clears it soon after.
            load(type, s, onLoaded = { cached = slot(type) })
            advance(200)

            assertNotNull(cached)
            assertSame(s.adView, s.container.getChildAt(0))
            assertEquals(1, s.container.childCount)
            assertEquals(View.VISIBLE, s.container.visibility)
            assertEquals("Ad unit 1234567890", s.headline.text.toString())
            assertEquals(cached!!.body, s.body.text.toString())
            assertEquals("Visit 7890", s.cta.text.toString())
            assertEquals(cached!!.advertiser, s.sponsor.text.toString())
            // The RatingBar stores a float snapped to its steps, so a tolerance of 0.5 is allowed.
            assertEquals(cached!!.starRating!!, s.rating.rating.toDouble(), 0.5)
            assertSame(cached!!.icon!!.drawable, s.icon.drawable)
            assertSame(cached!!.mediaContent, s.media.mediaContent)
            // The ad view was attached with the ad registered: impression and paid came in, and the
            // impression dropped the cached ad and its loading flag so the next call asks afresh.
            assertEquals(listOf("impression", "loaded", "paid:USD"), events.sorted())
            assertNull(slot(type))

            s.headline.performClick()
            advance()
            assertEquals("clicked", events.last())
            // A click on a registered view sets isOpenNative.
            assertTrue(AppUtils.isOpenNative)
        }
    }

    @Test
    fun remoteColoursApplyAndUnparsableOnesFallBackToTheColourResources() {
        val s = Screen()
        load(
            NativeAdType.DEFAULT_AD, s,
            colors = NativeColors(remoteBorderColor = "#FF0000", remoteBackgroundColor = "not a colour", remoteCTAColor = "#00FF00", remoteHeadlineColor = "#0000FF")
        )
        val res = activity.resources
        assertEquals(Color.RED, s.container.strokeColor)
        assertEquals(res.getColor(R.color.native_background, null), (s.container.background as GradientDrawable).color!!.defaultColor)
        assertEquals(Color.GREEN, s.cta.backgroundTintList!!.defaultColor)
        assertEquals(Color.BLUE, s.headline.currentTextColor)
        assertEquals(res.getColor(R.color.black, null), s.body.currentTextColor)
    }

    @Test
    fun preCacheWithoutViewsOnlyCachesAndTheNextCallUsesTheCachedAdAtOnce() {
        // Without views, a pre-cache load only fills AppUtils.preCacheNativeAd and reports loaded,
        // with no impression.
        load(NativeAdType.PRE_CACHE_AD, null, "a-")
        advance(200)
        val ad = AppUtils.preCacheNativeAd
        assertNotNull(ad)
        assertEquals(listOf("a-loaded"), events)

        val s = Screen()
        var shown: NativeAd? = null
        load(NativeAdType.PRE_CACHE_AD, s, "b-", onLoaded = { shown = AppUtils.preCacheNativeAd })
        advance() // no time passes: no new request is answered
        assertSame(ad, shown)
        assertSame(s.adView, s.container.getChildAt(0))
        assertEquals(ad!!.headline, s.headline.text.toString())
        // The paid listener belongs to the call whose request loaded the ad.
        assertEquals(listOf("a-loaded", "a-paid:USD", "b-impression", "b-loaded"), events.sorted())
    }

    @Test
    fun eachFailedCheckValidatesAndDropsTheCachedAds() {
        // Each check takes ok; "premium" sets the premium flag to the opposite of ok. "remote"
        // changes no state; it fails by passing remote = false instead.
        val checks = listOf<Pair<String, (Boolean) -> Unit>>(
            "webview" to { ok: Boolean -> isWebViewEnabled = ok },
            "offline" to { ok: Boolean -> setNetworkConnected(ok) },
            "premium" to { ok: Boolean -> Ads.isPremiumUserr = !ok },
            "remote" to { _: Boolean -> }
        )
        for ((name, set) in checks) {
            events.clear()
            // An exit ad is cached first so the test can show that a failed check drops it as
            // well.
            load(NativeAdType.EXIT_SCREEN_AD, null)
            advance(200)
            assertNotNull(name, AppUtils.exitNativeAd)

            set(false)
            load(NativeAdType.DEFAULT_AD, Screen(), remote = name != "remote")
            advance(200)
            // "loaded" comes from the exit-ad load, and "validate" from the default load that
            // failed the check.
            assertEquals(name, listOf("loaded", "validate"), events)
            assertNull(name, AppUtils.exitNativeAd)
            assertNull(name, AppUtils.defaultNativeAd)
            assertFalse(name, AppUtils.isDefaultNativeLoading)
            set(true)
        }
    }

    @Test
    fun offTheMainThreadNothingIsLoaded() {
        val s = Screen()
        // Called from a plain thread: no callback runs, nothing is cached and the container stays
        // empty.
        val t = Thread { load(NativeAdType.DEFAULT_AD, s) }
        t.start()
        t.join()
        advance(200)
        assertEquals(emptyList<String>(), events)
        assertNull(AppUtils.defaultNativeAd)
        assertEquals(0, s.container.childCount)
    }

    @Test
    fun aLoadInFlightAnswersTheNewestCallerAndAFailureFreesTheSlot() {
        val first = Screen()
        // Both calls are made before the request is answered. The second caller gets the views and
        // callbacks, while the paid event goes to the first, whose request loaded the ad.
        load(NativeAdType.DEFAULT_AD, first, "first-")
        val second = Screen()
        load(NativeAdType.DEFAULT_AD, second, "second-")
        advance(200)
        assertEquals(listOf("first-paid:USD", "second-impression", "second-loaded"), events.sorted())
        assertEquals(0, first.container.childCount)
        assertSame(second.adView, second.container.getChildAt(0))

        events.clear()
        ShadowLog.clear()
        load(NativeAdType.DEFAULT_AD, Screen(), adId = "not-an-ad-unit")
        advance(200)
        assertEquals(listOf("failed"), events)
        // The request and its failure are both logged as native events (the stand-in logs them).
        val logged = { ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.split(' ')[1] } }
        val expected = listOf("ad_nt_unit_requesting", "ad_nt_unit_error_code_1")
        // Polls up to 100 times with 20 ms sleeps, because these events are logged on another
        // thread.
        for (i in 1..100) if (!logged().containsAll(expected)) Thread.sleep(20)
        assertTrue(logged().toString(), logged().containsAll(expected))
        assertFalse(AppUtils.isDefaultNativeLoading)
        assertNull(AppUtils.defaultNativeAd)

        load(NativeAdType.DEFAULT_AD, Screen())
        advance(200)
        // Index 0 is the earlier failure, so index 1 is the first callback of this new load.
        assertEquals("loaded", events[1])
    }
}
