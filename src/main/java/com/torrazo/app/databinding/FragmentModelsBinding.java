/*
 * Binds the fragment_models layout under a ConstraintLayout root: a header and title, a ChipGroup
 * with three chips, a RecyclerView with a ProgressBar, an empty state made of a LinearLayout and a
 * text view, and three buttons. inflate builds the tree and bind resolves all thirteen ids in a
 * fixed order, throwing at the first missing one, so a holder always has every field set. Showing
 * or hiding these views is left to whoever holds the binding.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.torrazo.app.R;

public final class FragmentModelsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyText;

  /**
   * This layout uses the same empty_view id as the detection-history layout, but here it must be a
   * LinearLayout, with emptyText as a separate id.
   */
  @NonNull
  public final LinearLayout emptyView;

  /**
   * Each chip and sceneFilter are bound by their own ids, and nothing here checks that the chips
   * sit inside that group.
   */
  @NonNull
  public final Chip filterAll;

  @NonNull
  public final Chip filterKindergarten;

  @NonNull
  public final Chip filterPet;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final RecyclerView modelsList;

  @NonNull
  public final MaterialButton negativesBtn;

  @NonNull
  public final MaterialButton refreshBtn;

  @NonNull
  public final ChipGroup sceneFilter;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialButton trainCenterBtn;

  /**
   * Takes fourteen parameters in the same order as the fields; only bind calls it, and only with
   * non-null views.
   */
  private FragmentModelsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyText,
      @NonNull LinearLayout emptyView, @NonNull Chip filterAll,
      @NonNull Chip filterKindergarten, @NonNull Chip filterPet, @NonNull LinearLayout header,
      @NonNull ProgressBar loading, @NonNull RecyclerView modelsList,
      @NonNull MaterialButton negativesBtn, @NonNull MaterialButton refreshBtn,
      @NonNull ChipGroup sceneFilter, @NonNull TextView title,
      @NonNull MaterialButton trainCenterBtn) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.filterAll = filterAll;
    this.filterKindergarten = filterKindergarten;
    this.filterPet = filterPet;
    this.header = header;
    this.loading = loading;
    this.modelsList = modelsList;
    this.negativesBtn = negativesBtn;
    this.refreshBtn = refreshBtn;
    this.sceneFilter = sceneFilter;
    this.title = title;
    this.trainCenterBtn = trainCenterBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModelsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are not resolved and the view is left
    // detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the addView below does, so attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_models, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModelsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.filter_all;
      // Each lookup assigns through an inserted cast, so a view of the wrong type under filter_all
      // throws ClassCastException here rather than breaking to the error path.
      Chip filterAll = ViewBindings.findChildViewById(rootView, id);
      if (filterAll == null) {
        break missingId;
      }

      id = R.id.filter_kindergarten;
      Chip filterKindergarten = ViewBindings.findChildViewById(rootView, id);
      if (filterKindergarten == null) {
        break missingId;
      }

      id = R.id.filter_pet;
      Chip filterPet = ViewBindings.findChildViewById(rootView, id);
      if (filterPet == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.models_list;
      RecyclerView modelsList = ViewBindings.findChildViewById(rootView, id);
      if (modelsList == null) {
        break missingId;
      }

      id = R.id.negatives_btn;
      MaterialButton negativesBtn = ViewBindings.findChildViewById(rootView, id);
      if (negativesBtn == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      MaterialButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.scene_filter;
      ChipGroup sceneFilter = ViewBindings.findChildViewById(rootView, id);
      if (sceneFilter == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.train_center_btn;
      // train_center_btn is checked last, so it is reported as missing only when all twelve other
      // ids resolved.
      MaterialButton trainCenterBtn = ViewBindings.findChildViewById(rootView, id);
      if (trainCenterBtn == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs after all thirteen lookups; a root of another type throws
      // ClassCastException.
      return new FragmentModelsBinding((ConstraintLayout) rootView, emptyText, emptyView, filterAll,
          filterKindergarten, filterPet, header, loading, modelsList, negativesBtn, refreshBtn,
          sceneFilter, title, trainCenterBtn);
    }
    // Example: a layout missing both header and title reports only header, since header comes
    // first and the break skips the lookup for title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
