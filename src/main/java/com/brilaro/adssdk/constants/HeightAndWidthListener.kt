package com.brilaro.adssdk.constants

import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

/**
 * A custom [ViewTreeObserver.OnGlobalLayoutListener] that is used to get the height and width of
 * a view on layout, and removes itself once the view has a non-zero height.
 *
 * @property [viewHeight] The [Ref.IntRef] that holds the height of the view
 * @property [view] The view that this listener is attached to
 * @property [viewWidth] The [Ref.IntRef] that holds the width of the view
 */
class HeightAndWidthListener(
    private val viewHeight: Ref.IntRef,
    private val view: ViewGroup,
    private val viewWidth: Ref.IntRef
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Called on each global layout pass. Stores the current height and width of the view and
     * removes this listener once the height is non-zero.
     */
    override fun onGlobalLayout() {
        // Both sizes are written on every pass, so the refs may hold zero until the view is laid
        // out.
        viewHeight.element = view.height
        viewWidth.element = view.width
        // Only height decides removal; a view with height but zero width stops updating width.
        if (viewHeight.element != 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
