/*
 * Inflates the eight-style update layout through view binding, fills title, body and icon from the
 * model, and wires btnLater and btnUpdate to report false or true to model.callback before
 * dismissing. dialogDefaultSettings runs after the content view is set, with the model's
 * cancelable flag.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import com.bumptech.glide.Glide
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogEightBinding

internal class InAppUpdateDialogEight(
    val activity: Activity,
    private val model: UpdateModel
) : Dialog(activity, R.style.full_screen_dialog) {

    private var binding: AppUpdateDialogEightBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize View-Binding
        binding = AppUpdateDialogEightBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }
        AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)
        binding?.let { b ->
            if (model.title.isNotEmpty()) b.tvTitle.text = model.title
            if (model.body.isNotEmpty()) b.tvBody.text = model.body

            // clipToOutline makes the loaded icon follow the view's outline shape rather than its
            // rectangular bounds.
            b.infoIcon.clipToOutline = true
            Glide.with(b.infoIcon)
                .load(model.appIcon)
                .centerCrop()
                .into(b.infoIcon)
        }

        // Declining still invokes the callback, with false, so the caller hears back from either
        // button.
        binding?.btnLater?.setOnClickListener {
            model.callback(false)
            dismiss()
        }
        binding?.btnUpdate?.setOnClickListener {
            model.callback(true)
            dismiss()
        }
    }
}
