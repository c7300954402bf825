/*
 * Wraps the shimmer_for_overall layout, whose root is a ShimmerFrameLayout, and exposes its single
 * required child, a MaterialTextView. Both inflate overloads end in bind, which either returns the
 * holder or throws an exception naming the missing ad_notification id.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textview.MaterialTextView;
import com.quametor.sdk.R;

public final class ShimmerForOverallBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final MaterialTextView adNotification;

  private ShimmerForOverallBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull MaterialTextView adNotification) {
    this.rootView = rootView;
    this.adNotification = adNotification;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerForOverallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerForOverallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Root is inflated without attaching and added afterwards, so the returned view is the layout
    // root and not parent. With attachToParent set, a null parent would fail at addView.
    View root = inflater.inflate(R.layout.shimmer_for_overall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerForOverallBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup skip the constructor and fall through to the
    // exception while id still holds the id that failed.
    missingId: {
      id = R.id.ad_notification;
      MaterialTextView adNotification = ViewBindings.findChildViewById(rootView, id);
      if (adNotification == null) {
        break missingId;
      }

      // Here the root itself must be a ShimmerFrameLayout; a layout with any other root class
      // throws ClassCastException on this cast.
      return new ShimmerForOverallBinding((ShimmerFrameLayout) rootView, adNotification);
    }
    // getResourceName turns the int id into a readable name of the form
    // package:id/ad_notification, which makes the exception message point at the XML id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
