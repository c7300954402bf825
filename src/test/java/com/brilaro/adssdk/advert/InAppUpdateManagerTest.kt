/*
 * Exercises InAppUpdateManager end to end under Robolectric: the remote globals choose a dialog
 * design and flexible or immediate mode, checkUpdate shows the matching dialog or goes straight to
 * the Play flow, and Firebase Analytics log lines show how far the flow got. setUp makes an update
 * available through a system property, opens a new session, allows asking and picks the flexible
 * flow; tearDown clears those globals and the screen flags. settle, shown and awaitEvent wait on
 * the main looper because the manager reads preferences on a background thread and posts its
 * dialog listeners.
 */
package com.brilaro.adssdk.advert

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.brilaro.adssdk.apptransfer.isValidPlayStoreUrl
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.is_show_app_transfer_alert
import com.brilaro.adssdk.in_app_update.updated_version_app_url
import com.brilaro.adssdk.in_app_update.val_in_app_update_dialog_design
import com.brilaro.adssdk.in_app_update.val_in_app_update_flexible
import com.brilaro.adssdk.open_app_ad.CustomUpdateLayout
import com.brilaro.adssdk.setNetworkConnected
import com.brilaro.adssdk.utils.askedForUpdateInThisSession
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.google.firebase.FirebaseApp
import com.quametor.sdk.R
import java.io.File
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class UpdateHostActivity : FragmentActivity()

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InAppUpdateManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = MyPrefHelper.getInstance(app)!!
    private lateinit var activity: UpdateHostActivity

    @Before
    fun setUp() {
        clearScreenFlags()
        setNetworkConnected(true)
        // With this property cleared the check ends in IAU_no_update_available, so it is what
        // makes an update appear.
        System.setProperty("appupdate.available.versionCode", "999")
        askedForUpdateInThisSession = false
        prefs.setAskUpdateAgain(true)
        val_in_app_update_flexible = true
        activity = Robolectric.buildActivity(UpdateHostActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        System.clearProperty("appupdate.available.versionCode")
        System.clearProperty("remoteconfig.file")
        val_in_app_update_dialog_design = 0
        is_show_app_transfer_alert = false
        updated_version_app_url = ""
        clearScreenFlags()
        // Dialogs turn open-app ads off while they show; this restores the default in case a test
        // ends with one open.
        AppUtils.isOpenAppEnabled = true
    }

    /** Builds the manager and lets its preference read (IO, then Main) set up the Play manager. */
    private fun manager() = InAppUpdateManager(activity, android.R.drawable.sym_def_app_icon, "New version", "Faster")
        .also { settle() }

    private fun settle() = repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }

    /** The dialog on screen, once its posted show/dismiss listeners have run. */
    private fun shown(): Dialog? = settle().let { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

    private fun awaitEvent(name: String): Boolean {
        // Up to 50 settles, about 15 s of real sleep, before giving up.
        repeat(50) {
            settle()
            // The trailing space stops a longer event name that starts with the same text from
            // matching.
            if (ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event $name ") }) return true
        }
        return false
    }

    @Test
    fun designDialogStartsTheFlexibleFlowWhichDownloadsAndCompletes() {
        val_in_app_update_dialog_design = 2
        manager().checkUpdate()
        val dialog = shown()!!
        assertEquals("InAppUpdateDialogTwo", dialog.javaClass.simpleName)
        assertEquals("New version", dialog.findViewById<TextView>(R.id.tvTitle)!!.text)
        // In flexible mode the dialog can be cancelled, and open-app ads stay off while it shows.
        assertTrue(shadowOf(dialog).isCancelable)
        assertFalse(AppUtils.isOpenAppEnabled)

        dialog.findViewById<View>(R.id.btnUpdate)!!.performClick()
        assertNull(shown())
        assertTrue(AppUtils.isOpenAppEnabled)
        // The flexible flow then reports acceptance, a finished download and the install, each
        // awaited in turn.
        assertTrue(awaitEvent("IAU_flow_accepted"))
        assertTrue(awaitEvent("IAU_download_completed"))
        assertTrue(awaitEvent("IAU_download_installed"))
        assertFalse(InAppUpdateManager.inAppUpdateShowing)
    }

    @Test
    fun designZeroStartsThePlayFlowWithoutADialog() {
        val_in_app_update_flexible = false
        manager().checkUpdate()
        // The design is left at tearDown's 0, and with the immediate flow no dialog is built at
        // all.
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(awaitEvent("IAU_show_google_dialog"))
        assertTrue(awaitEvent("IAU_flow_accepted"))
    }

    @OptIn(CustomUpdateLayout::class)
    @Test
    fun customLayoutWinsOverTheDesignAndImmediateCannotBeDismissed() {
        val_in_app_update_dialog_design = 3
        val_in_app_update_flexible = false
        // The custom layout replaces design 3, and its body text comes from the manager's
        // constructor.
        manager().setCustomLayout(R.layout.app_update_dialog_seven).checkUpdate()
        val dialog = shown()!!
        assertEquals("InAppUpdateDialogCustom", dialog.javaClass.simpleName)
        assertEquals("Faster", dialog.findViewById<TextView>(R.id.tvBody)!!.text)
        // Immediate mode makes the dialog not cancellable; only its own cancel button closes it,
        // which logs the dismiss event.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.btnCancel)!!.performClick()
        assertNull(shown())
        assertTrue(AppUtils.isOpenAppEnabled)
        assertTrue(awaitEvent("update_dialog_dismiss_update_app_false"))
    }

    @Test
    fun neverAskAgainInDesignSixStopsLaterSessions() {
        val_in_app_update_dialog_design = 6
        manager().checkUpdate()
        val dialog = shown()!!
        dialog.findViewById<CompoundButton>(R.id.cbNeverAskAgain)!!.isChecked = true
        // Pressing Later with the box checked clears the stored permission to ask.
        dialog.findViewById<View>(R.id.btnLater)!!.performClick()
        settle()
        assertFalse(prefs.canAskAppUpdate())

        askedForUpdateInThisSession = false
        manager().checkUpdate()
        // A new session still shows nothing because the stored flag now stops it; the only dialog
        // ever shown is the first.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun checksHoldTheDialogBack() {
        val_in_app_update_dialog_design = 1
        val manager = manager()
        setNetworkConnected(false)
        manager.checkUpdate()
        setNetworkConnected(true)
        AppUtils.isShowingInterAd = true
        // Offline, then with an interstitial on screen: both checks return without showing
        // anything.
        manager.checkUpdate()
        // Neither check used up the session.
        assertFalse(askedForUpdateInThisSession)
        assertNull(ShadowDialog.getLatestDialog())

        AppUtils.isShowingInterAd = false
        manager.checkUpdate()
        shown()!!.dismiss()
        manager.checkUpdate() // asked this session
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        askedForUpdateInThisSession = false
        System.clearProperty("appupdate.available.versionCode")
        manager.checkUpdate()
        // A new session, but without the version property there is no update, so no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(awaitEvent("IAU_no_update_available"))
    }

    @Test
    fun remoteTransferAlertShowsTheTransferDialogInsteadOfTheUpdate() {
        val url = "https://play.google.com/store/apps/details?id=com.example.moved"
        val remote = File.createTempFile("remote", ".json").apply {
            deleteOnExit()
            // Here ad_sdk_json_1 holds the settings as a JSON object, asking for the transfer
            // alert with design 7 and a Play Store details link.
            writeText("""{"ad_sdk_json_1":{"appTransferModel":{"is_show_app_transfer_alert":true,
                "updated_version_app_url":"$url","app_transfer_flexible":1,"app_transfer_dialog_design":7}}}""")
        }
        System.setProperty("remoteconfig.file", remote.path)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // The remotes are fetched before the manager is built, so the transfer settings are in
        // place when checkUpdate reads them.
        AppUpdateUtils.fetchAppRemotes(WeakReference(activity))

        manager().checkUpdate()
        val dialog = shown()!!
        // The transfer design 7 wins over the update design, which is still 0.
        assertEquals("InAppUpdateDialogSeven", dialog.javaClass.simpleName)
        assertEquals(app.getString(R.string.app_transfer_title), dialog.findViewById<TextView>(R.id.tvTitle)!!.text)
        assertTrue(shadowOf(dialog).isCancelable)
        assertFalse(AppUtils.isOpenAppEnabled)
        dialog.findViewById<View>(R.id.btnUpdate)!!.performClick()
        // The update button opens the link with an ACTION_VIEW intent rather than starting the
        // Play update flow.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
        assertNull(shown())
        assertTrue(AppUtils.isOpenAppEnabled)
        assertTrue(awaitEvent("app_transfer_dialog_show"))
    }

    @Test
    fun onlyPlayStoreDetailsLinksCountAsTransferTargets() {
        // Extra query parameters after the package id are accepted.
        assertTrue(isValidPlayStoreUrl("https://play.google.com/store/apps/details?id=com.a.b&hl=en"))
        assertFalse(isValidPlayStoreUrl(""))
        // Rejected: an empty package id, another host, and an id with a space in it.
        assertFalse(isValidPlayStoreUrl("https://play.google.com/store/apps/details?id="))
        assertFalse(isValidPlayStoreUrl("https://example.com/store/apps/details?id=com.a.b"))
        assertFalse(isValidPlayStoreUrl("https://play.google.com/store/apps/details?id=not a package"))
    }
}
