/*
 * Six ad formats, with app-open ads split into a default and a splash variant.
 */
package com.brilaro.adssdk.utils

enum class AdValidationType {
    INTERSTITIAL_AD,
    NATIVE_AD,
    BANNER_AD,
    REWARD_AD,
    APP_OPEN_AD_DEFAULT,
    APP_OPEN_AD_SPLASH
}
