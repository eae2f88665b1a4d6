/*
 * Wraps the item_detection layout and keeps typed references to its thumbnail, two text views and
 * two buttons, so a caller looks each child up only once. Both inflate overloads end in bind. bind
 * resolves every child id under the root and then calls the private constructor, so bind is the
 * only way to get an instance. The layout's root must be a LinearLayout and every id must be
 * present, or bind throws instead of returning.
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

public final class ItemDetectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton deleteBtn;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView petName;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final MaterialButton trainBtn;

  private ItemDetectionBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton deleteBtn,
      @NonNull TextView meta, @NonNull TextView petName, @NonNull ImageView thumb,
      @NonNull MaterialButton trainBtn) {
    this.rootView = rootView;
    this.deleteBtn = deleteBtn;
    this.meta = meta;
    this.petName = petName;
    this.thumb = thumb;
    this.trainBtn = trainBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater use the parent's layout
    // parameters but still return this layout's own root, which is the view bind needs; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.item_detection, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores the id it is searching for, so a break carries the id of the first
    // view that failed. Lookups run in field order: if meta and thumb were both absent, the error
    // names meta.
    missingId: {
      id = R.id.delete_btn;
      MaterialButton deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.pet_name;
      TextView petName = ViewBindings.findChildViewById(rootView, id);
      if (petName == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.train_btn;
      MaterialButton trainBtn = ViewBindings.findChildViewById(rootView, id);
      if (trainBtn == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout. Any other root type throws
      // ClassCastException before a holder is built.
      return new ItemDetectionBinding((LinearLayout) rootView, deleteBtn, meta, petName, thumb,
          trainBtn);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the error message
    // names the missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
