/*
 * Shows a full-screen update prompt offering an Update button, which passes true to the model's
 * callback, and a remind-later text, which passes false; both then dismiss it. onCreate inflates
 * the layout, applies the cancelable flag through AppUpdateUtils, sets the title and body only
 * when non-empty, and loads the center-cropped app icon.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.bumptech.glide.Glide
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogTwoBinding

class InAppUpdateDialogTwo(val activity: Activity, private val model: UpdateModel) :
    Dialog(activity, R.style.full_screen_dialog) {

    /**
     * Assigned in onCreate; before that it is null.
     */
    private var binding: AppUpdateDialogTwoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppUpdateDialogTwoBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }

        AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)

        binding?.apply {
            if (model.title.isNotEmpty()) {
                tvTitle.text = model.title
            }
            if (model.body.isNotEmpty()) {
                tvBody.text = model.body
            }

            // Set app icon
            appIcon.clipToOutline = true
            Glide.with(appIcon).load(model.appIcon).centerCrop().into(appIcon)
        }

        binding?.tvRemindLater?.setOnClickListener {
            // Declining here only reports false; nothing is stored.
            model.callback.invoke(false)
            dismiss()
        }
        binding?.btnUpdate?.setOnClickListener {
            model.callback.invoke(true)
            dismiss()
        }
    }
}
