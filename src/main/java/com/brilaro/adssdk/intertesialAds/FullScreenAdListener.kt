/*
 * Declares ad load-state callbacks whose bodies are empty defaults, so implementers override only
 * the ones they need.
 */
package com.brilaro.adssdk.intertesialAds

interface FullScreenAdListener {
    fun adLoaded() {}
    fun adAlreadyLoaded() {}
    fun adFailed() {}
    fun adValidate() {}
}
