/*
 * Shows an update prompt from a caller-supplied layout resource, filling only those of tvTitle,
 * tvBody, appIcon, btnUpdate and btnCancel or btnLater that the layout defines. Each button passes
 * the user's choice to model.callback, true to update and false to decline, then dismisses.
 * Exceptions during setup are logged under the IAU category rather than escaping onCreate.
 */
package com.brilaro.adssdk.in_app_update.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.brilaro.adssdk.in_app_update.AppUpdateUtils
import com.brilaro.adssdk.in_app_update.UpdateModel
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import com.quametor.sdk.R

internal class InAppUpdateDialogCustom(
    val activity: Activity,
    private val model: UpdateModel,
    private val customLayout: Int,
) : Dialog(activity, R.style.full_screen_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Every findViewById below searches this inflated layout and returns null for ids it
            // lacks, which the safe calls then skip.
            setContentView(customLayout)
            AppUpdateUtils.dialogDefaultSettings(this, model.cancelable)

            // An empty model title keeps the layout's own text; the body follows the same rule.
            findViewById<TextView>(R.id.tvTitle)?.let { tv ->
                if (model.title.isNotEmpty()) tv.text = model.title
            }
            findViewById<TextView>(R.id.tvBody)?.let { tv ->
                if (model.body.isNotEmpty()) tv.text = model.body
            }
            findViewById<ImageView>(R.id.appIcon)?.let { iv ->
                iv.clipToOutline = true
                Glide.with(iv).load(model.appIcon).centerCrop().into(iv)
            }
            val updateButton = findViewById<View>(R.id.btnUpdate)
            // With no btnUpdate nothing can report true to the callback, so the gap is logged as
            // an error.
            if(updateButton==null){
                Logger.log(Level.ERROR,Category.IAU,"custom app update layout mein btnUpdate id nahi mili, user update start nahi kar sakega")
            }
            updateButton?.setOnClickListener {
                model.callback(true)
                dismiss()
            }
            // Accept either button id - the layout may use btnCancel or btnLater.
            val cancelButton =
                findViewById<View>(R.id.btnCancel) ?: findViewById<View>(R.id.btnLater)
            cancelButton?.setOnClickListener {
                model.callback(false)
                dismiss()
            }
        } catch (e: Exception) {
            Logger.log(
                Level.ERROR,
                Category.IAU,
                "custom app update dialog inflate error:${e.message}",
                e
            )
        }
    }
}
