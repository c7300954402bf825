// Stand-in for the mobile ads SDK (native format): a loaded native ad. Its assets come from its
// request's ad unit id ca-app-pub-<publisher>/<unit>: headline "Ad unit <unit>", body naming the
// publisher and unit, call to action "Visit <last 4 of unit>", advertiser "Publisher <last 4 of
// publisher>", star rating 3.0..5.0 and icon / main image colours, all computed from the digits.
// Impression, paid and click are fired through the NativeAdView it is registered with.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.google.android.libraries.ads.mobile.sdk.common.StandIn;

public final class NativeAd {
    public enum NativeAdType { NATIVE }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String adUnitId;
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final Double starRating;
    private final Image icon;
    private final MediaContent mediaContent;
    private NativeAdEventCallback adEventCallback;
    private boolean impressionRecorded;
    private boolean destroyed;

    NativeAd(NativeAdRequest request) {
        adUnitId = request.getAdUnitId();
        int slash = adUnitId.indexOf('/');
        String publisher = adUnitId.substring("ca-app-pub-".length(), slash);
        String unit = adUnitId.substring(slash + 1);
        long unitNumber = Long.parseLong(unit);
        headline = "Ad unit " + unit;
        body = "Served to publisher " + publisher + " for unit " + unit;
        callToAction = "Visit " + unit.substring(unit.length() - 4);
        advertiser = "Publisher " + publisher.substring(publisher.length() - 4);
        starRating = 3.0 + (unitNumber % 21) / 10.0;
        int rgb = (int) (unitNumber % 0xFFFFFF);
        icon = new Image(new ColorDrawable(Color.rgb((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF)));
        mediaContent = new MediaContent(new ColorDrawable(Color.rgb(rgb & 0xFF, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF)));
    }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public String getAdvertiser() { return advertiser; }
    public Double getStarRating() { return starRating; }
    public Image getIcon() { return icon; }
    public MediaContent getMediaContent() { return mediaContent; }
    public NativeAdEventCallback getAdEventCallback() { return adEventCallback; }

    public void setAdEventCallback(NativeAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    /** After this the ad reports no more events. */
    public void destroy() {
        destroyed = true;
        adEventCallback = null;
    }

    /** Once per ad, posted to the main looper: impression, then paid. */
    void recordImpression() {
        if (impressionRecorded || destroyed) return;
        impressionRecorded = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdEventCallback callback = adEventCallback;
            if (callback == null) return;
            callback.onAdImpression();
            callback.onAdPaid(StandIn.paidValue(adUnitId));
        });
    }

    void recordClick() {
        NativeAdEventCallback callback = adEventCallback;
        if (callback != null) callback.onAdClicked();
    }
}
