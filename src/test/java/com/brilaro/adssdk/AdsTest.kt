/*
 * Drives the SDK's entry point and several of its helpers under Robolectric: each test starts or
 * calls part of the SDK on the main looper, then waits on process-wide state such as the Mobile
 * Ads initialization config, the remote-config globals, log lines or preference flags. waitFor
 * keeps idling the paused main looper so work the SDK posts back from background threads can run,
 * and sdkLogs reads what the SDK's logger wrote for a category. Because the SDK keeps its settings
 * in process-wide fields, tearDown puts them back after every test.
 */
package com.brilaro.adssdk

import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.in_app_update.val_in_app_update_dialog_design
import com.brilaro.adssdk.in_app_update.updated_version_app_url
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.remote_config.RemoteConfiguration
import com.brilaro.adssdk.utils.AdValidationType
import com.brilaro.adssdk.utils.checkedWebView
import com.brilaro.adssdk.utils.isNetworkConnected
import com.brilaro.adssdk.utils.isWebViewEnabled
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.google.android.libraries.ads.mobile.sdk.MobileAds
import com.google.android.libraries.ads.mobile.sdk.common.AdValue
import com.google.firebase.FirebaseApp
import com.quametor.sdk.R
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * A plain FragmentActivity with no content, used only as the host passed to the SDK.
 */
class AdsHostActivity : FragmentActivity()

/** Runs the main looper until [done] holds; the SDK's start hops between IO and Main. */
fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
    /**
     * A real wall-clock deadline, since the wait also has to cover background threads that the
     * looper's virtual clock does not drive.
     */
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        // Each round moves the main looper's virtual clock by 50 ms and runs what became due, then
        // the real sleep gives background threads time to post their next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
    /**
     * Checked once more after the loop, so a timeout fails the test with this message instead of
     * returning quietly.
     */
    assertTrue("condition not reached in time", done())
}

/**
 * Logs are read per tag, where the tag is a fixed prefix plus the category name.
 */
fun sdkLogs(category: Category): List<String> =
    ShadowLog.getLogsForTag("ITZ_" + category.name).map { it.msg }

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val appId = "ca-app-pub-1234567890123456~1234567890"

    /**
     * Starts the SDK on a freshly set-up activity and blocks until the start callback runs;
     * withWebView sets whether the package manager reports the WebView feature.
     */
    private fun startSdk(
        withWebView: Boolean,
        appId: String = this.appId,
        onlyInitMobileAds: Boolean = false,
        premiumUser: Boolean = false,
    ): AdsHostActivity {
        val activity = Robolectric.buildActivity(AdsHostActivity::class.java).setup().get()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, withWebView)
        // Clears the stored WebView check so this start runs the check again against the feature
        // set just above.
        MyPrefHelper.getInstance(activity)?.putBoolean("CHECKED_WEB_VIEW", false)
        var started = false
        Ads(appId, activity, premiumUser, listOf("DEVICE-1"), "release", "appProd", onlyInitMobileAds, 0) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            started = true
        }.enableToastAndSnackBar(true)
        waitFor { started }
        return activity
    }

    @After
    fun tearDown() {
        // Each line resets a process-wide value a test may have changed, so the next test does not
        // inherit a premium user, a build type, a WebView verdict or enabled logging.
        System.clearProperty("remoteconfig.file")
        Ads.isPremiumUserr = false
        Ads.buildTypee = null
        Ads.buildFlavorr = null
        isWebViewEnabled = true
        checkedWebView = false
        Logger.disableLoggingInProd()
    }

    @Test
    fun startInitialisesMobileAdsFetchesRemotesAndAsksToStartRequesting() {
        val dir = File(System.getProperty("java.io.tmpdir"), "ads-test").apply { mkdirs() }
        val remote = File(dir, "remote.json")
        // The SDK's settings sit inside the ad_sdk_json_1 key as an escaped JSON string, carrying
        // a dialog design of 4 and a Play Store details link.
        remote.writeText("""{"ad_sdk_json_1":"{\"appUpdateModel\":{\"val_in_app_update_dialog_design\":4},\"appTransferModel\":{\"updated_version_app_url\":\"https://play.google.com/store/apps/details?id=a.b\"}}"}""")
        System.setProperty("remoteconfig.file", remote.path)

        val activity = startSdk(withWebView = true, premiumUser = true)

        assertTrue(Ads.isPremiumUser())
        assertFalse(AppUtils.isDebug())
        assertEquals(appId, MobileAds.initializationConfig?.applicationId)
        assertEquals(listOf("DEVICE-1"), MobileAds.getRequestConfiguration().testDeviceIds)
        assertFalse(FirebaseApp.getApps(activity).isEmpty())
        // The remote values arrive after the start callback, so the test waits for them; the
        // design is compared as a Long.
        waitFor { val_in_app_update_dialog_design == 4L }
        assertEquals("https://play.google.com/store/apps/details?id=a.b", updated_version_app_url)
    }

    @Test
    fun blankAppIdOrDisabledWebViewSkipInitialiseButOnlyInitKeepsTheWebViewFlag() {
        Logger.enableLogging() // the start names a release build
        val before = MobileAds.initializationConfig
        startSdk(withWebView = true, appId = " ")
        // assertSame shows initialisation did not run again: a blank id leaves the earlier config
        // object in place, while the test device ids are still applied.
        assertSame(before, MobileAds.initializationConfig)
        assertEquals(listOf("DEVICE-1"), MobileAds.getRequestConfiguration().testDeviceIds)
        assertTrue(sdkLogs(Category.General).any { it.contains("Missing AdMob/Ad Manager app id") })

        // The WebView is re-checked on a full start: without the feature Mobile Ads is skipped.
        startSdk(withWebView = false, appId = "ca-app-pub-0000000000000000~0000000001")
        // After the start without the feature, the WebView check reports false, and the config
        // object below is still the one from before.
        assertFalse(Robolectric.buildActivity(AdsHostActivity::class.java).get().isWebViewEnabled())
        assertSame(before, MobileAds.initializationConfig)

        // onlyInitMobileAds keeps the flag it finds and initialises straight away.
        isWebViewEnabled = true
        // Marking the check as already done is what lets the true flag stand although the feature
        // is off.
        checkedWebView = true
        startSdk(withWebView = false, appId = "ca-app-pub-0000000000000000~0000000002", onlyInitMobileAds = true)
        assertNotSame(before, MobileAds.initializationConfig)
        assertEquals("ca-app-pub-0000000000000000~0000000002", MobileAds.initializationConfig?.applicationId)
    }

    @Test
    fun appRemoteConfigHandsTheFetchedJsonToOnSuccess() {
        val remote = File(System.getProperty("java.io.tmpdir"), "ads-test-app.json")
        remote.writeText("""{"app_json":"{\"home_banner\":true}","app_flag":true,"app_count":7}""")
        System.setProperty("remoteconfig.file", remote.path)
        val activity = Robolectric.buildActivity(AdsHostActivity::class.java).setup().get()
        // initializeApp is only called when no FirebaseApp exists, since creating a second default
        // app throws.
        if (FirebaseApp.getApps(activity).isEmpty()) FirebaseApp.initializeApp(activity)
        var json: String? = null
        val config = RemoteConfiguration(activity)
        // The xml defaults are loaded first; onSuccess gets the value of app_json, and any failure
        // is rethrown so it fails the test.
        config.initializeConfig(R.xml.ads_sdk_remote_config_defaults, "app_json", { json = it }, { throw it })
        waitFor { json != null }
        // The string value is handed over as stored, without re-parsing; a key that is absent
        // reads as false.
        assertEquals("""{"home_banner":true}""", json)
        assertEquals(true, config.getRemoteConfigBoolean("app_flag"))
        assertEquals(7L, config.getRemoteConfigLong("app_count"))
        assertEquals(false, config.getRemoteConfigBoolean("missing_key"))
    }

    @Test
    fun paidEventsReachTheListenerOnMain() {
        val value = AdValue(1500, "USD", AdValue.PrecisionType.ESTIMATED)
        var got: AdValue? = null
        handleAdPaid("banner", value) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            got = it
        }
        waitFor { got != null }
        assertSame(value, got)
        handleAdPaid("banner", value) // no listener: only logged
    }

    @Test
    fun adIdValidationLogsEachFailedCheck() {
        Ads.buildTypee = "release"
        Ads.buildFlavorr = "appProd"
        Logger.enableLogging()
        AppUtils.checkAdIdValidity("Home", AdValidationType.BANNER_AD, "ca-app-pub-3940256099942544/6300978111")
        // pub-12x/99 is 10 characters against the 38 of a full id (11 for ca-app-pub-, 16 digits,
        // a slash, 10 digits), has x before the slash and only 2 digits after it.
        AppUtils.checkAdIdValidity("Home", AdValidationType.BANNER_AD, "pub-12x/99")
        val expected = listOf(
            "Please set BANNER_AD production ids for Home in release version in gradle",
            "BANNER_AD Ad id should start with ca-app-pub- in Home",
            "BANNER_AD id characters length:10 while required length is 38 in Home",
            "BANNER_AD id Invalid Character found before Forward Slash in Home",
            "BANNER_AD id Digits After Forward Slash Less Then 10 while required length is 10 in Home",
        )
        // Messages are awaited rather than read at once, and neither non-empty id may produce the
        // empty-id message.
        waitFor { sdkLogs(Category.AdValidation).containsAll(expected) }
        val logs = sdkLogs(Category.AdValidation)
        assertFalse(logs.any { it.contains("id is Empty") })
    }

    @Test
    fun eventNamesCarryIdSuffixTimingBucketAndErrorCode() {
        val now = System.currentTimeMillis()
        // 3,500 ms back becomes the three-digit second count 003 and 45,200 ms becomes 045; 46,000
        // ms on a fail is reported as after_045 instead of 046.
        assertEquals("ad_bn_1234_load_time_003_secs", AppUtils.getAdResponseTime(now - 3_500, "1234", "load", "bn"))
        assertEquals("ad_bn_1234_load_time_045_secs", AppUtils.getAdResponseTime(now - 45_200, "1234", "load", "bn"))
        assertEquals("ad_bn_1234_fail_time_after_045_secs", AppUtils.getAdResponseTime(now - 46_000, "1234", "fail", "bn"))
        val error = com.google.android.libraries.ads.mobile.sdk.common.LoadAdError(3, "no fill", null)
        // The suffix 6789 comes from the end of the ad unit id, followed by the error's code 3.
        assertEquals("ad_fs_6789_error_code_3", AppUtils.getAdFailError("ca-app-pub-1/6789", error, "fs"))
    }

    @Test
    fun updateAndReviewFlagsPersist() {
        val prefs = MyPrefHelper.getInstance(Robolectric.buildActivity(AdsHostActivity::class.java).get())!!
        prefs.setAskUpdateAgain(true)
        prefs.setReviewAsked(false)
        // Each setter is flipped both ways, so neither assertion can pass on a default value
        // alone.
        assertTrue(prefs.canAskAppUpdate())
        assertFalse(prefs.isReviewAsked())
        prefs.setAskUpdateAgain(false)
        prefs.setReviewAsked(true)
        assertFalse(prefs.canAskAppUpdate())
        assertTrue(prefs.isReviewAsked())
    }

    @Test
    fun networkObserverFollowsTheActiveNetwork() {
        // setNetworkConnected rebuilds the SDK's observer, so isNetworkConnected reflects the
        // capabilities just set.
        setNetworkConnected(true)
        assertTrue(isNetworkConnected())
        setNetworkConnected(false)
        assertFalse(isNetworkConnected())
    }
}
