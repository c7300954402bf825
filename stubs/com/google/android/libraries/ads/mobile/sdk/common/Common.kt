// Stand-in for the mobile ads SDK (common types): requests, load results, errors, paid values and
// the event callback interfaces shared by the ad formats. Own code, written from the callers.
package com.google.android.libraries.ads.mobile.sdk.common

/** A request for one ad unit; the full-screen formats load from it. */
open class AdRequest internal constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequest(adUnitId)
    }
}

/** Settings applied to every request (kept by MobileAds). */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        fun setTestDeviceIds(testDeviceIds: List<String>) = apply { this.testDeviceIds = testDeviceIds.toList() }
        fun build() = RequestConfiguration(testDeviceIds)
    }
}

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var startMuted = true
        fun setStartMuted(startMuted: Boolean) = apply { this.startMuted = startMuted }
        fun build() = VideoOptions(startMuted)
    }
}

enum class AdChoicesPlacement { TOP_RIGHT }

/** Answer to a load: exactly one of the two is called, on the main looper. */
interface AdLoadCallback<T> {
    fun onAdLoaded(ad: T) {}
    fun onAdFailedToLoad(adError: LoadAdError) {}
}

/** Why a load failed; [code] is numeric. */
class LoadAdError(val code: Int, val message: String, val responseInfo: String?) {
    override fun toString() = "LoadAdError(code=$code, message=$message)"
}

/** Why a full-screen ad could not be shown; codes 0 and 1 mean the ad itself is unusable. */
class FullScreenContentError(val code: ErrorCode, val message: String) {
    enum class ErrorCode(val value: Int) { INTERNAL_ERROR(0), AD_REUSED(1), ACTIVITY_UNAVAILABLE(2) }
}

/** Revenue of one impression, in millionths of [currencyCode]. */
class AdValue(val valueMicros: Long, val currencyCode: String, val precisionType: PrecisionType) {
    enum class PrecisionType { UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, PRECISE }
}

/** Events every format reports. */
interface AdEventCallback {
    fun onAdImpression() {}
    fun onAdClicked() {}
    fun onAdPaid(adValue: AdValue) {}
}

/** Events of a format that covers the screen. */
interface FullScreenContentEventCallback : AdEventCallback {
    fun onAdShowedFullScreenContent() {}
    fun onAdDismissedFullScreenContent() {}
    fun onAdFailedToShowFullScreenContent(fullScreenContentError: FullScreenContentError) {}
}
