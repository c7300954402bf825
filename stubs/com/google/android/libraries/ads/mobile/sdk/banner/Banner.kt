// Stand-in for the mobile ads SDK (banner format). AdView.loadAd asks the stand-in server (see
// common/StandIn.kt for which ids fill); on fill the AdView holds one plain view of the requested
// size (AdSize width x height in dp), its only child, showing the ad unit id.
// Events of the loaded BannerAd go to its adEventCallback: impression and paid fire (posted to the
// main looper) the first time that view is attached to a window; clicked fires on every click of
// that view (adView.getChildAt(0).performClick()). Refresh never happens in the stand-in.
package com.google.android.libraries.ads.mobile.sdk.banner

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.mediation.admob.AdMobAdapter
import com.google.android.libraries.ads.mobile.sdk.common.AdEventCallback
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
import com.google.android.libraries.ads.mobile.sdk.common.StandIn
import kotlin.math.roundToInt

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"

    companion object {
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
        @JvmField val LARGE_BANNER = AdSize(320, 100)

        // An anchored banner is about 15% as tall as it is wide, 50..90 dp (32..50 dp in landscape).
        private fun anchoredHeight(width: Int, landscape: Boolean) =
            (width * 0.15).roundToInt().coerceIn(if (landscape) 32 else 50, if (landscape) 50 else 90)

        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, anchoredHeight(width, context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE))

        /** As tall as allowed, up to square; a maxHeight of 0 or less means no limit given. */
        @JvmStatic
        fun getInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int) =
            AdSize(width, if (maxHeight > 0) minOf(maxHeight, width) else anchoredHeight(width, false))
    }
}

class BannerAdRequest private constructor(
    val adUnitId: String,
    val adSize: AdSize,
    val adSourceExtras: Map<Class<*>, Bundle>
) {
    class Builder(private val adUnitId: String, private val adSize: AdSize) {
        private val extras = mutableMapOf<Class<*>, Bundle>()
        fun putAdSourceExtrasBundle(adSourceClass: Class<*>, extras: Bundle) = apply { this.extras[adSourceClass] = extras }
        fun build() = BannerAdRequest(adUnitId, adSize, extras.toMap())
    }
}

interface BannerAdEventCallback : AdEventCallback

interface BannerAdRefreshCallback {
    fun onAdRefreshed() {}
    fun onAdFailedToRefresh(adError: LoadAdError) {}
}

class BannerAd internal constructor(private val request: BannerAdRequest) {
    var adEventCallback: BannerAdEventCallback? = null
    var bannerAdRefreshCallback: BannerAdRefreshCallback? = null
    private var impressionRecorded = false

    /** Asked for through the ad source extras {"collapsible": "top"|"bottom"}. */
    val isCollapsible: Boolean
        get() = request.adSourceExtras[AdMobAdapter::class.java]?.getString("collapsible") != null

    internal fun createView(context: Context): View {
        val density = context.resources.displayMetrics.density
        return TextView(context).apply {
            text = "Ad ${request.adUnitId}"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
            layoutParams = FrameLayout.LayoutParams(
                (request.adSize.width * density).roundToInt(),
                (request.adSize.height * density).roundToInt()
            )
            setOnClickListener { adEventCallback?.onAdClicked() }
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    if (impressionRecorded) return
                    impressionRecorded = true
                    StandIn.main.post {
                        adEventCallback?.onAdImpression()
                        adEventCallback?.onAdPaid(StandIn.paidValue(request.adUnitId))
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun loadAd(request: BannerAdRequest, callback: AdLoadCallback<BannerAd>) {
        StandIn.load(request.adUnitId, callback) {
            BannerAd(request).also {
                unregisterBannerAd()
                addView(it.createView(context))
            }
        }
    }

    /** Drops the banner view this AdView holds. */
    fun unregisterBannerAd() {
        removeAllViews()
    }
}
