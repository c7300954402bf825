/*
 * Gives typed access to the views of the expanded_notification_design_four layout. Both inflate
 * overloads inflate the layout and pass the root to bind. bind looks up six child ids in a fixed
 * order and builds the binding only when every one is found. The fields are final and set once, so
 * a binding always refers to one view tree.
 */
package com.quametor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quametor.sdk.R;

public final class ExpandedNotificationDesignFourBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView endGuideLine;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final TextView ivAdIcon;

  @NonNull
  public final ImageView ivNotificationImage;

  @NonNull
  public final TextView tvNotificationBody;

  @NonNull
  public final TextView tvNotificationTitle;

  /**
   * Private, so instances come only from bind after every view has been checked non-null.
   */
  private ExpandedNotificationDesignFourBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView endGuideLine, @NonNull RelativeLayout headerLayout,
      @NonNull TextView ivAdIcon, @NonNull ImageView ivNotificationImage,
      @NonNull TextView tvNotificationBody, @NonNull TextView tvNotificationTitle) {
    this.rootView = rootView;
    this.endGuideLine = endGuideLine;
    this.headerLayout = headerLayout;
    this.ivAdIcon = ivAdIcon;
    this.ivNotificationImage = ivNotificationImage;
    this.tvNotificationBody = tvNotificationBody;
    this.tvNotificationTitle = tvNotificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build the root's LayoutParams from, and the
   * root is left unattached.
   */
  @NonNull
  public static ExpandedNotificationDesignFourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandedNotificationDesignFourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build matching LayoutParams without
    // adding the view; attaching is done by the branch below.
    View root = inflater.inflate(R.layout.expanded_notification_design_four, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child under rootView in declaration order. The first null result stops
   * the search, so later ids are never looked up.
   */
  @NonNull
  public static ExpandedNotificationDesignFourBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.endGuideLine;
      ImageView endGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (endGuideLine == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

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

      // Reached only when all six lookups succeeded; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ExpandedNotificationDesignFourBinding((LinearLayout) rootView, endGuideLine,
          headerLayout, ivAdIcon, ivNotificationImage, tvNotificationBody, tvNotificationTitle);
    }
    // Reached only through a break. For example, if endGuideLine is found but headerLayout is not,
    // id is R.id.headerLayout and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
