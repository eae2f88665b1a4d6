/*
 * Binds the item_teacher_photo layout's action group and four text views (info, status, thumb,
 * time) to typed final fields, so callers can reach them without repeated lookups. Both inflate
 * overloads build the view tree and pass its root to bind. bind looks up each required child by ID
 * and throws a NullPointerException naming the first one it cannot find.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrazo.app.R;

public final class ItemTeacherPhotoBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the view it receives to LinearLayout, so a root of another type
   * fails with a ClassCastException only after all five children were found.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionGroup;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvThumb;

  @NonNull
  public final TextView tvTime;

  private ItemTeacherPhotoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionGroup, @NonNull TextView tvInfo, @NonNull TextView tvStatus,
      @NonNull TextView tvThumb, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.actionGroup = actionGroup;
    this.tvInfo = tvInfo;
    this.tvStatus = tvStatus;
    this.tvThumb = tvThumb;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeacherPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout_ attributes get no container to resolve
    // against and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeacherPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout params from the parent
    // while leaving attachment to the next step. parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_teacher_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeacherPhotoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error.
    int id;
    missingId: {
      id = R.id.action_group;
      LinearLayout actionGroup = ViewBindings.findChildViewById(rootView, id);
      if (actionGroup == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_thumb;
      TextView tvThumb = ViewBindings.findChildViewById(rootView, id);
      if (tvThumb == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ItemTeacherPhotoBinding((LinearLayout) rootView, actionGroup, tvInfo, tvStatus,
          tvThumb, tvTime);
    }
    // The lookup order decides which ID is reported. With tv_info and tv_time both absent, id
    // still holds tv_info's ID, so the message names tv_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
