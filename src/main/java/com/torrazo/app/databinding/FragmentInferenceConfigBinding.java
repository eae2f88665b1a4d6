/*
 * Binds the fragment_inference_config layout, whose root is a ScrollView rather than a
 * LinearLayout. It exposes eight views: three text views, two LinearLayouts, two RadioButtons and
 * a save button. inflate hands the tree to bind, which checks the ids in a fixed alphabetical
 * order and builds the holder only when all eight resolve. The holder keeps no selection state of
 * its own; which radio is checked lives only in the views.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class FragmentInferenceConfigBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView closeBtn;

  @NonNull
  public final TextView currentModeText;

  @NonNull
  public final LinearLayout heatmapOption;

  @NonNull
  public final RadioButton heatmapRadio;

  @NonNull
  public final MaterialButton saveBtn;

  @NonNull
  public final LinearLayout slidingOption;

  @NonNull
  public final RadioButton slidingRadio;

  @NonNull
  public final TextView titleText;

  private FragmentInferenceConfigBinding(@NonNull ScrollView rootView,
      @NonNull TextView closeBtn, @NonNull TextView currentModeText,
      @NonNull LinearLayout heatmapOption, @NonNull RadioButton heatmapRadio,
      @NonNull MaterialButton saveBtn, @NonNull LinearLayout slidingOption,
      @NonNull RadioButton slidingRadio, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.currentModeText = currentModeText;
    this.heatmapOption = heatmapOption;
    this.heatmapRadio = heatmapRadio;
    this.saveBtn = saveBtn;
    this.slidingOption = slidingOption;
    this.slidingRadio = slidingRadio;
    this.titleText = titleText;
  }

  /**
   * Returns the ScrollView type, so callers get the narrowed root without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInferenceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the caller places getRoot() itself, and the root's layout_
    // attributes are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInferenceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the layout params; attaching happens below and requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_inference_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInferenceConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.close_btn;
      TextView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.current_mode_text;
      TextView currentModeText = ViewBindings.findChildViewById(rootView, id);
      if (currentModeText == null) {
        break missingId;
      }

      id = R.id.heatmap_option;
      LinearLayout heatmapOption = ViewBindings.findChildViewById(rootView, id);
      if (heatmapOption == null) {
        break missingId;
      }

      id = R.id.heatmap_radio;
      // The option rows and the RadioButtons have separate ids, so the layout must provide both; a
      // missing heatmap_radio fails here even if heatmap_option exists.
      RadioButton heatmapRadio = ViewBindings.findChildViewById(rootView, id);
      if (heatmapRadio == null) {
        break missingId;
      }

      id = R.id.save_btn;
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.sliding_option;
      LinearLayout slidingOption = ViewBindings.findChildViewById(rootView, id);
      if (slidingOption == null) {
        break missingId;
      }

      id = R.id.sliding_radio;
      RadioButton slidingRadio = ViewBindings.findChildViewById(rootView, id);
      if (slidingRadio == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Needs the layout root to be a ScrollView; any other root type throws ClassCastException
      // after all eight lookups have already passed.
      return new FragmentInferenceConfigBinding((ScrollView) rootView, closeBtn, currentModeText,
          heatmapOption, heatmapRadio, saveBtn, slidingOption, slidingRadio, titleText);
    }
    // Example: with save_btn missing, the four earlier lookups succeed, id holds R.id.save_btn,
    // and the three later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
