/*
 * Tests the banner helpers of BannerAdUtils against containers laid out on a real activity window:
 * a load either places one AdView in the container and hides the placeholder, or hides both and
 * reports why. events records each callback as text, so both which callbacks fired and their order
 * are checked. setUp clears the process-wide loading flags and the cached adaptive AdView that the
 * helpers share, and reopens the WebView, network and non-premium gates, since a load in one test
 * would otherwise block or satisfy the next.
 */
package com.brilaro.adssdk.banner_ads

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.quametor.sdk.R
import java.lang.ref.WeakReference
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerAdUtilsTest {
    private val id = "ca-app-pub-1234567890123456/1234567890"
    private lateinit var activity: Activity
    private val events = mutableListOf<String>()

    /** Containers (full width, in a vertical list) and one placeholder view, on the activity's window. */
    private inner class Screen(count: Int = 1) {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Widths of -1 and heights of -2 are MATCH_PARENT and WRAP_CONTENT, so each container
        // spans the screen and takes the ad's height; the placeholder is 10 px tall.
        val containers = List(count) { FrameLayout(activity).also { root.addView(it, LinearLayout.LayoutParams(-1, -2)) } }
        val container = containers[0]
        val shimmer = View(activity).also { root.addView(it, LinearLayout.LayoutParams(-1, 10)) }
        // Setting it as content attaches everything to the window, so the views get laid out and
        // drawn.
        init { activity.setContentView(root) }
    }

    @Before
    fun setUp() {
        AppUtils.isAdaptiveAdLoading = false
        AppUtils.isMediumAdLoading = false
        AppUtils.isLargeAdLoading = false
        AppUtils.isBannerCollapseAdLoading = false
        AppUtils.isInlineAdaptiveAdLoading = false
        AppUtils.adViewAdaptive = null
        Ads.isPremiumUserr = false
        isWebViewEnabled = true
        setNetworkConnected(true)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Moves the paused main looper's clock forward and runs everything that falls due; the 500 ms
     * default lets a load finish in these tests.
     */
    private fun advance(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Wraps loadBanner with every callback writing its name, prefixed by tag, into events; passing
     * remote false closes the remote gate.
     */
    private fun load(
        s: Screen, key: String = id, remote: Boolean = true, utils: BannerAdUtils = BannerAdUtils(activity, "Home"),
        tag: String = ""
    ) = utils.loadBanner(
        key, remote, s.container, s.shimmer,
        onAdLoaded = { _, _ -> events += "${tag}loaded" },
        onAdFailedToLoads = { events += "${tag}failed" },
        onAdValidate = { events += "${tag}validate" },
        onAdClicked = { events += "${tag}clicked" },
        onAdImpression = { events += "${tag}impression" }
    )

    /** The banner's own creative view inside the AdView, sized from the request in dp (density 1 here). */
    private fun creative(adView: View?) = (adView as ViewGroup).getChildAt(0)

    @Test
    fun loadBannerPlacesTheAdAndForwardsItsEvents() {
        val s = Screen()
        // A leftover child is put in first, to show the loaded AdView replaces whatever the
        // container held.
        s.container.addView(TextView(activity))
        advance() // the screen is drawn before the banner is asked for
        var loadedView: AdView? = null
        var paid: AdValue? = null
        BannerAdUtils(activity, "Home").loadBanner(
            id, true, s.container, s.shimmer,
            onAdLoaded = { v, _ -> loadedView = v; events += "loaded" },
            onAdFailedToLoads = { events += "failed" },
            onAdClicked = { events += "clicked" },
            onAdImpression = { events += "impression" },
            onPaidEventListener = { paid = it }
        )
        advance()

        // No click yet, so only load and impression fire, in that order.
        assertEquals(listOf("loaded", "impression"), events)
        assertSame(AppUtils.adViewAdaptive, loadedView)
        assertEquals(1, s.container.childCount)
        assertSame(loadedView, s.container.getChildAt(0))
        assertEquals(View.VISIBLE, s.container.visibility)
        assertEquals(View.GONE, s.shimmer.visibility)
        // The plain banner requests 320 by 50 dp, which here is 320 by 50 px.
        assertEquals(320, creative(loadedView).layoutParams.width)
        assertEquals(50, creative(loadedView).layoutParams.height)
        assertEquals("USD", paid?.currencyCode)
        // The loading flag is cleared once the load ends, so later loads are not treated as in
        // flight.
        assertFalse(AppUtils.isAdaptiveAdLoading)

        creative(loadedView).performClick()
        advance()
        assertEquals("clicked", events.last())
    }

    @Test
    fun otherFormatsRequestTheirSizes() {
        val s = Screen(4)
        val views = arrayOfNulls<AdView>(4)
        var collapsible: BannerAd? = null
        val utils = BannerAdUtils(activity, "Feed")
        utils.loadRectangleBanner(id, true, s.containers[0], null, { v, _ -> views[0] = v }, {})
        utils.loadLargeBanner(id, true, s.containers[1], null, { v, _ -> views[1] = v }, {})
        utils.loadCollapsableBanner(id, true, s.containers[2], null, false, { v, a -> views[2] = v; collapsible = a }, {})
        utils.loadInlineAdaptiveBanner(id, true, s.containers[3], null, 120, { v, _ -> views[3] = v }, {})
        advance()

        views.forEachIndexed { i, v -> assertSame(v, s.containers[i].getChildAt(0)) }
        val sizes = views.map { creative(it).layoutParams.let { p -> p.width to p.height } }
        // Rectangle 300 by 250, large 320 by 100, collapsible 320 by 50, and inline adaptive
        // capped at the 120 passed as its max height.
        assertEquals(listOf(300 to 250, 320 to 100, 320 to 50, 320 to 120), sizes)
        assertTrue(collapsible!!.isCollapsible)
        // allowCollapsibleOverflow: the container and its parents up to the content root stop clipping.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        listOf(s.containers[2], s.root, content).forEach { assertFalse(it.clipChildren) }
        // The view above the content root still clips, so the change stops at the content root.
        assertTrue((content.parent as ViewGroup).clipChildren)
    }

    @Test
    fun preCacheLoadsWithoutPlacing() {
        val s = Screen()
        var view: AdView? = null
        BannerAdUtils(activity, "Home").setPreCache(true).loadBanner(
            id, true, s.container, s.shimmer, { v, _ -> view = v }, {}
        )
        advance()

        assertSame(AppUtils.adViewAdaptive, view)
        // A pre-cached ad is kept in adViewAdaptive without a parent.
        assertNull(view!!.parent)
        assertEquals(0, s.container.childCount)
    }

    @Test
    fun shimmerShowsInTheContainerWhileLoading() {
        val s = Screen(2)
        // setShimmerShow returns the same utils, so the dark style applies to the first load and
        // the second call's default style replaces it.
        val utils = BannerAdUtils(activity, "Home").setShimmerShow(true, "dark")
        utils.loadBanner(id, true, s.containers[0], null, { _, _ -> }, {})
        utils.setShimmerShow(true).loadRectangleBanner(id, true, s.containers[1], null, { _, _ -> }, {})
        // 20 ms is before either load completes, so the placeholders are still inside the
        // containers.
        advance(20)

        fun placeholder(c: ViewGroup) = c.getChildAt(0).findViewById<View>(R.id.shimmerLayout)!!
        // Each placeholder takes the height of its format: 50 for the banner, 250 for the
        // rectangle.
        assertEquals(50, placeholder(s.containers[0]).layoutParams.height)
        assertEquals(0xFF212121.toInt(), (placeholder(s.containers[0]).background as ColorDrawable).color)
        assertEquals(250, placeholder(s.containers[1]).layoutParams.height)
        assertEquals(0xFFF5F5F5.toInt(), (placeholder(s.containers[1]).background as ColorDrawable).color)

        advance()
        s.containers.forEach {
            // Once loaded, the AdView replaces the placeholder as the container's only child.
            assertEquals(1, it.childCount)
            assertTrue(it.getChildAt(0) is AdView)
        }
    }

    @Test
    fun failedGatesReportValidateAndHideTheViews() {
        val gates = listOf<Pair<String, () -> Unit>>(
            "webview" to { isWebViewEnabled = false },
            "network" to { setNetworkConnected(false) },
            "remote" to {},
            "premium" to { Ads.isPremiumUserr = true }
        )
        // Every gate is reopened at the top of each round because the previous round left its own
        // gate closed.
        for ((name, close) in gates) {
            isWebViewEnabled = true
            Ads.isPremiumUserr = false
            setNetworkConnected(true)
            events.clear()
            close()
            val s = Screen()
            load(s, remote = name != "remote")
            advance()
            // Whichever gate is closed, only onAdValidate fires, both views are hidden and no
            // AdView is cached.
            assertEquals(name, listOf("validate"), events)
            assertEquals(name, View.GONE, s.container.visibility)
            assertEquals(name, View.GONE, s.shimmer.visibility)
            assertNull(name, AppUtils.adViewAdaptive)
        }
    }

    @Test
    fun offMainThreadOrFinishingActivityDoesNothing() {
        val s = Screen()
        // The container starts hidden so any attempt to show it would change what the assertion
        // below sees.
        s.container.visibility = View.GONE
        // Called from a background thread and joined, so the call has returned before the looper
        // runs.
        Thread { load(s) }.apply { start(); join() }
        advance()
        activity.finish()
        load(s)
        advance()

        assertEquals(emptyList<String>(), events)
        assertEquals(View.GONE, s.container.visibility)
        assertNull(AppUtils.adViewAdaptive)
    }

    @Test
    fun loadWhileLoadingOnlySwapsTheCallbacks() {
        val s = Screen()
        load(s, tag = "first ")
        // 50 ms leaves the first request in flight, as the loading flag shows.
        advance(50)
        assertTrue(AppUtils.isAdaptiveAdLoading)
        val requested = AppUtils.adViewAdaptive
        load(s, tag = "second ")
        advance()

        // The second call only swapped in its callbacks: the first set never fires and the same
        // AdView is placed.
        assertEquals(listOf("second loaded", "second impression"), events)
        assertSame(requested, AppUtils.adViewAdaptive)
        assertSame(requested, s.container.getChildAt(0))
    }

    @Test
    fun failedLoadResetsTheFlagSoTheNextLoadRuns() {
        val s = Screen()
        load(s, key = "not-an-ad-unit")
        advance()
        assertEquals(listOf("failed"), events)
        assertFalse(AppUtils.isAdaptiveAdLoading)
        assertEquals(View.GONE, s.container.visibility)
        assertEquals(View.GONE, s.shimmer.visibility)

        load(s)
        advance()
        // The failed attempt left nothing behind, so the retry loads and shows the container
        // again.
        assertEquals(listOf("failed", "loaded", "impression"), events)
        assertEquals(View.VISIBLE, s.container.visibility)
    }

    @Test
    fun aContainerGoneBeforeTheRequestLeavesTheSizeFreeToLoad() {
        for (size in listOf(AdTypes.BANNER, AdTypes.INLINE_ADAPTIVE)) {
            // BannerAds is built with an empty container reference for the plain and inline
            // adaptive sizes, pre-caching with a 120 cap.
            BannerAds("Home", activityRef = WeakReference(activity), adContainer = WeakReference(null),
                bannerProductionId = id, adSize = size.toString(), remoteValue = true, shimmerLayout = WeakReference(null)
            ).loadBanner(null, maxHeight = 120, preCacheAds = true)
        }
        // The missing container must not leave the inline adaptive flag stuck on.
        assertFalse(AppUtils.isInlineAdaptiveAdLoading)

        val s = Screen()
        load(s)
        advance()
        // The plain banner still loads afterwards, so its flag was not left set either.
        assertEquals(listOf("loaded", "impression"), events)
    }
}
