/*
 * Holds typed references to the views of the annotation screen layout so callers reach them
 * without repeated lookups. A caller gets an instance either from inflate, which builds the layout
 * from its resource and hands the new tree to bind, or by calling bind on a tree it already has.
 * bind resolves nineteen required child views by id in a fixed order, and only then runs the
 * private constructor. Every public field is therefore filled exactly once. If any view is absent,
 * bind throws an exception naming the first missing id and returns no partial object.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;
import com.torrazo.app.ui.annotation.AnnotationOverlayView;

/**
 * Instances come only from bind, since the constructor is private, and each field points into the
 * tree returned by getRoot.
 */
public final class FragmentAnnotationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnModel;

  @NonNull
  public final MaterialButton btnPickFromPlaceholder;

  @NonNull
  public final MaterialButton btnPickImage;

  @NonNull
  public final MaterialButton btnReannotate;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final LinearLayout loadingOverlay;

  /**
   * Typed as the app's own AnnotationOverlayView. If the view carrying overlay_view is of another
   * class, the assignment in bind throws ClassCastException instead of yielding null.
   */
  @NonNull
  public final AnnotationOverlayView overlayView;

  @NonNull
  public final FrameLayout placeholderPicker;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvExclusionCount;

  @NonNull
  public final TextView tvExclusionHint;

  @NonNull
  public final TextView tvImageInfo;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvSelectedCount;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only by bind after every lookup has succeeded, so no argument is null here. It stores
   * them as given without further checks.
   */
  private FragmentAnnotationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnModel, @NonNull MaterialButton btnPickFromPlaceholder,
      @NonNull MaterialButton btnPickImage, @NonNull MaterialButton btnReannotate,
      @NonNull MaterialButton btnSave, @NonNull FrameLayout imageContainer,
      @NonNull ImageView ivImage, @NonNull LinearLayout loadingOverlay,
      @NonNull AnnotationOverlayView overlayView, @NonNull FrameLayout placeholderPicker,
      @NonNull LinearLayout topBar, @NonNull TextView tvExclusionCount,
      @NonNull TextView tvExclusionHint, @NonNull TextView tvImageInfo, @NonNull TextView tvLoading,
      @NonNull TextView tvSelectedCount, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnModel = btnModel;
    this.btnPickFromPlaceholder = btnPickFromPlaceholder;
    this.btnPickImage = btnPickImage;
    this.btnReannotate = btnReannotate;
    this.btnSave = btnSave;
    this.imageContainer = imageContainer;
    this.ivImage = ivImage;
    this.loadingOverlay = loadingOverlay;
    this.overlayView = overlayView;
    this.placeholderPicker = placeholderPicker;
    this.topBar = topBar;
    this.tvExclusionCount = tvExclusionCount;
    this.tvExclusionHint = tvExclusionHint;
    this.tvImageInfo = tvImageInfo;
    this.tvLoading = tvLoading;
    this.tvSelectedCount = tvSelectedCount;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentAnnotationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and parent only supplies layout parameters for the
   * root. Attaching is done afterwards by addView when requested, so attachToParent true with a
   * null parent throws NullPointerException there.
   */
  @NonNull
  public static FragmentAnnotationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_annotation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same checks as binding an existing tree, so a layout lacking any view fails here
    // too.
    return bind(root);
  }

  @NonNull
  public static FragmentAnnotationBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one that is missing.
    int id;
    // Each successful lookup falls through toward the return, and any break skips it and reaches
    // the throw with id still set to the failed lookup. If both btn_back and btn_save are absent,
    // id holds btn_back's value when the break happens, so the message names btn_back.
    missingId: {
      id = R.id.bottom_bar;
      // The generic result of findChildViewById is cast to the declared type at this assignment.
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btn_back;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_model;
      MaterialButton btnModel = ViewBindings.findChildViewById(rootView, id);
      if (btnModel == null) {
        break missingId;
      }

      id = R.id.btn_pick_from_placeholder;
      MaterialButton btnPickFromPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (btnPickFromPlaceholder == null) {
        break missingId;
      }

      id = R.id.btn_pick_image;
      MaterialButton btnPickImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickImage == null) {
        break missingId;
      }

      id = R.id.btn_reannotate;
      MaterialButton btnReannotate = ViewBindings.findChildViewById(rootView, id);
      if (btnReannotate == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.image_container;
      FrameLayout imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      AnnotationOverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.placeholder_picker;
      FrameLayout placeholderPicker = ViewBindings.findChildViewById(rootView, id);
      if (placeholderPicker == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tv_exclusion_count;
      TextView tvExclusionCount = ViewBindings.findChildViewById(rootView, id);
      if (tvExclusionCount == null) {
        break missingId;
      }

      id = R.id.tv_exclusion_hint;
      TextView tvExclusionHint = ViewBindings.findChildViewById(rootView, id);
      if (tvExclusionHint == null) {
        break missingId;
      }

      id = R.id.tv_image_info;
      TextView tvImageInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvImageInfo == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tv_selected_count;
      TextView tvSelectedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedCount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Even with all nineteen children found, a root that is not a ConstraintLayout makes this
      // cast throw ClassCastException.
      return new FragmentAnnotationBinding((ConstraintLayout) rootView, bottomBar, btnBack,
          btnModel, btnPickFromPlaceholder, btnPickImage, btnReannotate, btnSave, imageContainer,
          ivImage, loadingOverlay, overlayView, placeholderPicker, topBar, tvExclusionCount,
          tvExclusionHint, tvImageInfo, tvLoading, tvSelectedCount, tvTitle);
    }
    // The numeric id is turned into its resource name, e.g. "com.torrazo.app:id/btn_save", so
    // the error says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked and nothing here catches it, so it reaches whoever called inflate
    // or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
