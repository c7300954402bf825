/*
 * Wraps the shimmer_native_ad_media layout and holds references to its ConstraintLayout root and
 * seven required children: six ShimmerFrameLayout blocks and a plain View named separator. Both
 * inflate overloads end in bind, which checks ad_app_icon, ad_body, ad_call_to_action,
 * ad_headline, ad_media, ads and separator in that order. It stops at the first one that is
 * missing and throws with that id's name. A caller therefore either gets a holder whose fields are
 * all non-null, or gets no holder at all.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quametor.sdk.R;

public final class ShimmerNativeAdMediaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShimmerFrameLayout adAppIcon;

  @NonNull
  public final ShimmerFrameLayout adBody;

  @NonNull
  public final ShimmerFrameLayout adCallToAction;

  @NonNull
  public final ShimmerFrameLayout adHeadline;

  @NonNull
  public final ShimmerFrameLayout adMedia;

  @NonNull
  public final ShimmerFrameLayout ads;

  /**
   * Typed only as View, so any view class carrying the separator id is accepted.
   */
  @NonNull
  public final View separator;

  /**
   * Private, so every instance comes from bind after all seven lookups have succeeded.
   */
  private ShimmerNativeAdMediaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerFrameLayout adAppIcon, @NonNull ShimmerFrameLayout adBody,
      @NonNull ShimmerFrameLayout adCallToAction, @NonNull ShimmerFrameLayout adHeadline,
      @NonNull ShimmerFrameLayout adMedia, @NonNull ShimmerFrameLayout ads,
      @NonNull View separator) {
    this.rootView = rootView;
    this.adAppIcon = adAppIcon;
    this.adBody = adBody;
    this.adCallToAction = adCallToAction;
    this.adHeadline = adHeadline;
    this.adMedia = adMedia;
    this.ads = ads;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerNativeAdMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerNativeAdMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root is the layout's own top view, then attaches it by
    // hand if asked. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_native_ad_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerNativeAdMediaBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id set to the id that failed. For example, if both
    // ad_media and separator are absent, the checks stop at ad_media, and only that id is
    // reported.
    missingId: {
      id = R.id.ad_app_icon;
      ShimmerFrameLayout adAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (adAppIcon == null) {
        break missingId;
      }

      id = R.id.ad_body;
      ShimmerFrameLayout adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action;
      ShimmerFrameLayout adCallToAction = ViewBindings.findChildViewById(rootView, id);
      if (adCallToAction == null) {
        break missingId;
      }

      id = R.id.ad_headline;
      ShimmerFrameLayout adHeadline = ViewBindings.findChildViewById(rootView, id);
      if (adHeadline == null) {
        break missingId;
      }

      id = R.id.ad_media;
      ShimmerFrameLayout adMedia = ViewBindings.findChildViewById(rootView, id);
      if (adMedia == null) {
        break missingId;
      }

      id = R.id.ads;
      ShimmerFrameLayout ads = ViewBindings.findChildViewById(rootView, id);
      if (ads == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Succeeds only if the inflated root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ShimmerNativeAdMediaBinding((ConstraintLayout) rootView, adAppIcon, adBody,
          adCallToAction, adHeadline, adMedia, ads, separator);
    }
    // Turns the failing int id into its resource name, so the exception message names the XML id
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
