/*
 * Hands three text views, for headline, body and ad, to an implementer.
 */
package com.brilaro.adssdk.callbacks

import android.widget.TextView

interface OnNativeView {
    fun nativeViewFind(headlineView: TextView, bodyView: TextView, ad: TextView)
}
