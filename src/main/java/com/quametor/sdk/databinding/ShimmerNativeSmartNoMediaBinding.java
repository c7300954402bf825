/*
 * Wraps the shimmer_native_smart_no_media layout with its ConstraintLayout root and five required
 * ShimmerFrameLayout children. It binds the same ids as ShimmerNativeSmartMediaBinding, so the two
 * classes differ only in which layout they inflate. Both inflate overloads end in bind, which
 * checks ad_app_icon_shimmer, ad_body_shimmer, ad_call_to_action_shimmer, ad_headline_shimmer and
 * ads in that order. It either returns a holder with every field set or throws an exception naming
 * the first missing id.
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

public final class ShimmerNativeSmartNoMediaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShimmerFrameLayout adAppIconShimmer;

  @NonNull
  public final ShimmerFrameLayout adBodyShimmer;

  @NonNull
  public final ShimmerFrameLayout adCallToActionShimmer;

  @NonNull
  public final ShimmerFrameLayout adHeadlineShimmer;

  /**
   * This id lacks the _shimmer suffix that the other four children use.
   */
  @NonNull
  public final ShimmerFrameLayout ads;

  /**
   * Private, so only bind creates instances, and only after every child lookup has succeeded.
   */
  private ShimmerNativeSmartNoMediaBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerFrameLayout adAppIconShimmer, @NonNull ShimmerFrameLayout adBodyShimmer,
      @NonNull ShimmerFrameLayout adCallToActionShimmer,
      @NonNull ShimmerFrameLayout adHeadlineShimmer, @NonNull ShimmerFrameLayout ads) {
    this.rootView = rootView;
    this.adAppIconShimmer = adAppIconShimmer;
    this.adBodyShimmer = adBodyShimmer;
    this.adCallToActionShimmer = adCallToActionShimmer;
    this.adHeadlineShimmer = adHeadlineShimmer;
    this.ads = ads;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerNativeSmartNoMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerNativeSmartNoMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Root stays the layout's own top view because inflate is told not to attach. Attaching
    // happens by hand afterwards and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_native_smart_no_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerNativeSmartNoMediaBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order and stop at the first miss. For example, with both ad_body_shimmer
    // and ads absent, only ad_body_shimmer is reported, because id still holds it when the block
    // is left.
    missingId: {
      id = R.id.ad_app_icon_shimmer;
      ShimmerFrameLayout adAppIconShimmer = ViewBindings.findChildViewById(rootView, id);
      if (adAppIconShimmer == null) {
        break missingId;
      }

      id = R.id.ad_body_shimmer;
      ShimmerFrameLayout adBodyShimmer = ViewBindings.findChildViewById(rootView, id);
      if (adBodyShimmer == null) {
        break missingId;
      }

      id = R.id.ad_call_to_action_shimmer;
      ShimmerFrameLayout adCallToActionShimmer = ViewBindings.findChildViewById(rootView, id);
      if (adCallToActionShimmer == null) {
        break missingId;
      }

      id = R.id.ad_headline_shimmer;
      ShimmerFrameLayout adHeadlineShimmer = ViewBindings.findChildViewById(rootView, id);
      if (adHeadlineShimmer == null) {
        break missingId;
      }

      id = R.id.ads;
      ShimmerFrameLayout ads = ViewBindings.findChildViewById(rootView, id);
      if (ads == null) {
        break missingId;
      }

      // The inflated root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ShimmerNativeSmartNoMediaBinding((ConstraintLayout) rootView, adAppIconShimmer,
          adBodyShimmer, adCallToActionShimmer, adHeadlineShimmer, ads);
    }
    // Resolves the failing id to its resource name so the exception message names the XML id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
