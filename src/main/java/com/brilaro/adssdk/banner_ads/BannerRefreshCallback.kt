/*
 * Logs banner auto-refresh results at debug level, each from a coroutine launched on the supplied
 * scope; nothing else reacts to a refresh.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRefreshCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BannerRefreshCallback(
    private val scope: CoroutineScope
) : BannerAdRefreshCallback {

    override fun onAdRefreshed() {
        scope.launch {
            Logger.log(Level.DEBUG, Category.BannerAd, "Default Banner Refresh")
        }
    }

    /**
     * adError is not read, so every refresh failure logs the same line.
     */
    override fun onAdFailedToRefresh(adError: LoadAdError) {
        scope.launch {
            Logger.log(Level.DEBUG, Category.BannerAd, "Default Banner Failed to Refresh")
        }
    }
}
