/*
 * Binds the seven-style update layout with the model's title and body but no icon, and two
 * buttons: btnCancel reports false and btnUpdate reports true to model.callback, each then
 * dismissing the dialog.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogSevenBinding

internal class InAppUpdateDialogSeven(
    val activity: Activity,
    private val model: UpdateModel
) : Dialog(activity, R.style.full_screen_dialog) {

    private var binding: AppUpdateDialogSevenBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize View-Binding
        binding = AppUpdateDialogSevenBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }
        AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)
        binding?.let { b ->
            if (model.title.isNotEmpty()) b.tvTitle.text = model.title
            if (model.body.isNotEmpty()) b.tvBody.text = model.body
        }

        // The callback runs before dismiss is requested, on either button.
        binding?.btnCancel?.setOnClickListener {
            model.callback(false)
            dismiss()
        }
        binding?.btnUpdate?.setOnClickListener {
            model.callback(true)
            dismiss()
        }
    }
}
