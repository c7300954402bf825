package com.brilaro.adssdk.logger

/**
 * Severity of a log line; Logger maps each one to the matching logcat priority.
 */
enum class Level {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
