/*
 * Holds typed references to the item_training_dataset layout's card root, five text views and a
 * train button. The inflate overloads create the view tree; bind walks the required IDs in a fixed
 * order and either builds the binding or throws a NullPointerException naming the first ID it
 * cannot find. The fields are final, so each binding stays tied to the views it was built from.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class ItemTrainingDatasetBinding implements ViewBinding {
  /**
   * Typed as CardView; bind casts the incoming root to this type when building the binding.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView arrow;

  @NonNull
  public final TextView emoji;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView source;

  @NonNull
  public final TextView stats;

  /**
   * The only field not typed as TextView. The generic lookup in bind casts to MaterialButton at
   * the assignment, so a view with this ID of another class fails there with a ClassCastException.
   */
  @NonNull
  public final MaterialButton trainBtn;

  private ItemTrainingDatasetBinding(@NonNull CardView rootView, @NonNull TextView arrow,
      @NonNull TextView emoji, @NonNull TextView name, @NonNull TextView source,
      @NonNull TextView stats, @NonNull MaterialButton trainBtn) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.emoji = emoji;
    this.name = name;
    this.source = source;
    this.stats = stats;
    this.trainBtn = trainBtn;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrainingDatasetBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflate with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrainingDatasetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attachment happens in the next step, and it
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_training_dataset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrainingDatasetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error.
    int id;
    missingId: {
      id = R.id.arrow;
      TextView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.emoji;
      TextView emoji = ViewBindings.findChildViewById(rootView, id);
      if (emoji == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      id = R.id.stats;
      TextView stats = ViewBindings.findChildViewById(rootView, id);
      if (stats == null) {
        break missingId;
      }

      id = R.id.train_btn;
      MaterialButton trainBtn = ViewBindings.findChildViewById(rootView, id);
      if (trainBtn == null) {
        break missingId;
      }

      // Reached only when all six lookups returned views; the CardView cast is the last check.
      return new ItemTrainingDatasetBinding((CardView) rootView, arrow, emoji, name, source, stats,
          trainBtn);
    }
    // getResourceName turns the numeric ID into its full resource name. For example, a missing
    // train_btn yields a message ending in that name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
