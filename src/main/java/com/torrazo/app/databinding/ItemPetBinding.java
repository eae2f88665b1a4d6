/*
 * Binds the item_pet layout: an avatar image, four text views and two buttons become final fields
 * reachable from one holder. Inflation in either overload goes through bind. bind searches below
 * the root for each id in order, exits the labeled block at the first one that is missing, and
 * otherwise builds the holder through the private constructor. The root has to be a LinearLayout,
 * and getRoot returns it with that type.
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

public final class ItemPetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton deletePetBtn;

  @NonNull
  public final MaterialButton managePhotosBtn;

  @NonNull
  public final ImageView petAvatar;

  @NonNull
  public final TextView petDesc;

  @NonNull
  public final TextView petName;

  @NonNull
  public final TextView petPhotoCount;

  @NonNull
  public final TextView petTags;

  /**
   * Only bind calls this constructor, and it passes the views in field order. The constructor just
   * stores the references and checks nothing.
   */
  private ItemPetBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton deletePetBtn,
      @NonNull MaterialButton managePhotosBtn, @NonNull ImageView petAvatar,
      @NonNull TextView petDesc, @NonNull TextView petName, @NonNull TextView petPhotoCount,
      @NonNull TextView petTags) {
    this.rootView = rootView;
    this.deletePetBtn = deletePetBtn;
    this.managePhotosBtn = managePhotosBtn;
    this.petAvatar = petAvatar;
    this.petDesc = petDesc;
    this.petName = petName;
    this.petPhotoCount = petPhotoCount;
    this.petTags = petTags;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attaching returns the layout's own root, which bind expects. Passing the
    // parent still lets the inflater apply its layout parameters.
    View root = inflater.inflate(R.layout.item_pet, parent, false);
    // Requires a non-null parent when true, since the view is added to it with no null check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id most recently searched for, so breaking out here hands the id of the
    // failed lookup to the error path. With pet_desc missing, for example, the first three lookups
    // succeed and the error names pet_desc.
    missingId: {
      id = R.id.delete_pet_btn;
      MaterialButton deletePetBtn = ViewBindings.findChildViewById(rootView, id);
      if (deletePetBtn == null) {
        break missingId;
      }

      id = R.id.manage_photos_btn;
      MaterialButton managePhotosBtn = ViewBindings.findChildViewById(rootView, id);
      if (managePhotosBtn == null) {
        break missingId;
      }

      id = R.id.pet_avatar;
      ImageView petAvatar = ViewBindings.findChildViewById(rootView, id);
      if (petAvatar == null) {
        break missingId;
      }

      id = R.id.pet_desc;
      TextView petDesc = ViewBindings.findChildViewById(rootView, id);
      if (petDesc == null) {
        break missingId;
      }

      id = R.id.pet_name;
      TextView petName = ViewBindings.findChildViewById(rootView, id);
      if (petName == null) {
        break missingId;
      }

      id = R.id.pet_photo_count;
      TextView petPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (petPhotoCount == null) {
        break missingId;
      }

      id = R.id.pet_tags;
      TextView petTags = ViewBindings.findChildViewById(rootView, id);
      if (petTags == null) {
        break missingId;
      }

      // Every lookup succeeded to get here. The cast still requires the root passed to bind to be
      // a LinearLayout.
      return new ItemPetBinding((LinearLayout) rootView, deletePetBtn, managePhotosBtn, petAvatar,
          petDesc, petName, petPhotoCount, petTags);
    }
    // Reaching this line means one lookup returned null. The id is turned into its resource name
    // for the message before the NullPointerException is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
