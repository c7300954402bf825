/*
 * Three sized screen buckets plus DEFAULT, which carries no size of its own.
 */
package com.brilaro.adssdk.utils

enum class ScreenSizeCategory {
    SMALL,
    NORMAL,
    LARGE,
    DEFAULT
}
