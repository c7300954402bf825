/*
 * Wraps the shimmer_native_smart_media layout with its ConstraintLayout root and five required
 * ShimmerFrameLayout children. Four of the ids carry a _shimmer suffix, while ads does not. Both
 * inflate overloads end in bind, which checks ad_app_icon_shimmer, ad_body_shimmer,
 * ad_call_to_action_shimmer, ad_headline_shimmer and ads in that order. It returns a holder only
 * when all five are found, and otherwise throws an exception naming the first one that is missing.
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

public final class ShimmerNativeSmartMediaBinding implements ViewBinding {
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
   * Unlike the other four children, this id has no _shimmer suffix, so the layout must use plain
   * ads.
   */
  @NonNull
  public final ShimmerFrameLayout ads;

  /**
   * Private, so a holder exists only after bind has found all five children.
   */
  private ShimmerNativeSmartMediaBinding(@NonNull ConstraintLayout rootView,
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
  public static ShimmerNativeSmartMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerNativeSmartMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that root is this layout's top view, then adds it to parent only when
    // asked. A null parent with attachToParent set fails at addView.
    View root = inflater.inflate(R.layout.shimmer_native_smart_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerNativeSmartMediaBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends any failed lookup past the constructor to the exception, with id
    // still naming the child that was not found. For example, a missing ads leaves id as R.id.ads.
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

      // The cast requires a ConstraintLayout root; a layout with any other root class fails here
      // with ClassCastException.
      return new ShimmerNativeSmartMediaBinding((ConstraintLayout) rootView, adAppIconShimmer,
          adBodyShimmer, adCallToActionShimmer, adHeadlineShimmer, ads);
    }
    // The id is converted to its resource name so the exception message shows the XML id rather
    // than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
