// Stands in for com.google.android.material.textview.MaterialTextView: a plain framework TextView.
package com.google.android.material.textview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * No Material attributes are read; the library class also applies a lineHeight given in a text
 * appearance.
 */
open class MaterialTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr)
