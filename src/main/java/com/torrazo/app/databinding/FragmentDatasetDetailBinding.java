/*
 * Binds the fourteen views of the dataset detail layout, whose root is a LinearLayout, to typed
 * public fields. inflate builds the tree from the layout resource and passes it to bind. bind
 * looks up each id below the root in declaration order and creates the object only once all
 * fourteen are found. The fields are final, so each keeps the view it received at bind time for
 * the object's whole life.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.torrazo.app.R;

public final class FragmentDatasetDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView annotatedCount;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final Chip filterAll;

  @NonNull
  public final Chip filterAnnotated;

  @NonNull
  public final ChipGroup filterChips;

  @NonNull
  public final Chip filterPending;

  @NonNull
  public final TextView imageCount;

  @NonNull
  public final RecyclerView imageGrid;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final LinearLayout statsBar;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialButton uploadImgBtn;

  /**
   * Reached only from bind after all fourteen lookups succeeded. It copies references and does no
   * checks of its own.
   */
  private FragmentDatasetDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView annotatedCount, @NonNull MaterialButton backBtn,
      @NonNull TextView emptyView, @NonNull Chip filterAll, @NonNull Chip filterAnnotated,
      @NonNull ChipGroup filterChips, @NonNull Chip filterPending, @NonNull TextView imageCount,
      @NonNull RecyclerView imageGrid, @NonNull ProgressBar loading, @NonNull LinearLayout statsBar,
      @NonNull TextView statusText, @NonNull TextView title, @NonNull MaterialButton uploadImgBtn) {
    this.rootView = rootView;
    this.annotatedCount = annotatedCount;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.filterAll = filterAll;
    this.filterAnnotated = filterAnnotated;
    this.filterChips = filterChips;
    this.filterPending = filterPending;
    this.imageCount = imageCount;
    this.imageGrid = imageGrid;
    this.loading = loading;
    this.statsBar = statsBar;
    this.statusText = statusText;
    this.title = title;
    this.uploadImgBtn = uploadImgBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatasetDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so no container layout parameters are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatasetDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and parent serves only to give the root
    // matching layout parameters. If attachToParent is true, addView attaches the root, and a null
    // parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dataset_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatasetDetailBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one that is missing.
    int id;
    // The only normal exit from this block is the return. A break carries the current id to the
    // code after the block. If both empty_view and title are absent, empty_view is checked first,
    // so its name is the one reported.
    missingId: {
      id = R.id.annotated_count;
      TextView annotatedCount = ViewBindings.findChildViewById(rootView, id);
      if (annotatedCount == null) {
        break missingId;
      }

      id = R.id.back_btn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.filter_all;
      Chip filterAll = ViewBindings.findChildViewById(rootView, id);
      if (filterAll == null) {
        break missingId;
      }

      id = R.id.filter_annotated;
      Chip filterAnnotated = ViewBindings.findChildViewById(rootView, id);
      if (filterAnnotated == null) {
        break missingId;
      }

      id = R.id.filter_chips;
      ChipGroup filterChips = ViewBindings.findChildViewById(rootView, id);
      if (filterChips == null) {
        break missingId;
      }

      id = R.id.filter_pending;
      Chip filterPending = ViewBindings.findChildViewById(rootView, id);
      if (filterPending == null) {
        break missingId;
      }

      id = R.id.image_count;
      TextView imageCount = ViewBindings.findChildViewById(rootView, id);
      if (imageCount == null) {
        break missingId;
      }

      id = R.id.image_grid;
      RecyclerView imageGrid = ViewBindings.findChildViewById(rootView, id);
      if (imageGrid == null) {
        break missingId;
      }

      // R.id.loading is also looked up by the dataset list binding. Each lookup is scoped to the
      // given rootView, so the shared id resolves to this layout's ProgressBar.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.stats_bar;
      LinearLayout statsBar = ViewBindings.findChildViewById(rootView, id);
      if (statsBar == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.upload_img_btn;
      MaterialButton uploadImgBtn = ViewBindings.findChildViewById(rootView, id);
      if (uploadImgBtn == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after every child lookup
      // has passed.
      return new FragmentDatasetDetailBinding((LinearLayout) rootView, annotatedCount, backBtn,
          emptyView, filterAll, filterAnnotated, filterChips, filterPending, imageCount, imageGrid,
          loading, statsBar, statusText, title, uploadImgBtn);
    }
    // id still holds the value from the lookup that broke out, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked and not caught here, so it propagates out of bind and any inflate call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
