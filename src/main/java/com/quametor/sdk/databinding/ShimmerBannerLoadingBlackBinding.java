/*
 * Binds shimmer_banner_loading_black: inflate inflates the layout and passes the root to bind,
 * which finds the ShimmerFrameLayout, the ads label and the inner shimmerLayout by id and wraps
 * them with the root. The first missing id aborts bind with a NullPointerException that carries
 * its resource name.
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

/**
 * Holds the views of shimmer_banner_loading_black, the dark twin of the white banner
 * placeholder. Every field is non-null once bind succeeds.
 */
public final class ShimmerBannerLoadingBlackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShimmerFrameLayout adBody;

  @NonNull
  public final TextView ads;

  @NonNull
  public final ConstraintLayout shimmerLayout;

  private ShimmerBannerLoadingBlackBinding(@NonNull ConstraintLayout rootView,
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
  public static ShimmerBannerLoadingBlackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerBannerLoadingBlackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; addView needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_banner_loading_black, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerBannerLoadingBlackBinding bind(@NonNull View rootView) {
    // The first lookup that finds nothing breaks out with its id, so the message names it.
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
      // shimmerLayout is a ConstraintLayout below the root, distinct from the root even though
      // both share the type.
      ConstraintLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws.
      return new ShimmerBannerLoadingBlackBinding((ConstraintLayout) rootView, adBody, ads,
          shimmerLayout);
    }
    // With ads and shimmerLayout both absent, only ads is reported, since it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
