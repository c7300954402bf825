/*
 * Opt-in marker at error level: calling an annotated function fails to compile unless the caller
 * opts in, since reload-on-pause combined with runtime load-and-show stops the open ad from ever
 * showing.
 */
package com.brilaro.adssdk.open_app_ad

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@RequiresOptIn(level = RequiresOptIn.Level.ERROR,
    message = "If setReloadOnPause is enabled and loadAndShowOnRuntime is also enabled then open ad will never show suppress this error if you are sure about it")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class ReloadOnPause()
