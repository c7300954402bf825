/*
 * Resets splash open-ad state after a failed full-screen show: drops the cached
 * OpenAppAdForSplash.splashAppOpenAd, clears the showing flag, logs the error message, and only
 * then runs the caller's listener, so the listener sees the cleared state.
 */
package com.brilaro.adssdk.open_app_ad

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

internal fun handleSplashAdShowFailure(fullScreenContentError: FullScreenContentError,onOpenAdFailedToShowListener: () -> Unit) {
    OpenAppAdForSplash.splashAppOpenAd = null
    AppUtils.isShowingOpenAppAd = false
    Logger.log(Level.ERROR,Category.SplashOpenAd, "Splash open ad failed to sho:${fullScreenContentError.message}")
    onOpenAdFailedToShowListener()
}
