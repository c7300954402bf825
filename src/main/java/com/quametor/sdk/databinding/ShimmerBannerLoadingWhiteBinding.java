/*
 * Wraps the shimmer_banner_loading_white layout and holds typed references to its root
 * ConstraintLayout and three required children. Both inflate overloads end in bind, which looks up
 * ad_body, ads and shimmerLayout in that order. It builds the holder only when all three are
 * found, and otherwise throws an exception naming the first missing id.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quametor.sdk.R;

public final class ShimmerBannerLoadingWhiteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShimmerFrameLayout adBody;

  @NonNull
  public final TextView ads;

  @NonNull
  public final ConstraintLayout shimmerLayout;

  /**
   * Private, so every instance comes from bind, which has already checked that each child is
   * non-null.
   */
  private ShimmerBannerLoadingWhiteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerFrameLayout adBody, @NonNull TextView ads,
      @NonNull ConstraintLayout shimmerLayout) {
    this.rootView = rootView;
    this.adBody = adBody;
    this.ads = ads;
    this.shimmerLayout = shimmerLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerBannerLoadingWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerBannerLoadingWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching below keeps root as the layout's own top view, because
    // passing true would make inflate return parent instead. A non-null parent still lets the
    // inflater build layout params for root. When attachToParent is true, parent must not be null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.shimmer_banner_loading_white, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerBannerLoadingWhiteBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so the code after the block can name whichever
    // lookup failed. For example, if ads is absent, id is still R.id.ads when the break happens.
    int id;
    missingId: {
      id = R.id.ad_body;
      ShimmerFrameLayout adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ads;
      TextView ads = ViewBindings.findChildViewById(rootView, id);
      if (ads == null) {
        break missingId;
      }

      id = R.id.shimmerLayout;
      ConstraintLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with ClassCastException.
      return new ShimmerBannerLoadingWhiteBinding((ConstraintLayout) rootView, adBody, ads,
          shimmerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
