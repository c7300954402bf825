/*
 * These Robolectric tests cover the SDK's general helpers on a real AppCompatActivity: the loading
 * dialog's global flags, navigation helpers that log analytics events, routing of permission
 * answers, debug-only toasts and snack bars, production log gating, strict ad-id validation, and
 * the share, size and locale helpers. Flags in Ads and AppUtils are static, so tearDown puts back
 * the ones the tests change. Analytics and SDK log lines are read back from ShadowLog or sdkLogs
 * and polled with waitFor, because they may arrive after the call returns.
 */
package com.brilaro.adssdk.utils

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.constants.validateAdId
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.brilaro.adssdk.open_app_ad.OpenAppAdState
import com.brilaro.adssdk.sdkLogs
import com.brilaro.adssdk.utils.locale_utils.equalsLocale
import com.brilaro.adssdk.utils.permissions.GeneralPermissionUtils
import com.brilaro.adssdk.waitFor
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Builds the permission helper in onCreate, so it exists once setup() has returned and tests can
 * call it directly.
 */
class PermissionHostActivity : AppCompatActivity() {
    lateinit var permissions: GeneralPermissionUtils
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        permissions = GeneralPermissionUtils(this, null)
    }
}

@RunWith(RobolectricTestRunner::class)
class GeneralExtensionsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly built
     * activity.
     */
    private val controller = Robolectric.buildActivity(PermissionHostActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun tearDown() {
        Ads.showSnackBar = false
        Ads.buildTypee = null
        Ads.buildFlavorr = null
        Ads.throwExceptions = false
        AppUtils.isShowingAnyDialog = false
    }

    /**
     * Analytics events are checked as log message text under the FirebaseAnalytics tag.
     */
    private fun analyticsEvents() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun loadingDialogMarksADialogUpAndPausesOpenAdsUntilDismissed() {
        // The global loadingAdDialog reference holds the dialog, which must be shown before the
        // flags change.
        activity.loadingAdDialog(null, true, "Loading ad")
        val dialog = loadingAdDialog!!.get()!!
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppUtils.isShowingAnyDialog)
        assertTrue(OpenAppAdState.isAppOpenDisabled())
        assertEquals("Loading ad", dialog.findViewById<TextView>(com.quametor.sdk.R.id.topText)!!.text)

        // Dismissing reverses both effects: no dialog is flagged, and open-app ads are allowed
        // again.
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AppUtils.isShowingAnyDialog)
        assertFalse(OpenAppAdState.isAppOpenDisabled())
    }

    @Test
    fun navigationHelpersMoveOnlyFromTheExpectedPlaceAndTrackTheMove() {
        val nav = NavController(activity)
        nav.navigate(1, null, null, null)
        // Destination 2 is not the current one, so nothing moves and no event is expected.
        nav.navigateITZ(2, 3, "HomeScreenFragment", "Settings")
        assertEquals(1, nav.currentDestination?.id)
        nav.navigateITZ(1, 3, "HomeScreenFragment", "Settings")
        assertEquals(3, nav.currentDestination?.id)
        // The expected name shows the source lowercased and cut to its first 13 characters
        // ("homescreenfra"), with the destination lowercased after "_to_".
        waitFor { analyticsEvents().any { it.startsWith("event navigate_homescreenfra_to_settings") } }

        activity.startActivityITZ(Intent(activity, PermissionHostActivity::class.java), "Home", "Details")
        assertEquals(PermissionHostActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        waitFor { analyticsEvents().any { it.startsWith("event navigate_home_to_details") } }
    }

    @Test
    fun permissionRequestRoutesTheAnswer() {
        val answers = mutableListOf<String>()
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        assertFalse(activity.permissions.arePermissionGranted(perms))

        // The answer is fed through onRequestPermissionsResult with one of the two permissions
        // granted, and that routes to the denied callback.
        activity.permissions.requestPermissions(perms, { answers += "allowed" }, { answers += "rationale" }, { answers += "denied" })
        val request = shadowOf(activity).lastRequestedPermission
        // One of two granted is still a denial.
        activity.onRequestPermissionsResult(request.requestCode, perms,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        shadowOf(activity.application).grantPermissions(*perms)
        // Once the application holds both permissions, the same request routes to allowed.
        activity.permissions.requestPermissions(perms, { answers += "allowed" }, { answers += "rationale" }, { answers += "denied" })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("denied", "allowed"), answers)
        assertTrue(activity.permissions.arePermissionGranted(perms))
        assertEquals(0, activity.permissions.getDeniedPermissions(perms).size)
    }

    @Test
    fun debugMessagesShowOnlyInDebugWithTheFlagOn() {
        // In a release build no toast appears, even with the snack-bar flag on.
        Ads.buildTypee = "release"
        Ads.buildFlavorr = "appProd"
        Ads.showSnackBar = true
        activity.toast("release message")
        assertEquals(0, ShadowToast.shownToastCount())

        Ads.buildTypee = "debug"
        Ads.buildFlavorr = "appDev"
        activity.toast("debug message")
        assertEquals("debug message", ShadowToast.getTextOfLatestToast())
        activity.showSnackBar("snack message")
        val decor = activity.window.decorView as android.view.ViewGroup
        // The snack bar is found as the last child added to the decor view.
        val bar = decor.getChildAt(decor.childCount - 1) as TextView
        assertEquals("snack message", bar.text)
    }

    @Test
    fun productionBuildsLogOnlyWhileLoggingIsOnAndStrictModeThrowsOnABadAdId() {
        Ads.buildTypee = "release"
        Ads.buildFlavorr = "appProd"
        // Before logging is enabled the line is dropped, so only "loud line" appears later.
        Logger.log(Level.DEBUG, Category.General, "quiet line")
        Logger.enableLogging()
        Logger.log(Level.DEBUG, Category.General, "loud line")
        Logger.disableLoggingInProd()
        waitFor { sdkLogs(Category.General).contains("loud line") }
        assertFalse(sdkLogs(Category.General).contains("quiet line"))

        // Outside a debug build with throwExceptions on, a bad ad id does not throw.
        validateAdId("not-an-ad-unit", AdValidationType.BANNER_AD, "Home")
        Ads.buildTypee = "debug"
        Ads.throwExceptions = true
        assertThrows(IllegalArgumentException::class.java) {
            validateAdId("not-an-ad-unit", AdValidationType.BANNER_AD, "Home")
        }
    }

    @Test
    fun shareSizeAndLocaleHelpers() {
        // share returns true and starts an intent that carries the ACTION_SEND intent, with the
        // text, in EXTRA_INTENT.
        assertTrue(activity.share("look at this", "subject"))
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("look at this", send.getStringExtra(Intent.EXTRA_TEXT))

        val view = FrameLayout(activity).apply { layout(0, 0, 200, 100) }
        // Height comes first: a view laid out 200 wide and 100 high gives (100, 200).
        assertEquals(100 to 200, AppUtils.getHeightAndWidth(view))

        // A differing variant still matches, while a differing country does not.
        assertTrue(Locale("en", "US", "POSIX").equalsLocale(Locale("en", "US")))
        assertFalse(Locale("en", "GB").equalsLocale(Locale("en", "US")))
    }
}
