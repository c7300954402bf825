/*
 * Lists three kinds of native ad: default, pre-cached and exit-screen.
 */
package com.brilaro.adssdk.native_ad

enum class NativeAdType {
    DEFAULT_AD,
    PRE_CACHE_AD,
    EXIT_SCREEN_AD,
}
