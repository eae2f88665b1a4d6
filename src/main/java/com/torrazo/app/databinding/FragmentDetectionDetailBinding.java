/*
 * Binds the nine views of the detection detail layout, whose root is a LinearLayout, to typed
 * fields, including a BoxOverlayView from the app's history UI package. inflate builds the tree
 * from the layout resource and hands it to bind. bind resolves each id below the root in order and
 * builds the object only when all nine are present. Otherwise it throws, naming the first missing
 * one.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;
import com.torrazo.app.ui.history.BoxOverlayView;

public final class FragmentDetectionDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addTrainBtn;

  @NonNull
  public final MaterialButton backBtn;

  /**
   * If the view carrying box_overlay is not a BoxOverlayView, the assignment in bind throws
   * ClassCastException rather than treating it as missing.
   */
  @NonNull
  public final BoxOverlayView boxOverlay;

  @NonNull
  public final MaterialButton deleteBtn;

  @NonNull
  public final TextView detailBoxes;

  @NonNull
  public final TextView detailConfidence;

  @NonNull
  public final ImageView detailImage;

  @NonNull
  public final TextView detailPetName;

  @NonNull
  public final TextView detailTime;

  /**
   * Only bind calls this, after every lookup succeeded, so all arguments are non-null. It stores
   * them without checks.
   */
  private FragmentDetectionDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addTrainBtn, @NonNull MaterialButton backBtn,
      @NonNull BoxOverlayView boxOverlay, @NonNull MaterialButton deleteBtn,
      @NonNull TextView detailBoxes, @NonNull TextView detailConfidence,
      @NonNull ImageView detailImage, @NonNull TextView detailPetName,
      @NonNull TextView detailTime) {
    this.rootView = rootView;
    this.addTrainBtn = addTrainBtn;
    this.backBtn = backBtn;
    this.boxOverlay = boxOverlay;
    this.deleteBtn = deleteBtn;
    this.detailBoxes = detailBoxes;
    this.detailConfidence = detailConfidence;
    this.detailImage = detailImage;
    this.detailPetName = detailPetName;
    this.detailTime = detailTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetectionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is unattached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetectionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and parent only provides layout parameters. Attaching
    // happens through addView, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.fragment_detection_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetectionDetailBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one that is missing.
    int id;
    // The first failed lookup breaks out with id still holding its value. If add_train_btn and
    // delete_btn are both absent, add_train_btn is checked first, so the error names it.
    missingId: {
      id = R.id.add_train_btn;
      MaterialButton addTrainBtn = ViewBindings.findChildViewById(rootView, id);
      if (addTrainBtn == null) {
        break missingId;
      }

      id = R.id.back_btn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.box_overlay;
      BoxOverlayView boxOverlay = ViewBindings.findChildViewById(rootView, id);
      if (boxOverlay == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      MaterialButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.detail_boxes;
      TextView detailBoxes = ViewBindings.findChildViewById(rootView, id);
      if (detailBoxes == null) {
        break missingId;
      }

      id = R.id.detail_confidence;
      TextView detailConfidence = ViewBindings.findChildViewById(rootView, id);
      if (detailConfidence == null) {
        break missingId;
      }

      id = R.id.detail_image;
      ImageView detailImage = ViewBindings.findChildViewById(rootView, id);
      if (detailImage == null) {
        break missingId;
      }

      id = R.id.detail_pet_name;
      TextView detailPetName = ViewBindings.findChildViewById(rootView, id);
      if (detailPetName == null) {
        break missingId;
      }

      id = R.id.detail_time;
      TextView detailTime = ViewBindings.findChildViewById(rootView, id);
      if (detailTime == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even after all nine lookups
      // passed.
      return new FragmentDetectionDetailBinding((LinearLayout) rootView, addTrainBtn, backBtn,
          boxOverlay, deleteBtn, detailBoxes, detailConfidence, detailImage, detailPetName,
          detailTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked and not caught, so it reaches the caller of bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
