/*
 * Names the log categories; Logger appends each name to its prefix to form the tag.
 */
package com.brilaro.adssdk.logger

enum class Category {
    IAU,
    IAR,
    Billing,
    FCM,
    ConsentForm,
    AdValidation,
    FullScreenAd,
    NativeAd,
    BannerAd,
    RewardedAd,
    OpenAppAd,
    SplashOpenAd,
    General,
    RewardedInterAd
}
