// Stand-in for the mobile ads SDK: the AdChoices placement constant and its marker annotation.
package com.google.android.gms.ads.nativead

class NativeAdOptions private constructor() {
    @Retention(AnnotationRetention.SOURCE)
    annotation class AdChoicesPlacement

    companion object {
        const val ADCHOICES_TOP_RIGHT = 1
    }
}
