/*
 * Gives typed access to the views of the welcome_back_dialog_sdk layout: one image view and two
 * text views. Either inflate overload ends in bind, which resolves btnDismiss, tvCountDown and
 * tvWelcome in that order by id. It builds the binding only when all three are present, and
 * otherwise throws with the resource name of the first one missing. getRoot returns the same
 * ConstraintLayout that bind received.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quametor.sdk.R;

public final class WelcomeBackDialogSdkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnDismiss;

  @NonNull
  public final TextView tvCountDown;

  @NonNull
  public final TextView tvWelcome;

  private WelcomeBackDialogSdkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnDismiss, @NonNull TextView tvCountDown, @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.tvCountDown = tvCountDown;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeBackDialogSdkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout attributes have no parent to produce LayoutParams
    // from, and nothing is attached, so the caller decides where and how the root is placed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeBackDialogSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.welcome_back_dialog_sdk, parent, false);
    if (attachToParent) {
      // Adding the view here rather than through inflate keeps the binding's root as the inflated
      // view itself; a null parent combined with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeBackDialogSdkBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.btnDismiss;
      ImageView btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.tvCountDown;
      TextView tvCountDown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDown == null) {
        break missingId;
      }

      id = R.id.tvWelcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      return new WelcomeBackDialogSdkBinding((ConstraintLayout) rootView, btnDismiss, tvCountDown,
          tvWelcome);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // message, for example the tvCountDown entry when btnDismiss was found but tvCountDown was
    // not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
