/*
 * Full-screen, non-cancelable white dialog that first shows a countdown and, after a given delay,
 * swaps it for a dismiss button. Pressing that button runs onDismiss and closes the dialog. While
 * the dialog is showing it sets AppUtils.isShowingAnyDialog and exposes countDownCallback, which a
 * caller uses to push the remaining time; dismissal clears both.
 */
package com.brilaro.adssdk.open_app_ad

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brilaro.adssdk.constants.AppUtils
import com.quametor.sdk.R

class WelcomeBackDialog(
    private val mContext: Context,
    private val customLayout: Int,
    val onDismiss: () -> Unit,
) : Dialog(mContext, R.style.full_screen_dialog) {
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var btnDismiss: View? = null
    private var tvCountDown: TextView? = null
    var  countDownCallback:((Long)->Unit)?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 selects the SDK's default layout; a custom layout without btnDismiss or tvCountDown
        // leaves those views null, which the safe calls below tolerate.
        if (customLayout != -1)
            setContentView(customLayout)
        else
            setContentView(R.layout.welcome_back_dialog_sdk)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.WHITE))
        // The back key cannot close the dialog, so a button click is the way onDismiss gets
        // called.
        setCancelable(false)

        btnDismiss = findViewById(R.id.btnDismiss)
        tvCountDown = findViewById(R.id.tvCountDown)
        setOnShowListener {
            AppUtils.isShowingAnyDialog = true
            countDownCallback = {
                tvCountDown?.apply {
                    text = buildString {
                        // Values are milliseconds shown as whole seconds, e.g. 3500 becomes "3"; 0
                        // hides the view and leaves the text empty.
                        if (it == 0L) {
                            visibility = View.GONE
                        } else {
                            append(it / 1000)
                        }
                    }
                }
            }
        }
        setOnDismissListener {
            AppUtils.isShowingAnyDialog = false
            countDownCallback=null
        }
        btnDismiss?.setOnClickListener {
            onDismiss()
            dismiss()
        }
    }

    fun showDialog(delay: Long) {
        tvCountDown?.visibility = View.VISIBLE
        btnDismiss?.visibility = View.GONE
        super.show()
        // Until delay milliseconds pass the user has no way to dismiss; e.g. showDialog(5000)
        // reveals the button after five seconds.
        handler.postDelayed({
            tvCountDown?.visibility = View.GONE
            btnDismiss?.visibility = View.VISIBLE
        }, delay)
    }
}
