package com.brilaro.adssdk.intertesialAds

import com.brilaro.adssdk.logger.Category
import com.brilaro.adssdk.logger.Level
import com.brilaro.adssdk.logger.Logger

// superOnAdClicked runs the callback's inherited default onAdClicked, not its override
suspend fun logAdClicked(
    fullScreenAds: FullScreenAds,
    superOnAdClicked: () -> Unit
) {
    // Logs before delegating so the click is recorded even if the default handler throws.
    Logger.log(
        Level.DEBUG,
        Category.FullScreenAd,
        "${fullScreenAds.adType} full screen ad clicked"
    )
    superOnAdClicked()
}
