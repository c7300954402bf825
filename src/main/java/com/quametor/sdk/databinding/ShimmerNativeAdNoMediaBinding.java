/*
 * Wraps the shimmer_native_ad_no_media layout, exposing its ConstraintLayout root and six required
 * children: five ShimmerFrameLayout blocks plus a separator View. The ids match
 * ShimmerNativeAdMediaBinding except that ad_media is left out. Both inflate overloads end in
 * bind, which checks ad_app_icon, ad_body, ad_call_to_action, ad_headline, ads and separator in
 * order. It either returns a fully populated holder or throws an exception naming the first id it
 * could not find.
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

public final class ShimmerNativeAdNoMediaBinding implements ViewBinding {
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
  public final ShimmerFrameLayout ads;

  /**
   * Declared as a plain View, so the separator lookup accepts any view class with that id.
   */
  @NonNull
  public final View separator;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null.
   */
  private ShimmerNativeAdNoMediaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerFrameLayout adAppIcon, @NonNull ShimmerFrameLayout adBody,
      @NonNull ShimmerFrameLayout adCallToAction, @NonNull ShimmerFrameLayout adHeadline,
      @NonNull ShimmerFrameLayout ads, @NonNull View separator) {
    this.rootView = rootView;
    this.adAppIcon = adAppIcon;
    this.adBody = adBody;
    this.adCallToAction = adCallToAction;
    this.adHeadline = adHeadline;
    this.ads = ads;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerNativeAdNoMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerNativeAdNoMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated layout's top view instead of parent. Attaching is
    // done by hand afterwards, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_native_ad_no_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerNativeAdNoMediaBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress. For example, if ad_headline is missing,
    // the break leaves id as R.id.ad_headline, and that is the name reported below.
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

      // Requires the layout root to be a ConstraintLayout; a different root class throws
      // ClassCastException here.
      return new ShimmerNativeAdNoMediaBinding((ConstraintLayout) rootView, adAppIcon, adBody,
          adCallToAction, adHeadline, ads, separator);
    }
    // The resource name gives a readable id in the exception in place of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
