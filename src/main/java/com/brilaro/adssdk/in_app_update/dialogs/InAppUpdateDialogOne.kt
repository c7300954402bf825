/*
 * Binds the one-style update layout, fills title, body and app icon from the model, and makes
 * btnUpdate report true to model.callback and then dismiss the dialog; no decline button is wired.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import com.bumptech.glide.Glide
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogOneBinding

internal class InAppUpdateDialogOne(
    val activity: Activity,
    private val model: UpdateModel
) : Dialog(activity, R.style.full_screen_dialog) {

    private var binding: AppUpdateDialogOneBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try{
            // Initialize View-Binding
            binding = AppUpdateDialogOneBinding.inflate(layoutInflater)
            binding?.root?.let { setContentView(it) }
            // Default dialog settings come after setContentView and take the model's cancelable
            // flag.
            AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)
            binding?.let { b ->
                if (model.title.isNotEmpty()) b.tvTitle.text = model.title
                if (model.body.isNotEmpty()) b.tvBody.text = model.body

                // The icon is clipped to its view's outline, then Glide loads model.appIcon
                // centre-cropped into it.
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
        }catch (e:Exception){}

    }
}
