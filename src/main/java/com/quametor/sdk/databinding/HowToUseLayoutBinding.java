/*
 * Binds how_to_use_layout, giving typed access to a Shimmer ShimmerFrameLayout and a FrameLayout
 * under a LinearLayout root. The inflate overloads pass the tree to bind, which finds both
 * children by id before the constructor runs. The binding either holds both views or is never
 * created.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quametor.sdk.R;

/**
 * Holds the banner container and the placeholder space of how_to_use_layout, used by the
 * usage samples.
 */
public final class HowToUseLayoutBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so any other root class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A ShimmerFrameLayout from the Shimmer library, so the caller can start or stop its shimmer
   * through this field.
   */
  @NonNull
  public final ShimmerFrameLayout adsSpace;

  @NonNull
  public final FrameLayout frameLayout;

  private HowToUseLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ShimmerFrameLayout adsSpace, @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.adsSpace = adsSpace;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HowToUseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HowToUseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; false makes the call return the layout root, which
    // is what bind must receive.
    View root = inflater.inflate(R.layout.how_to_use_layout, parent, false);
    // Needs a non-null parent when true; the one-argument overload never takes this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HowToUseLayoutBinding bind(@NonNull View rootView) {
    // The first lookup that finds nothing breaks out with its id, so the message names it.
    int id;
    // adsSpace is checked first, so if both views are absent only the adsSpace id reaches the
    // message.
    missingId: {
      id = R.id.adsSpace;
      ShimmerFrameLayout adsSpace = ViewBindings.findChildViewById(rootView, id);
      if (adsSpace == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      return new HowToUseLayoutBinding((LinearLayout) rootView, adsSpace, frameLayout);
    }
    // The id held at the break becomes its full package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
