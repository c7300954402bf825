/*
 * Enumerates two preference files, ADS_SDK and DEFAULT, as plain constants.
 */
package com.brilaro.adssdk.utils.preferences

enum class PreferenceFile {
    ADS_SDK,
    DEFAULT
}
