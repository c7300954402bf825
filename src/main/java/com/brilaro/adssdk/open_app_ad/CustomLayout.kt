/*
 * Defines a compile-time opt-in marker for functions that take a custom layout, which must contain
 * btnDismiss and may contain tvCountDown.
 */
package com.brilaro.adssdk.open_app_ad

import kotlin.RequiresOptIn
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * At ERROR level, any use without opting in fails to compile.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@RequiresOptIn(
    message =
        "Your custom layout should contain View with id of btnDismiss & " +
        "{ if you want to display countdown add a text view with id of tvCountDown its Optional }  " +
        "suppress this error if already added",
    level = RequiresOptIn.Level.ERROR
)
annotation class CustomLayout
