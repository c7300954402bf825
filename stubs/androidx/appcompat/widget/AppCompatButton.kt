// Stands in for androidx.appcompat.widget.AppCompatButton: a plain framework Button.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

open class AppCompatButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : Button(context, attrs, defStyleAttr)
