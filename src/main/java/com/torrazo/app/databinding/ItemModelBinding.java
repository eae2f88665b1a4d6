/*
 * Holds typed references to every child of the item_model layout, so a caller can update download
 * state, training progress and the buttons of one row without repeated searches. The two inflate
 * overloads inflate the layout and delegate to bind. bind looks up seventeen child ids one after
 * another, beneath a root that must be a ConstraintLayout. It builds the holder only after every
 * lookup succeeds; otherwise it throws, naming the first id that was absent. All fields are final,
 * so a holder always refers to the views it was bound with.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.torrazo.app.R;

public final class ItemModelBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, so getRoot can return the narrower type instead of the plain View
   * that ViewBinding declares.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionBtn;

  @NonNull
  public final TextView downloadProgress;

  /**
   * Held only as a LinearLayout. Views inside it that have no field of their own in this class are
   * not reachable through the binding.
   */
  @NonNull
  public final LinearLayout manageBtns;

  @NonNull
  public final TextView modelMeta;

  @NonNull
  public final ImageView petAvatar;

  @NonNull
  public final TextView petName;

  /**
   * This is a Material CircularProgressIndicator, while trainProgress below is a platform
   * ProgressBar. Code that drives one cannot assume the other has the same API.
   */
  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final MaterialButton rollbackBtn;

  @NonNull
  public final TextView statusBadge;

  @NonNull
  public final MaterialButton strategyBtn;

  @NonNull
  public final MaterialButton thresholdBtn;

  /**
   * Despite the name, the field is a TextView, so only TextView and View methods are available
   * through it, not MaterialButton calls.
   */
  @NonNull
  public final TextView trainDetailBtn;

  @NonNull
  public final TextView trainLog;

  @NonNull
  public final ProgressBar trainProgress;

  @NonNull
  public final TextView trainStatus;

  /**
   * Another LinearLayout container, exposed so the whole group can be handled as one view.
   */
  @NonNull
  public final LinearLayout trainStatusArea;

  @NonNull
  public final MaterialButton upgradeBtn;

  /**
   * Takes eighteen parameters, the root followed by the seventeen views, in the same order as the
   * fields. bind is its only caller, so adding a view to the layout means changing the fields,
   * this signature and bind together.
   */
  private ItemModelBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton actionBtn,
      @NonNull TextView downloadProgress, @NonNull LinearLayout manageBtns,
      @NonNull TextView modelMeta, @NonNull ImageView petAvatar, @NonNull TextView petName,
      @NonNull CircularProgressIndicator progressBar, @NonNull MaterialButton rollbackBtn,
      @NonNull TextView statusBadge, @NonNull MaterialButton strategyBtn,
      @NonNull MaterialButton thresholdBtn, @NonNull TextView trainDetailBtn,
      @NonNull TextView trainLog, @NonNull ProgressBar trainProgress, @NonNull TextView trainStatus,
      @NonNull LinearLayout trainStatusArea, @NonNull MaterialButton upgradeBtn) {
    this.rootView = rootView;
    this.actionBtn = actionBtn;
    this.downloadProgress = downloadProgress;
    this.manageBtns = manageBtns;
    this.modelMeta = modelMeta;
    this.petAvatar = petAvatar;
    this.petName = petName;
    this.progressBar = progressBar;
    this.rollbackBtn = rollbackBtn;
    this.statusBadge = statusBadge;
    this.strategyBtn = strategyBtn;
    this.thresholdBtn = thresholdBtn;
    this.trainDetailBtn = trainDetailBtn;
    this.trainLog = trainLog;
    this.trainProgress = trainProgress;
    this.trainStatus = trainStatus;
    this.trainStatusArea = trainStatusArea;
    this.upgradeBtn = upgradeBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemModelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the returned view is the layout's root and not the parent. The
    // parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.item_model, parent, false);
    // parent must be non-null whenever this flag is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemModelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and each one overwrites id before searching. If both train_log
    // and upgrade_btn were missing, the break happens at train_log and only train_log is reported.
    missingId: {
      id = R.id.action_btn;
      MaterialButton actionBtn = ViewBindings.findChildViewById(rootView, id);
      if (actionBtn == null) {
        break missingId;
      }

      id = R.id.download_progress;
      TextView downloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgress == null) {
        break missingId;
      }

      id = R.id.manage_btns;
      LinearLayout manageBtns = ViewBindings.findChildViewById(rootView, id);
      if (manageBtns == null) {
        break missingId;
      }

      id = R.id.model_meta;
      TextView modelMeta = ViewBindings.findChildViewById(rootView, id);
      if (modelMeta == null) {
        break missingId;
      }

      id = R.id.pet_avatar;
      ImageView petAvatar = ViewBindings.findChildViewById(rootView, id);
      if (petAvatar == null) {
        break missingId;
      }

      id = R.id.pet_name;
      TextView petName = ViewBindings.findChildViewById(rootView, id);
      if (petName == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rollback_btn;
      MaterialButton rollbackBtn = ViewBindings.findChildViewById(rootView, id);
      if (rollbackBtn == null) {
        break missingId;
      }

      id = R.id.status_badge;
      TextView statusBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusBadge == null) {
        break missingId;
      }

      id = R.id.strategy_btn;
      MaterialButton strategyBtn = ViewBindings.findChildViewById(rootView, id);
      if (strategyBtn == null) {
        break missingId;
      }

      id = R.id.threshold_btn;
      MaterialButton thresholdBtn = ViewBindings.findChildViewById(rootView, id);
      if (thresholdBtn == null) {
        break missingId;
      }

      id = R.id.train_detail_btn;
      TextView trainDetailBtn = ViewBindings.findChildViewById(rootView, id);
      if (trainDetailBtn == null) {
        break missingId;
      }

      id = R.id.train_log;
      TextView trainLog = ViewBindings.findChildViewById(rootView, id);
      if (trainLog == null) {
        break missingId;
      }

      id = R.id.train_progress;
      ProgressBar trainProgress = ViewBindings.findChildViewById(rootView, id);
      if (trainProgress == null) {
        break missingId;
      }

      id = R.id.train_status;
      TextView trainStatus = ViewBindings.findChildViewById(rootView, id);
      if (trainStatus == null) {
        break missingId;
      }

      id = R.id.train_status_area;
      LinearLayout trainStatusArea = ViewBindings.findChildViewById(rootView, id);
      if (trainStatusArea == null) {
        break missingId;
      }

      id = R.id.upgrade_btn;
      MaterialButton upgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBtn == null) {
        break missingId;
      }

      // Runs only after all seventeen lookups returned views. The cast throws ClassCastException
      // if the bound root is not a ConstraintLayout.
      return new ItemModelBinding((ConstraintLayout) rootView, actionBtn, downloadProgress,
          manageBtns, modelMeta, petAvatar, petName, progressBar, rollbackBtn, statusBadge,
          strategyBtn, thresholdBtn, trainDetailBtn, trainLog, trainProgress, trainStatus,
          trainStatusArea, upgradeBtn);
    }
    // Converts the failing numeric id to its resource name, so the NullPointerException message
    // identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
