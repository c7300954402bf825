package com.brilaro.adssdk.open_app_ad

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Marks the SDK's entry point, the Ads constructor that sets up Mobile Ads and the remote settings.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CONSTRUCTOR)
annotation class AdsSdk
