/*
 * Shows a full-screen update prompt whose only button passes true to the model's callback and then
 * dismisses it. onCreate inflates the layout, applies the cancelable flag through AppUpdateUtils,
 * picks a light or dark illustration, and fills in the title, body and app icon.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.bumptech.glide.Glide
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogThreeBinding

class InAppUpdateDialogThree(val activity: Activity, private val model: UpdateModel) :
    Dialog(activity, R.style.full_screen_dialog) {

    private var binding: AppUpdateDialogThreeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppUpdateDialogThreeBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }

        AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)

        // The drawable is chosen from the mode this callback reports: the dark image when true.
        AppUpdateUtils.isDarkMode(activity) { isDarkMode ->
            binding?.image?.let {
                Glide.with(it).load(if (isDarkMode) R.drawable.dialog_three_image_dark else R.drawable.dialog_three_image).into(it)
            }
        }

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

        binding?.btnUpdate?.setOnClickListener {
            model.callback.invoke(true)
            dismiss()
        }

    }
}
