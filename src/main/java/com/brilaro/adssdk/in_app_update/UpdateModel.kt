/*
 * Holds a dialog's icon, title, body, cancelability and the callback that receives the user's
 * response.
 */
package com.brilaro.adssdk.in_app_update

import androidx.annotation.DrawableRes

data class UpdateModel(

    @DrawableRes
    val appIcon: Int,

    val title: String,

    val body: String,

    val cancelable: Boolean,

    val callback: (response: Boolean) -> Unit

)
