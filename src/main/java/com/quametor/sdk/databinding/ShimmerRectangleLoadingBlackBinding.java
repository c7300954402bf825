/*
 * Wraps the shimmer_rectangle_loading_black layout and holds its ConstraintLayout root plus three
 * required children: a ShimmerFrameLayout, a TextView and an inner ConstraintLayout. Both inflate
 * overloads end in bind, which looks up ad_body, ads and shimmerLayout in that order. It returns
 * the holder only if all three exist, and otherwise throws an exception naming the first id it
 * could not find.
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

public final class ShimmerRectangleLoadingBlackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShimmerFrameLayout adBody;

  @NonNull
  public final TextView ads;

  /**
   * A child found by the shimmerLayout id, separate from rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout shimmerLayout;

  /**
   * Private, so instances come only from bind once every child is confirmed present.
   */
  private ShimmerRectangleLoadingBlackBinding(@NonNull ConstraintLayout rootView,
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
  public static ShimmerRectangleLoadingBlackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerRectangleLoadingBlackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes root the layout's top view rather than parent. The manual addView
    // then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_rectangle_loading_black, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerRectangleLoadingBlackBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it set to the child that was missing.
    // For example, a missing shimmerLayout is reported as shimmerLayout.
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

      // The layout root must be a ConstraintLayout; any other root class throws ClassCastException
      // on this cast.
      return new ShimmerRectangleLoadingBlackBinding((ConstraintLayout) rootView, adBody, ads,
          shimmerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
