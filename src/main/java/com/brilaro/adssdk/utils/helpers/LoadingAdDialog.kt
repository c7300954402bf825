/*
 * Shows a loading dialog with a transparent window, using either the supplied layout or the SDK's
 * own inflated layout, sized full-screen or to its content. While it is shown, AppUtils is told
 * that a dialog is up and the open-app ad state is disabled under the key loadingDialog. Dismissal
 * reverses both.
 */
package com.brilaro.adssdk.utils.helpers

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brilaro.adssdk.advert.firebaseAnalytics
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.open_app_ad.OpenAppAdState
import com.quametor.sdk.R
import com.quametor.sdk.databinding.LoadingAdsDialogSdkBinding

internal class LoadingAdDialog(
    activity: Activity,
    private val binding: ConstraintLayout?,
    private val fullScreenEnable: Boolean = false,
    private val title: String?
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogBinding = LoadingAdsDialogSdkBinding.inflate(layoutInflater)
        val rootView = binding ?: dialogBinding.root
        setContentView(rootView)
        title?.let {
            rootView.findViewById<TextView>(R.id.topText)?.text = it
        }

        firebaseAnalytics(
            "LoadingDialogOnCreate",
            "LoadingDialogOnCreate-->Called"
        )

        // The transparent background removes the default dialog frame, so only the layout itself
        // is visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (fullScreenEnable) {
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Neither the back button nor a tap outside closes the dialog, so it must be dismissed
        // from code.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        setOnDismissListener {
            AppUtils.isShowingAnyDialog = false
            OpenAppAdState().enabled("loadingDialog")
        }

        setOnShowListener {
            AppUtils.isShowingAnyDialog = true
            OpenAppAdState().disabled("loadingDialog")
        }
    }
}
