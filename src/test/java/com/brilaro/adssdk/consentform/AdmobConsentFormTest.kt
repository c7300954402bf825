/*
 * Runs AdmobConsentForm's load-and-show flow under Robolectric. The consent form appears as an
 * AlertDialog that answerForm clicks, and the three outcome callbacks append strings to result in
 * the order they fire. setUp resets the CONSENT_SHOWN and CONSENT_NOT_REQUIRED flags in
 * MyPrefHelper so each test starts as a new user, and tests later read those flags back to see
 * what the flow stored. gather must run before answerForm. storedIab writes IAB TCF purpose
 * strings into default shared preferences, which ConsentHelper.getConsentStatus reads.
 */
package com.brilaro.adssdk.consentform

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.brilaro.adssdk.waitFor
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.google.android.ump.ConsentDebugSettings.DebugGeography
import com.google.android.ump.FormError
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Empty FragmentActivity that hosts the consent flow.
 */
class ConsentHostActivity : FragmentActivity()

@RunWith(RobolectricTestRunner::class)
class AdmobConsentFormTest {

    private lateinit var activity: ConsentHostActivity
    /**
     * Holds "form" when the dialog is shown, then "accepted" or "denied", in order.
     */
    private val result = mutableListOf<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(ConsentHostActivity::class.java).setup().get()
        MyPrefHelper.getInstance(activity)?.apply {
            putBoolean("CONSENT_SHOWN", false)
            putBoolean("CONSENT_NOT_REQUIRED", false)
        }
    }

    private fun gather(geography: Int) {
        // The geography argument decides whether the debug region is EEA. The three lambdas are
        // passed in the order accepted, denied, form.
        AdmobConsentForm.getInstance(activity).setTestDeviceID("TEST-DEVICE").setDebugGeography(geography)
            .setTagForUnderAgeConsent(false).setDebugEnabled(true).build()
            .loadAndShowAdmobConsentForm({ result += "accepted" }, { result += "denied" }, { result += "form" })
    }

    private fun answerForm(button: Int) {
        // Loading is asynchronous, so the dialog is polled for until it shows before the button is
        // clicked.
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
        // Idling the main looper runs the callbacks posted by the click before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storedIab(consents: String?, interests: String?) {
        // commit() writes synchronously, so the next getConsentStatus sees the values; a null
        // value removes the key instead of storing it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString("IABTCF_PurposeConsents", consents)
            .putString("IABTCF_PurposeLegitimateInterests", interests).commit()
    }

    @Test
    fun newUserInEeaSeesTheFormAndAcceptingGivesAccepted() {
        gather(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        answerForm(DialogInterface.BUTTON_POSITIVE)
        waitFor { result.contains("accepted") }
        // The form callback fires before the accepted callback.
        assertEquals(listOf("form", "accepted"), result)
        waitFor { MyPrefHelper.getInstance(activity)!!.getBoolean("CONSENT_SHOWN") }
        assertFalse(MyPrefHelper.getInstance(activity)!!.getBoolean("CONSENT_NOT_REQUIRED"))
    }

    @Test
    fun decliningTheFormGivesDeniedAndTheReturningUserStaysDeniedWithoutAForm() {
        gather(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        answerForm(DialogInterface.BUTTON_NEGATIVE)
        waitFor { result.contains("denied") }
        assertEquals(listOf("form", "denied"), result)
        waitFor { MyPrefHelper.getInstance(activity)!!.getBoolean("CONSENT_SHOWN") }

        result.clear()
        // Counting the dialogs shown so far lets the returning-user check prove that no new form
        // opened.
        val shownBefore = ShadowAlertDialog.getShownDialogs().size
        gather(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        waitFor { result.isNotEmpty() }
        assertEquals(listOf("denied"), result)
        assertEquals(shownBefore, ShadowAlertDialog.getShownDialogs().size)
    }

    @Test
    fun aFormDismissedWhileConsentIsStillRequiredStillGivesAResult() {
        // The service keeps the status REQUIRED after the form closes, as after a form error.
        val keepRequired = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == "ump_consent_status" && prefs.getInt(key, 0) == 3) prefs.edit().putInt(key, 2).commit()
        }
        // Registered on the package's default preferences file, where the status key lives, so the
        // status is rewritten as soon as the form stores its answer. The test then checks that
        // denied is still delivered.
        activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(keepRequired)
        gather(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        answerForm(DialogInterface.BUTTON_NEGATIVE)
        waitFor { result.contains("denied") }
        assertEquals(listOf("form", "denied"), result)
    }

    @Test
    fun outsideEeaConsentIsNotRequiredAndCountsAsAccepted() {
        // With the EEA debug region disabled, no form is shown and the result is accepted at once.
        // CONSENT_NOT_REQUIRED is stored and no privacy options are offered.
        gather(DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
        waitFor { result.isNotEmpty() }
        assertEquals(listOf("accepted"), result)
        waitFor { MyPrefHelper.getInstance(activity)!!.getBoolean("CONSENT_NOT_REQUIRED") }
        assertFalse(AdmobConsentForm.canShowPrivacyOptions(activity))

        // A returning user whose consent was not required is accepted straight away.
        result.clear()
        // These strings give denied on their own (see storedPurposeStringsDecideTheStatus), yet
        // the returning user is still accepted because consent was marked not required earlier.
        storedIab("00000000000", "00000000000")
        gather(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        waitFor { result.isNotEmpty() }
        assertEquals(listOf("accepted"), result)
    }

    @Test
    fun storedPurposeStringsDecideTheStatus() {
        val ref = WeakReference<FragmentActivity>(activity)
        storedIab("00000000000", "00000000000")
        assertEquals(AdConfiguration.CONSENT_DENIED, ConsentHelper.getConsentStatus(ref))
        // Setting only the second character of the legitimate-interests string to 1 changes the
        // result from denied to accepted.
        storedIab("00000000000", "01000000000")
        assertEquals(AdConfiguration.CONSENT_ACCEPTED, ConsentHelper.getConsentStatus(ref))
        // Both keys are removed, and missing strings count as denied.
        storedIab(null, null)
        assertEquals(AdConfiguration.CONSENT_DENIED, ConsentHelper.getConsentStatus(ref))
        // With no activity behind the reference, the status defaults to accepted.
        assertEquals(AdConfiguration.CONSENT_ACCEPTED, ConsentHelper.getConsentStatus(WeakReference(null)))
    }

    @Test
    fun privacyOptionsFormIsOfferedInEeaAndRecordsTheAnswer() {
        gather(DebugGeography.DEBUG_GEOGRAPHY_EEA)
        answerForm(DialogInterface.BUTTON_NEGATIVE)
        waitFor { result.contains("denied") }
        assertTrue(AdmobConsentForm.canShowPrivacyOptions(activity))

        var dismissed = false
        // Seeded non-null, so assertNull proves the dismiss callback ran and passed no error.
        var error: FormError? = FormError(0, "not called")
        AdmobConsentForm.showPrivacyConsentForm(activity) { dismissed = true; error = it }
        answerForm(DialogInterface.BUTTON_POSITIVE)
        assertTrue(dismissed)
        assertNull(error)
        // Accepting in the privacy options form turns the earlier denial into accepted.
        assertEquals(AdConfiguration.CONSENT_ACCEPTED, ConsentHelper.getConsentStatus(WeakReference(activity)))
    }

    @Test
    fun aFailedConsentInfoUpdateIsReportedAsAFormError() {
        var flags: Pair<Boolean, Boolean>? = null
        // A failed info update reports false for the first flag and true for the second, so it is
        // handled as a form error rather than as consent not required.
        ProcessConsentFormFailureListener { notRequired, formError -> flags = notRequired to formError }
            .onConsentInfoUpdateFailure(FormError(1, "offline"))
        assertEquals(false to true, flags)
    }
}
