// Stands in for com.google.android.material.snackbar.Snackbar: shows its text in a bar at the
// bottom of the window's content frame (or the outermost FrameLayout above the view) and removes it
// when its time is up.
package com.google.android.material.snackbar

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class Snackbar private constructor(
    private val parent: ViewGroup,
    private val text: CharSequence,
    private val duration: Int
) {
    fun show() {
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        val bar = TextView(parent.context).apply {
            text = this@Snackbar.text
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x32, 0x32, 0x32))
            setPadding(padding, padding, padding, padding)
        }
        parent.addView(
            bar,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        // Any duration but LENGTH_SHORT lasts 2750 ms, though the library treats a positive
        // duration as milliseconds; bars are not queued, so several can overlap.
        Handler(Looper.getMainLooper()).postDelayed(
            { parent.removeView(bar) },
            if (duration == LENGTH_SHORT) 1500L else 2750L
        )
    }

    companion object {
        const val LENGTH_SHORT = -1

        @JvmStatic
        fun make(view: View, text: CharSequence, duration: Int): Snackbar {
            var fallback: ViewGroup? = null
            var current: View? = view
            // Unlike the library, a CoordinatorLayout on the way up is not preferred.
            while (current != null) {
                if (current is FrameLayout) {
                    if (current.id == android.R.id.content) return Snackbar(current, text, duration)
                    fallback = current
                }
                current = current.parent as? View
            }
            return Snackbar(
                fallback ?: throw IllegalArgumentException("No suitable parent found from the given view."),
                text,
                duration
            )
        }
    }
}
