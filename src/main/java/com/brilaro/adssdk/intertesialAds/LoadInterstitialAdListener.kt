/*
 * Adapts a FullScreenAdListener to four optional lambdas, forwarding each load event to its
 * matching function; a null lambda makes that event a no-op.
 */
package com.brilaro.adssdk.intertesialAds

class LoadInterstitialAdListener(
    private val onAdAlreadyLoaded: (() -> Unit)?,
    private val onAdLoaded: (() -> Unit)?,
    private val onAdFailed: (() -> Unit)?,
    private val onAdValidate: (() -> Unit)?
) : FullScreenAdListener {
    override fun adAlreadyLoaded() {
        onAdAlreadyLoaded?.invoke()
    }

    override fun adLoaded() {
        onAdLoaded?.invoke()
    }

    override fun adFailed() {
        onAdFailed?.invoke()
    }

    override fun adValidate() {
        onAdValidate?.invoke()
    }
}
