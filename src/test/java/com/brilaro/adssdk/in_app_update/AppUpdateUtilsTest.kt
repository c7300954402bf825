/*
 * Checks that AppUpdateUtils picks a dialog class for each design index, that the dialog's update
 * button reports true through the model's callback and closes the dialog, and that dark mode
 * follows the night resource qualifier. DialogHostActivity is a bare FragmentActivity that hosts
 * the dialogs.
 */
package com.brilaro.adssdk.in_app_update

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.quametor.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

class DialogHostActivity : FragmentActivity()

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AppUpdateUtilsTest {
    private fun activity() = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()

    @Test
    fun eachDesignShowsItsDialogWhoseUpdateButtonAnswersTrue() {
        val activity = activity()
        // The position in this list is the design index passed in, so indices 0, 1 and 9 all
        // expect InAppUpdateDialogOne.
        val names = listOf("One", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "One")
        names.forEachIndexed { design, name ->
            val answers = mutableListOf<Boolean>()
            // A fresh answers list for each design means a single click must yield exactly [true].
            val model = UpdateModel(android.R.drawable.sym_def_app_icon, "", "", false) { answers += it }
            val dialog = AppUpdateUtils.getAppUpdateDialog(design, model, activity)
            assertEquals("InAppUpdateDialog$name", dialog.javaClass.simpleName)
            dialog.show()
            dialog.findViewById<View>(R.id.btnUpdate)!!.performClick()
            assertEquals("design $design", listOf(true), answers)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun darkModeFollowsTheNightQualifier() {
        var dark: Boolean? = null
        // With a null context the callback still runs and reports false.
        AppUpdateUtils.isDarkMode(null) { dark = it }
        assertEquals(false, dark)
        AppUpdateUtils.isDarkMode(activity()) { dark = it }
        assertEquals(false, dark)
        // The qualifier applies to activities built afterwards, which is why a new activity is
        // created for the night check.
        RuntimeEnvironment.setQualifiers("+night")
        AppUpdateUtils.isDarkMode(activity()) { dark = it }
        assertTrue(dark!!)
    }
}
