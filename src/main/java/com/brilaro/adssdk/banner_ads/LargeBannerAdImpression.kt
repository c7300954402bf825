/*
 * Records a large banner impression: it hides the loading shimmer, logs the event and notifies the
 * registered listener, if one is set.
 */
package com.brilaro.adssdk.banner_ads

import android.view.View
import com.brilaro.adssdk.constants.AppUtils
import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

internal fun largeBannerAdImpression() {
    AppUtils.largeShimmerLayoutView?.get()?.visibility = View.GONE
    Logger.log(Level.DEBUG, Category.BannerAd, "Large Banner Impression")
    AppUtils.largeAdViewListener?.onAdImpression()
}
