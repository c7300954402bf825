// Stands in for com.facebook.shimmer.ShimmerFrameLayout: a plain FrameLayout without the shimmer
// animation (the code calls none of its members).
package com.facebook.shimmer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ShimmerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
