/*
 * Binds loading_ads_dialog_sdk, exposing its single topText view under a ConstraintLayout root.
 * Both inflate overloads pass the tree to bind, which needs only that one child to be present
 * before it builds the object.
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

import com.quametor.sdk.R;

/**
 * Typed handle to the text of loading_ads_dialog_sdk, the SDK's own loading dialog layout.
 */
public final class LoadingAdsDialogSdkBinding implements ViewBinding {
  /**
   * Unlike most of these bindings the root is a ConstraintLayout, and bind casts to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView topText;

  private LoadingAdsDialogSdkBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView topText) {
    this.rootView = rootView;
    this.topText = topText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingAdsDialogSdkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingAdsDialogSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root, while parent still shapes its layout params.
    View root = inflater.inflate(R.layout.loading_ads_dialog_sdk, parent, false);
    // Only this branch uses parent, so true needs a non-null one.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingAdsDialogSdkBinding bind(@NonNull View rootView) {
    // The first lookup that finds nothing breaks out with its id, so the message names it.
    int id;
    // With only one lookup, a break here always means the topText id was not found below the root.
    missingId: {
      id = R.id.topText;
      TextView topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      return new LoadingAdsDialogSdkBinding((ConstraintLayout) rootView, topText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
