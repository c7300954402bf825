/*
 * Holds the parsed remote config: the JSON keys appUpdateModel and appTransferModel map to the two
 * section models, and mutable top-level globals hold the individual settings.
 */
package com.brilaro.adssdk.in_app_update

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AllConfigModel(
    @SerializedName("appUpdateModel")
    val updateModel: AppUpdateConfigModel?,
    @SerializedName("appTransferModel")
    val transferModel: AppTransferConfigModel?,
)

/**
 * These start equal to the defaults of the matching fields in AppUpdateConfigModel.
 */
var val_in_app_update_flexible: Boolean = true
var val_in_app_update_dialog_design: Long = 0
var val_show_notification_app_already_installed = false

/**
 * These four start equal to AppTransferConfigModel's defaults.
 */
var is_show_app_transfer_alert = false
var updated_version_app_url = ""

var app_transfer_flexible: Long = 0
var app_transfer_dialog_design: Long = 1

/**
 * Null until assigned.
 */
var allConfigModel : AllConfigModel?=null
var appUpdateModel: AppUpdateConfigModel?=null
var appTransferModel: AppTransferConfigModel?=null
