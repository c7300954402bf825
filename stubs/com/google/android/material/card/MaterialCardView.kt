// Stands in for com.google.android.material.card.MaterialCardView: a FrameLayout drawn as a rounded
// card whose fill (setCardBackgroundColor) and 1dp border (strokeColor) can be set.
package com.google.android.material.card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

open class MaterialCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val density = resources.displayMetrics.density
    private val card = GradientDrawable().apply {
        cornerRadius = 8 * density
        setColor(Color.WHITE)
    }

    init {
        background = card
    }

    var strokeColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            card.setStroke(density.toInt().coerceAtLeast(1), value)
        }

    fun setCardBackgroundColor(color: Int) = card.setColor(color)
}
