/*
 * Grades connectivity into three levels, and only VALIDATED counts as usable.
 */
package com.brilaro.adssdk.utils.helpers

internal enum class ConnectivityState(val isUsable: Boolean) {
    UNAVAILABLE(false),
    LIMITED(false),
    VALIDATED(true)
}
