/*
 * Defines three interstitial ad kinds as constants of one enum.
 */
package com.brilaro.adssdk.intertesialAds

enum class InterstitialAdType {
    DEFAULT_AD,
    NEW_INSTANCE_AD,
    EXIT_AD,
}
