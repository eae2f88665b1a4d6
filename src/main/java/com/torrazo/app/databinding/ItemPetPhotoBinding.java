/*
 * Wraps the item_pet_photo layout, which has a FrameLayout root holding a photo image and a delete
 * button. Each inflate path ends in bind. bind checks that both children are present under the
 * root and throws, naming the first absent id, before any holder exists.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class ItemPetPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton deletePhotoBtn;

  @NonNull
  public final ImageView photoImg;

  private ItemPetPhotoBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton deletePhotoBtn, @NonNull ImageView photoImg) {
    this.rootView = rootView;
    this.deletePhotoBtn = deletePhotoBtn;
    this.photoImg = photoImg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPetPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPetPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the inflated root, not the parent, goes to bind. When
    // attachToParent is true, a non-null parent is then required for addView.
    View root = inflater.inflate(R.layout.item_pet_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPetPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The two lookups run in order, delete_photo_btn first. If both views are absent, the error
    // names delete_photo_btn.
    missingId: {
      id = R.id.delete_photo_btn;
      MaterialButton deletePhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (deletePhotoBtn == null) {
        break missingId;
      }

      id = R.id.photo_img;
      ImageView photoImg = ViewBindings.findChildViewById(rootView, id);
      if (photoImg == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout. Binding a view of any other type throws
      // ClassCastException at this point.
      return new ItemPetPhotoBinding((FrameLayout) rootView, deletePhotoBtn, photoImg);
    }
    // getResourceName resolves the failed id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
