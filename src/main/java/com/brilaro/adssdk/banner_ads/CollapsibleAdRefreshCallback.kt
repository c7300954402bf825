/*
 * Logs the outcome of collapsible banner refreshes at debug level. Each log is launched in the
 * supplied scope, and no views or listeners are touched.
 */
package com.brilaro.adssdk.banner_ads

import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRefreshCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CollapsibleAdRefreshCallback(
    private val scope: CoroutineScope,
) : BannerAdRefreshCallback {
    override fun onAdRefreshed() {
        scope.launch {
            Logger.log(Level.DEBUG, Category.BannerAd, "Collapsible Banner Refresh")
        }
    }
    /**
     * Only a debug line is written here; unlike collapsibleBannerLoadFailed, nothing is hidden and
     * no listener is called.
     */
    override fun onAdFailedToRefresh(adError: LoadAdError) {
        scope.launch {
            Logger.log(Level.DEBUG, Category.BannerAd, "Collapsible Banner Failed to Refresh")
        }
    }
}
