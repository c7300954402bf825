package com.brilaro.adssdk.open_app_ad

import kotlin.RequiresOptIn
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Opt-in annotation for functions that take a custom app-update layout.
 *
 * Your custom layout must contain a view with id `btnUpdate` (required).
 * Optional ids: `tvTitle` & `tvBody` (TextView), `appIcon` (ImageView),
 * `btnCancel` or `btnLater` to dismiss.
 *
 * Note: when the remote design value is 0, Google's own update flow is
 * still shown.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@RequiresOptIn(
    message =
        "Your custom app update layout must contain a view with id btnUpdate (required). " +
        "Optional ids: tvTitle & tvBody (TextView), appIcon (ImageView), btnCancel or " +
        "btnLater to dismiss. Note: remote design value 0 still shows Google's own " +
        "update flow. Suppress this error if already handled",
    level = RequiresOptIn.Level.ERROR
)
/**
 * Opting in acknowledges the required btnUpdate view. Nothing here checks that the layout actually
 * contains it, so a missing id shows up only when the layout is used.
 */
annotation class CustomUpdateLayout
