/*
 * Gives typed access to seven views of the fragment_pet_photos layout and its LinearLayout root.
 * inflate passes the new root to bind, which either finds every view and calls the private
 * constructor or throws NullPointerException naming the first ID it could not find.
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
import com.torrazo.app.R;

public final class FragmentPetPhotosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addPhotoBtn;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView petNameTitle;

  @NonNull
  public final TextView photoCountText;

  /**
   * A RecyclerView lays out nothing until the caller gives it a LayoutManager and an adapter; the
   * binding sets neither.
   */
  @NonNull
  public final RecyclerView photoGrid;

  @NonNull
  public final TextView uploadStatus;

  private FragmentPetPhotosBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addPhotoBtn, @NonNull MaterialButton backBtn,
      @NonNull ProgressBar loadingBar, @NonNull TextView petNameTitle,
      @NonNull TextView photoCountText, @NonNull RecyclerView photoGrid,
      @NonNull TextView uploadStatus) {
    this.rootView = rootView;
    this.addPhotoBtn = addPhotoBtn;
    this.backBtn = backBtn;
    this.loadingBar = loadingBar;
    this.petNameTitle = petNameTitle;
    this.photoCountText = photoCountText;
    this.photoGrid = photoGrid;
    this.uploadStatus = uploadStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPetPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against the parent to get layout params but never attaches during inflation, so root
   * is the new view; attachToParent true requires a non-null parent for the addView call.
   */
  @NonNull
  public static FragmentPetPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pet_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each ID is written to id before its lookup, so a break reports the right one. For example,
   * with add_photo_btn, back_btn and loading_bar found but pet_name_title absent, the fourth check
   * breaks with id equal to R.id.pet_name_title. The same ID names appear in the pet detail
   * binding, but each bind searches only below its own root, so they do not clash.
   */
  @NonNull
  public static FragmentPetPhotosBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported after the block.
    int id;
    missingId: {
      id = R.id.add_photo_btn;
      MaterialButton addPhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoBtn == null) {
        break missingId;
      }

      id = R.id.back_btn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.pet_name_title;
      TextView petNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (petNameTitle == null) {
        break missingId;
      }

      id = R.id.photo_count_text;
      TextView photoCountText = ViewBindings.findChildViewById(rootView, id);
      if (photoCountText == null) {
        break missingId;
      }

      id = R.id.photo_grid;
      RecyclerView photoGrid = ViewBindings.findChildViewById(rootView, id);
      if (photoGrid == null) {
        break missingId;
      }

      id = R.id.upload_status;
      TextView uploadStatus = ViewBindings.findChildViewById(rootView, id);
      if (uploadStatus == null) {
        break missingId;
      }

      // Only reached after all seven views are found; a root that is not a LinearLayout fails this
      // cast with ClassCastException.
      return new FragmentPetPhotosBinding((LinearLayout) rootView, addPhotoBtn, backBtn, loadingBar,
          petNameTitle, photoCountText, photoGrid, uploadStatus);
    }
    // Reached only by a break. Example message: Missing required view with ID:
    // com.torrazo.app:id/photo_grid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
