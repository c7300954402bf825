/*
 * Gives typed access to the views of the expanded_notification_design_one layout. Both inflate
 * overloads inflate the layout and hand the root to bind. bind checks five child ids in order and
 * constructs the binding only if none is missing. Every field is final and assigned once in the
 * private constructor.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quametor.sdk.R;

public final class ExpandedNotificationDesignOneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ivAdIcon;

  @NonNull
  public final ImageView ivNotificationImage;

  @NonNull
  public final ImageView placeHolder;

  @NonNull
  public final TextView tvNotificationBody;

  @NonNull
  public final TextView tvNotificationTitle;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private ExpandedNotificationDesignOneBinding(@NonNull LinearLayout rootView,
      @NonNull TextView ivAdIcon, @NonNull ImageView ivNotificationImage,
      @NonNull ImageView placeHolder, @NonNull TextView tvNotificationBody,
      @NonNull TextView tvNotificationTitle) {
    this.rootView = rootView;
    this.ivAdIcon = ivAdIcon;
    this.ivNotificationImage = ivNotificationImage;
    this.placeHolder = placeHolder;
    this.tvNotificationBody = tvNotificationBody;
    this.tvNotificationTitle = tvNotificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandedNotificationDesignOneBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandedNotificationDesignOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested: parent only supplies LayoutParams
    // here, and addView below does the attaching.
    View root = inflater.inflate(R.layout.expanded_notification_design_one, parent, false);
    // A true attachToParent with a null parent fails on the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandedNotificationDesignOneBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ivAdIcon;
      TextView ivAdIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAdIcon == null) {
        break missingId;
      }

      id = R.id.ivNotificationImage;
      ImageView ivNotificationImage = ViewBindings.findChildViewById(rootView, id);
      if (ivNotificationImage == null) {
        break missingId;
      }

      id = R.id.placeHolder;
      ImageView placeHolder = ViewBindings.findChildViewById(rootView, id);
      if (placeHolder == null) {
        break missingId;
      }

      id = R.id.tvNotificationBody;
      TextView tvNotificationBody = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationBody == null) {
        break missingId;
      }

      id = R.id.tvNotificationTitle;
      TextView tvNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationTitle == null) {
        break missingId;
      }

      // All five views were found; rootView must be a LinearLayout for this cast to succeed.
      return new ExpandedNotificationDesignOneBinding((LinearLayout) rootView, ivAdIcon,
          ivNotificationImage, placeHolder, tvNotificationBody, tvNotificationTitle);
    }
    // id still holds the lookup that failed. If placeHolder is absent, id is R.id.placeHolder and
    // its full resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
