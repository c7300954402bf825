/*
 * Maps each ad format to the short code held in type.
 */
package com.brilaro.adssdk.logger

enum class ResponseAdTypes(val type: String) {
    BANNER("bn"), NATIVE("nt"), FULL_SCREEN("fs"), REWARDED("rw"), REWARDED_INTER(
        "rwi"
    ),
    OPEN_AD("oa")
}
