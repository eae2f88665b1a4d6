/*
 * Collects the ten views of the extraction-settings layout: an auto-extract switch with its
 * description, three sliders, three value text views, and previous and next buttons. inflate turns
 * the layout resource into a view tree and passes the root to bind. bind looks every view up by ID
 * in a fixed order and either throws on the first gap or builds the instance through the private
 * constructor. Because the fields are public and final, callers read and configure the widgets
 * directly but cannot replace them.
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
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.torrazo.app.R;

public final class FragmentVideoStepSettingsBinding implements ViewBinding {
  /**
   * getRoot exposes this view, which is the argument given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView autoExtractDesc;

  @NonNull
  public final MaterialSwitch autoExtractSwitch;

  @NonNull
  public final Slider coarseIntervalSlider;

  @NonNull
  public final TextView coarseIntervalValue;

  @NonNull
  public final Slider confSlider;

  @NonNull
  public final TextView confValue;

  @NonNull
  public final Slider fineIntervalSlider;

  @NonNull
  public final TextView fineIntervalValue;

  @NonNull
  public final MaterialButton nextBtn;

  @NonNull
  public final MaterialButton prevBtn;

  private FragmentVideoStepSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView autoExtractDesc, @NonNull MaterialSwitch autoExtractSwitch,
      @NonNull Slider coarseIntervalSlider, @NonNull TextView coarseIntervalValue,
      @NonNull Slider confSlider, @NonNull TextView confValue, @NonNull Slider fineIntervalSlider,
      @NonNull TextView fineIntervalValue, @NonNull MaterialButton nextBtn,
      @NonNull MaterialButton prevBtn) {
    this.rootView = rootView;
    this.autoExtractDesc = autoExtractDesc;
    this.autoExtractSwitch = autoExtractSwitch;
    this.coarseIntervalSlider = coarseIntervalSlider;
    this.coarseIntervalValue = coarseIntervalValue;
    this.confSlider = confSlider;
    this.confValue = confValue;
    this.fineIntervalSlider = fineIntervalSlider;
    this.fineIntervalValue = fineIntervalValue;
    this.nextBtn = nextBtn;
    this.prevBtn = prevBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoStepSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoStepSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and the parent only shapes layout parameters. Attachment
    // follows at addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_video_step_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoStepSettingsBinding bind(@NonNull View rootView) {
    int id;
    // All ten lookups share one exit: a null result breaks here with id still holding that
    // lookup's ID. If conf_value and prev_btn are both missing, the message reports conf_value,
    // the one checked first.
    missingId: {
      id = R.id.auto_extract_desc;
      TextView autoExtractDesc = ViewBindings.findChildViewById(rootView, id);
      if (autoExtractDesc == null) {
        break missingId;
      }

      id = R.id.auto_extract_switch;
      MaterialSwitch autoExtractSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoExtractSwitch == null) {
        break missingId;
      }

      id = R.id.coarse_interval_slider;
      // findChildViewById returns an unchecked generic type, so a view of another class under this
      // ID surfaces as ClassCastException at this assignment rather than as a null.
      Slider coarseIntervalSlider = ViewBindings.findChildViewById(rootView, id);
      if (coarseIntervalSlider == null) {
        break missingId;
      }

      id = R.id.coarse_interval_value;
      TextView coarseIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (coarseIntervalValue == null) {
        break missingId;
      }

      id = R.id.conf_slider;
      Slider confSlider = ViewBindings.findChildViewById(rootView, id);
      if (confSlider == null) {
        break missingId;
      }

      id = R.id.conf_value;
      TextView confValue = ViewBindings.findChildViewById(rootView, id);
      if (confValue == null) {
        break missingId;
      }

      id = R.id.fine_interval_slider;
      Slider fineIntervalSlider = ViewBindings.findChildViewById(rootView, id);
      if (fineIntervalSlider == null) {
        break missingId;
      }

      id = R.id.fine_interval_value;
      TextView fineIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (fineIntervalValue == null) {
        break missingId;
      }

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

      return new FragmentVideoStepSettingsBinding((LinearLayout) rootView, autoExtractDesc,
          autoExtractSwitch, coarseIntervalSlider, coarseIntervalValue, confSlider, confValue,
          fineIntervalSlider, fineIntervalValue, nextBtn, prevBtn);
    }
    // Only the break path gets here. Callers of bind receive this NullPointerException, naming the
    // resource, for a layout lacking any required view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
