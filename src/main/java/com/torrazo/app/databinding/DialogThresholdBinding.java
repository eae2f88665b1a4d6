/*
 * Binds the dialog_threshold layout, rooted in a LinearLayout, to three final fields: a button, a
 * Material Slider and a TextView. Each inflate overload builds the tree and calls bind, which
 * finds the three ids in order and builds the object only if all exist; otherwise it throws a
 * NullPointerException naming the first missing id.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.torrazo.app.R;

public final class DialogThresholdBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton resetBtn;

  @NonNull
  public final Slider thresholdSlider;

  @NonNull
  public final TextView thresholdValue;

  /**
   * Called only from bind after all three views passed their null checks.
   */
  private DialogThresholdBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton resetBtn,
      @NonNull Slider thresholdSlider, @NonNull TextView thresholdValue) {
    this.rootView = rootView;
    this.resetBtn = resetBtn;
    this.thresholdSlider = thresholdSlider;
    this.thresholdValue = thresholdValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogThresholdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogThresholdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the flag decides the addView below, and a true flag with a
    // null parent throws there.
    View root = inflater.inflate(R.layout.dialog_threshold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogThresholdBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.reset_btn;
      MaterialButton resetBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetBtn == null) {
        break missingId;
      }

      id = R.id.threshold_slider;
      // The view with this id must be a Material Slider, or the assignment from the lookup throws
      // ClassCastException.
      Slider thresholdSlider = ViewBindings.findChildViewById(rootView, id);
      if (thresholdSlider == null) {
        break missingId;
      }

      id = R.id.threshold_value;
      TextView thresholdValue = ViewBindings.findChildViewById(rootView, id);
      if (thresholdValue == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is handed a view that is not a
      // LinearLayout.
      return new DialogThresholdBinding((LinearLayout) rootView, resetBtn, thresholdSlider,
          thresholdValue);
    }
    // Runs only after a break, with id holding the failed lookup; if only threshold_value were
    // missing, the message would name it after the first two lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
