/*
 * Declares four full-screen ad callbacks without default bodies, so implementers must override all
 * of them.
 */
package com.brilaro.adssdk.intertesialAds

interface AdMobFullScreenListener {

    fun fullScreenAdShow()
    fun fullScreenAdDismissed()
    fun fullScreenAdNotAvailable()
    fun fullScreenAdFailedToShow()

}
