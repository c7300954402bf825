/*
 * Adapts an AdMobFullScreenListener to four optional lambdas: each show, dismiss, failed-to-show
 * and not-available event calls its matching function, and a null lambda leaves that event with no
 * effect.
 */
package com.brilaro.adssdk.intertesialAds

class ShowInterstitialAdListener(
    private val onFullScreenAdShow: (() -> Unit)?,
    private val onFullScreenAdDismissed: (() -> Unit)?,
    private val onFullScreenAdFailedToShow: (() -> Unit)?,
    private val onFullScreenAdNotAvailable: (() -> Unit)?
) : AdMobFullScreenListener {
    override fun fullScreenAdShow() {
        onFullScreenAdShow?.invoke()
    }

    override fun fullScreenAdDismissed() {
        onFullScreenAdDismissed?.invoke()
    }

    override fun fullScreenAdFailedToShow() {
        onFullScreenAdFailedToShow?.invoke()
    }

    override fun fullScreenAdNotAvailable() {
        onFullScreenAdNotAvailable?.invoke()
    }
}
