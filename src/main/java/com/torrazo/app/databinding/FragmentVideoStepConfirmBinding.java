/*
 * Gives the six views of the upload-confirmation layout to its fragment as public final fields, so
 * the sample grid, the count, the status text and the three buttons are found once rather than on
 * every use. An instance comes from inflate, which inflates the layout and delegates to bind, or
 * from bind called directly on an existing tree. bind checks every ID before calling the private
 * constructor, so an instance never holds a missing view.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class FragmentVideoStepConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton prevBtn;

  @NonNull
  public final TextView sampleCount;

  @NonNull
  public final RecyclerView sampleGrid;

  @NonNull
  public final MaterialButton selectAllBtn;

  @NonNull
  public final MaterialButton uploadBtn;

  @NonNull
  public final TextView uploadStatus;

  private FragmentVideoStepConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton prevBtn, @NonNull TextView sampleCount,
      @NonNull RecyclerView sampleGrid, @NonNull MaterialButton selectAllBtn,
      @NonNull MaterialButton uploadBtn, @NonNull TextView uploadStatus) {
    this.rootView = rootView;
    this.prevBtn = prevBtn;
    this.sampleCount = sampleCount;
    this.sampleGrid = sampleGrid;
    this.selectAllBtn = selectAllBtn;
    this.uploadBtn = uploadBtn;
    this.uploadStatus = uploadStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoStepConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without layout parameters from a container until
    // it is attached somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoStepConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_step_confirm, parent, false);
    // The inflater was told not to attach, so the view is added here. The flag must not be true
    // when parent is null, because addView would then be called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoStepConfirmBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and each miss jumps past the constructor call with id still
    // naming the view that failed. When several views are missing, the check order, not the layout
    // order, decides which ID is reported.
    missingId: {
      id = R.id.prev_btn;
      MaterialButton prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      id = R.id.sample_count;
      TextView sampleCount = ViewBindings.findChildViewById(rootView, id);
      if (sampleCount == null) {
        break missingId;
      }

      id = R.id.sample_grid;
      RecyclerView sampleGrid = ViewBindings.findChildViewById(rootView, id);
      if (sampleGrid == null) {
        break missingId;
      }

      id = R.id.select_all_btn;
      MaterialButton selectAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectAllBtn == null) {
        break missingId;
      }

      id = R.id.upload_btn;
      MaterialButton uploadBtn = ViewBindings.findChildViewById(rootView, id);
      if (uploadBtn == null) {
        break missingId;
      }

      id = R.id.upload_status;
      TextView uploadStatus = ViewBindings.findChildViewById(rootView, id);
      if (uploadStatus == null) {
        break missingId;
      }

      return new FragmentVideoStepConfirmBinding((LinearLayout) rootView, prevBtn, sampleCount,
          sampleGrid, selectAllBtn, uploadBtn, uploadStatus);
    }
    // getResourceName converts the numeric ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
