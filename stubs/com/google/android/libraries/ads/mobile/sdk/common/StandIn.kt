// Stand-in for the mobile ads SDK: the local "ad server" every format loads from, and the plain
// dialog the full-screen formats show. Own code, written from the callers.
//
// Fill rule: an ad unit id of the form ca-app-pub-<16 digits>/<10 digits> fills, LOAD_DELAY_MS
// after the request, on the main looper; any other id gets LoadAdError(code 1) at the same time.
// Full-screen show(activity): opens a Dialog on the activity, then (posted to the main looper)
// fires showed, impression and paid, and grants the reward of rewarded formats. Clicking the view
// android.R.id.text1 in the dialog fires clicked; the view android.R.id.closeButton, back or any
// dismiss() of the dialog fires dismissed. A second show of the same ad, or a show on a finishing
// activity, fires failed-to-show instead.
package com.google.android.libraries.ads.mobile.sdk.common

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

object StandIn {
    const val LOAD_DELAY_MS = 100L
    const val INVALID_REQUEST = 1
    private val AD_UNIT_ID = Regex("ca-app-pub-\\d{16}/\\d{10}")
    internal val main = Handler(Looper.getMainLooper())

    internal fun load(adUnitId: String, onFill: () -> Unit, onFail: (LoadAdError) -> Unit) {
        main.postDelayed({
            if (AD_UNIT_ID.matches(adUnitId)) onFill()
            else onFail(LoadAdError(INVALID_REQUEST, "Invalid ad unit id: '$adUnitId'", "no fill for '$adUnitId'"))
        }, LOAD_DELAY_MS)
    }

    internal fun <T> load(adUnitId: String, callback: AdLoadCallback<T>, make: () -> T) =
        load(adUnitId, { callback.onAdLoaded(make()) }, { callback.onAdFailedToLoad(it) })

    /** What one impression of this ad unit earns: 100..1123 micros USD, fixed per unit. */
    @JvmStatic
    fun paidValue(adUnitId: String) =
        AdValue(100L + (adUnitId.hashCode() and 0x3FF), "USD", AdValue.PrecisionType.ESTIMATED)
}

/** Shows one full-screen ad once; [events] is read at each event, so it may be set after show. */
internal class FullScreenPresenter(
    private val adUnitId: String,
    private val events: () -> FullScreenContentEventCallback?
) {
    private var shown = false

    fun show(activity: Activity, onShown: () -> Unit = {}) {
        if (shown || activity.isFinishing || activity.isDestroyed) {
            val error = if (shown) {
                FullScreenContentError(FullScreenContentError.ErrorCode.AD_REUSED, "The ad has already been shown")
            } else {
                FullScreenContentError(FullScreenContentError.ErrorCode.ACTIVITY_UNAVAILABLE, "The activity is finishing")
            }
            StandIn.main.post { events()?.onAdFailedToShowFullScreenContent(error) }
            return
        }
        shown = true
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val close = Button(activity).apply {
            id = android.R.id.closeButton
            text = "Close"
            setOnClickListener { dialog.dismiss() }
        }
        val creative = TextView(activity).apply {
            id = android.R.id.text1
            text = "Ad\n$adUnitId"
            gravity = Gravity.CENTER
            setOnClickListener { events()?.onAdClicked() }
        }
        dialog.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(close, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(creative, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        dialog.setOnDismissListener { events()?.onAdDismissedFullScreenContent() }
        dialog.show()
        StandIn.main.post {
            events()?.onAdShowedFullScreenContent()
            events()?.onAdImpression()
            events()?.onAdPaid(StandIn.paidValue(adUnitId))
            onShown()
        }
    }
}
