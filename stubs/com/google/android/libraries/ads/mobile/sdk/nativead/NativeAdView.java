// Stand-in for the mobile ads SDK (native format): the container a native ad is registered with.
// registerNativeAd(ad, mediaView) makes the asset views set so far (and the media view) report
// clicks: a click on any of them fires the ad's onAdClicked. Impression and paid fire (posted to
// the main looper, once per ad) when this view is attached to a window with an ad registered.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View advertiserView;
    private View starRatingView;
    private View iconView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(View view) { headlineView = view; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View view) { bodyView = view; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public View getAdvertiserView() { return advertiserView; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public View getStarRatingView() { return starRatingView; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public View getIconView() { return iconView; }
    public void setIconView(View view) { iconView = view; }

    public void registerNativeAd(NativeAd ad, MediaView mediaView) {
        nativeAd = ad;
        View.OnClickListener click = v -> {
            if (nativeAd != null) nativeAd.recordClick();
        };
        for (View view : new View[] {headlineView, bodyView, callToActionView, advertiserView, starRatingView, iconView, mediaView}) {
            if (view != null) view.setOnClickListener(click);
        }
        if (isAttachedToWindow()) ad.recordImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.recordImpression();
    }
}
