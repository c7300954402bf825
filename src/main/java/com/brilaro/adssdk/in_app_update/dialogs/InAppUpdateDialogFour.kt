/*
 * Binds the four-style update layout, copies title, body and app icon from the model, and wires
 * btnUpdate to report true to model.callback before dismissing; no decline button is wired.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import com.bumptech.glide.Glide
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogFourBinding

internal class InAppUpdateDialogFour(
    val activity: Activity,
    private val model: UpdateModel
) : Dialog(activity, R.style.full_screen_dialog) {

    private var binding: AppUpdateDialogFourBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize View-Binding
        binding = AppUpdateDialogFourBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }
        AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)
        binding?.let { b ->
            if (model.title.isNotEmpty()) b.tvTitle.text = model.title
            if (model.body.isNotEmpty()) b.tvBody.text = model.body

            // Clipping to the outline lets the icon take the view's background shape; Glide then
            // centre-crops the image from model.appIcon to fill the view.
            b.appIcon.clipToOutline = true
            Glide.with(b.appIcon)
                .load(model.appIcon)
                .centerCrop()
                .into(b.appIcon)
        }
        binding?.btnUpdate?.setOnClickListener {
            model.callback(true)
            dismiss()
        }
    }
}
