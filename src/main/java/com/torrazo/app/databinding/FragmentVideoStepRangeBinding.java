/*
 * Binds the eight views of the range-selection layout: two lists, a loading panel with its
 * progress text, a hint, a count, and previous and next buttons. Callers get an instance from
 * inflate, which inflates the layout and delegates to bind, or from bind on a tree they already
 * have. bind resolves each view by ID below the given root and throws as soon as one is missing.
 * Otherwise it hands all eight views to the private constructor, and no field changes after that.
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

public final class FragmentVideoStepRangeBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root it is given; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView frameList;

  @NonNull
  public final LinearLayout framesLoading;

  @NonNull
  public final TextView framesProgressText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final MaterialButton nextBtn;

  @NonNull
  public final MaterialButton prevBtn;

  @NonNull
  public final TextView rangeCount;

  @NonNull
  public final RecyclerView rangeList;

  private FragmentVideoStepRangeBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView frameList, @NonNull LinearLayout framesLoading,
      @NonNull TextView framesProgressText, @NonNull TextView hintText,
      @NonNull MaterialButton nextBtn, @NonNull MaterialButton prevBtn,
      @NonNull TextView rangeCount, @NonNull RecyclerView rangeList) {
    this.rootView = rootView;
    this.frameList = frameList;
    this.framesLoading = framesLoading;
    this.framesProgressText = framesProgressText;
    this.hintText = hintText;
    this.nextBtn = nextBtn;
    this.prevBtn = prevBtn;
    this.rangeCount = rangeCount;
    this.rangeList = rangeList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoStepRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoStepRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, possibly null, is passed only for layout parameters. The third argument stays
    // false so that attachment is decided by attachToParent below.
    View root = inflater.inflate(R.layout.fragment_video_step_range, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoStepRangeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups proceed from frame_list to range_list, and the first null leaves the block with id
    // unchanged. When hint_text and range_list are both absent, the error names hint_text.
    missingId: {
      id = R.id.frame_list;
      RecyclerView frameList = ViewBindings.findChildViewById(rootView, id);
      if (frameList == null) {
        break missingId;
      }

      id = R.id.frames_loading;
      LinearLayout framesLoading = ViewBindings.findChildViewById(rootView, id);
      if (framesLoading == null) {
        break missingId;
      }

      id = R.id.frames_progress_text;
      TextView framesProgressText = ViewBindings.findChildViewById(rootView, id);
      if (framesProgressText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // next_btn and prev_btn are IDs that other layouts here also use. Lookups are confined to
      // the children of rootView, so only this layout's buttons are found.
      id = R.id.next_btn;
      MaterialButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.prev_btn;
      MaterialButton prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      id = R.id.range_count;
      TextView rangeCount = ViewBindings.findChildViewById(rootView, id);
      if (rangeCount == null) {
        break missingId;
      }

      id = R.id.range_list;
      RecyclerView rangeList = ViewBindings.findChildViewById(rootView, id);
      if (rangeList == null) {
        break missingId;
      }

      return new FragmentVideoStepRangeBinding((LinearLayout) rootView, frameList, framesLoading,
          framesProgressText, hintText, nextBtn, prevBtn, rangeCount, rangeList);
    }
    // Reached only through a break, with id naming the missing view; the thrown
    // NullPointerException carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
