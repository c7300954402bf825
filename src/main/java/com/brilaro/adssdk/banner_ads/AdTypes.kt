package com.brilaro.adssdk.banner_ads

/**
 * Enumeration of available banner ad types.
 *
 * Each type corresponds to a specific banner size:
 * - [MEDIUM_RECTANGLE]: 300x250 rectangle banner
 * - [Collapse]: Collapsible banner
 * - [BANNER]: Standard adaptive banner
 * - [LARGE_BANNER]: Larger banner format (320x100)
 * - [INLINE_ADAPTIVE]: Inline adaptive banner
 */
enum class AdTypes {
    /** Medium rectangle banner (300x250). */
    MEDIUM_RECTANGLE,
    /** Collapsible banner. */
    Collapse,
    /** Standard adaptive banner. */
    BANNER,
    /** Large banner format (320x100). */
    LARGE_BANNER,
    /** Inline adaptive banner limited by a maximum height. */
    INLINE_ADAPTIVE
}
