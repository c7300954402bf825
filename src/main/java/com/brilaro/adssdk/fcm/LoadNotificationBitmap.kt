/*
 * Exposes FcmHelper's URL bitmap loader as a top-level function for notifications.
 */
package com.brilaro.adssdk.fcm

import android.content.Context
import android.graphics.Bitmap

fun loadNotificationBitmap(context: Context, imageUrl: String): Bitmap? {
    return FcmHelper.loadBitmapFromUrl(context,imageUrl)
}
