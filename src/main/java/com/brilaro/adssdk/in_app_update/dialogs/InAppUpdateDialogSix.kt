/*
 * Shows a full-screen update prompt whose Later and Update buttons pass false or true to the
 * model's callback and then dismiss it. onCreate inflates the layout, applies the model's
 * cancelable flag through AppUpdateUtils, and swaps in the title and body only when they are
 * non-empty.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.brilaro.adssdk.utils.preferences.MyPrefHelper
import com.quametor.sdk.R
import com.quametor.sdk.databinding.AppUpdateDialogSixBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InAppUpdateDialogSix(val activity: Activity, private val model: UpdateModel) :
    Dialog(activity, R.style.full_screen_dialog) {

    /**
     * Null until onCreate inflates the layout, hence the safe calls.
     */
    private var binding: AppUpdateDialogSixBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppUpdateDialogSixBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }

        AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)

        binding?.apply {
            if (model.title.isNotEmpty()) {
                tvTitle.text = model.title
            }
            if (model.body.isNotEmpty()) {
                tvBody.text = model.body
            }
        }

        binding?.btnLater?.setOnClickListener {
            // Remember the user's choice not to be asked about updates again
            if(binding?.cbNeverAskAgain?.isChecked == true) {
                // This IO coroutine is not awaited, so the callback below may run before the
                // preference is written; a null helper saves nothing.
                CoroutineScope(Dispatchers.IO).launch {
                    MyPrefHelper.getInstance(activity)?.setAskUpdateAgain(false)
                }
            }
            model.callback.invoke(false)
            dismiss()
        }
        binding?.btnUpdate?.setOnClickListener {
            model.callback.invoke(true)
            dismiss()
        }

    }
}
