/*
 * Binds app_update_dialog_two, whose LinearLayout root holds an app icon, an update button and
 * three text views, one of them tvRemindLater. Both inflate overloads send the new tree to bind,
 * which collects the five children by id in a fixed order and builds the object only when all are
 * present. Missing children stop bind with an exception, so the fields never hold null.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quametor.sdk.R;

/**
 * Typed handles to the views of app_update_dialog_two, one of the in-app update dialog designs.
 */
public final class AppUpdateDialogTwoBinding implements ViewBinding {
  /**
   * bind casts the inflated root to LinearLayout, so the layout must use that class at the top.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final TextView tvBody;

  /**
   * Held as a TextView, so any click handling on it is set on a plain text view rather than a
   * Button.
   */
  @NonNull
  public final TextView tvRemindLater;

  @NonNull
  public final TextView tvTitle;

  private AppUpdateDialogTwoBinding(@NonNull LinearLayout rootView, @NonNull ImageView appIcon,
      @NonNull Button btnUpdate, @NonNull TextView tvBody, @NonNull TextView tvRemindLater,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.btnUpdate = btnUpdate;
    this.tvBody = tvBody;
    this.tvRemindLater = tvRemindLater;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppUpdateDialogTwoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppUpdateDialogTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root layout params that match it, and false keeps the returned
    // view the layout root for bind; attaching follows by hand.
    View root = inflater.inflate(R.layout.app_update_dialog_two, parent, false);
    // parent is only used here, so it may be null when attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppUpdateDialogTwoBinding bind(@NonNull View rootView) {
    // The first lookup that finds nothing breaks out with its id, so the message names it.
    int id;
    // The order of lookups sets which id is reported: if tvRemindLater and tvTitle are both
    // absent, the break comes at tvRemindLater and tvTitle is never checked.
    missingId: {
      id = R.id.appIcon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.tvBody;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tvRemindLater;
      TextView tvRemindLater = ViewBindings.findChildViewById(rootView, id);
      if (tvRemindLater == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new AppUpdateDialogTwoBinding((LinearLayout) rootView, appIcon, btnUpdate, tvBody,
          tvRemindLater, tvTitle);
    }
    // Converts the failing id into its package:id/entry name, so the message names the view rather
    // than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
