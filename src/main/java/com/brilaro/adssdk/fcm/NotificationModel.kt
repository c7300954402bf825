/*
 * Holds one notification's texts, link, image URLs and design value, each possibly null.
 */
package com.brilaro.adssdk.fcm

data class NotificationModel(
    val title: String?,
    val subTitle: String?,
    val body: String?,
    val appLink: String?,
    val iconUrl: String?,
    val featureUrl: String?,
    val notificationDesign: String?
)
