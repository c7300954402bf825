/*
 * Shows the five-style update layout via view binding with only the model's title and body and a
 * single btnUpdate that reports true to model.callback and dismisses; this layout wires no decline
 * button and loads no icon.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogFiveBinding

internal class InAppUpdateDialogFive(
    val activity: Activity,
    private val model: UpdateModel
) : Dialog(activity, R.style.full_screen_dialog) {

    private var binding: AppUpdateDialogFiveBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize View-Binding
        binding = AppUpdateDialogFiveBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }
        AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)
        binding?.let { b ->
            if (model.title.isNotEmpty()) b.tvTitle.text = model.title
            if (model.body.isNotEmpty()) b.tvBody.text = model.body
        }
        binding?.btnUpdate?.setOnClickListener {
            model.callback(true)
            dismiss()
        }
    }
}
