/*
 * Gives typed access to thirteen views of the fragment_pet_detail layout and its LinearLayout
 * root. The inflate methods inflate that layout and pass its root to bind. bind searches for each
 * view in turn and either builds the binding or throws NullPointerException naming the first ID
 * not found. Only bind calls the private constructor, so every field of a returned binding is
 * non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class FragmentPetDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout avatarFrame;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final LinearLayout baseContainer;

  @NonNull
  public final LinearLayout contactContainer;

  @NonNull
  public final TextView descText;

  @NonNull
  public final MaterialButton editBtn;

  @NonNull
  public final LinearLayout healthContainer;

  @NonNull
  public final LinearLayout lifeContainer;

  @NonNull
  public final MaterialButton managePhotosBtn;

  @NonNull
  public final ImageView petAvatar;

  @NonNull
  public final TextView petNameTitle;

  @NonNull
  public final TextView photoCount;

  @NonNull
  public final LinearLayout uploadVideoRow;

  /**
   * Stores the arguments as given, so argument order must follow the field order. Several
   * neighbours share a type, and a swap such as healthContainer with lifeContainer, both
   * LinearLayout, would compile and cross the references.
   */
  private FragmentPetDetailBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout avatarFrame, @NonNull MaterialButton backBtn,
      @NonNull LinearLayout baseContainer, @NonNull LinearLayout contactContainer,
      @NonNull TextView descText, @NonNull MaterialButton editBtn,
      @NonNull LinearLayout healthContainer, @NonNull LinearLayout lifeContainer,
      @NonNull MaterialButton managePhotosBtn, @NonNull ImageView petAvatar,
      @NonNull TextView petNameTitle, @NonNull TextView photoCount,
      @NonNull LinearLayout uploadVideoRow) {
    this.rootView = rootView;
    this.avatarFrame = avatarFrame;
    this.backBtn = backBtn;
    this.baseContainer = baseContainer;
    this.contactContainer = contactContainer;
    this.descText = descText;
    this.editBtn = editBtn;
    this.healthContainer = healthContainer;
    this.lifeContainer = lifeContainer;
    this.managePhotosBtn = managePhotosBtn;
    this.petAvatar = petAvatar;
    this.petNameTitle = petNameTitle;
    this.photoCount = photoCount;
    this.uploadVideoRow = uploadVideoRow;
  }

  /**
   * Returns the same LinearLayout bind received, typed more narrowly than ViewBinding's View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's XML layout attributes are not turned into layout params until the
   * caller adds the view somewhere.
   */
  @NonNull
  public static FragmentPetDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. Attaching is done afterwards with
   * addView so that inflate returns the new root for bind, and a true flag needs a non-null
   * parent.
   */
  @NonNull
  public static FragmentPetDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pet_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Before each lookup the local id takes that view's ID, so a break leaves it set to the view
   * that was missing. For example, with avatar_frame and back_btn found but base_container absent,
   * the third check breaks with id equal to R.id.base_container.
   */
  @NonNull
  public static FragmentPetDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported after the block.
    int id;
    missingId: {
      id = R.id.avatar_frame;
      // The lookup covers only views beneath rootView, and the result is cast to FrameLayout here,
      // so a different view class at this ID throws ClassCastException instead of breaking.
      FrameLayout avatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (avatarFrame == null) {
        break missingId;
      }

      id = R.id.back_btn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.base_container;
      LinearLayout baseContainer = ViewBindings.findChildViewById(rootView, id);
      if (baseContainer == null) {
        break missingId;
      }

      id = R.id.contact_container;
      LinearLayout contactContainer = ViewBindings.findChildViewById(rootView, id);
      if (contactContainer == null) {
        break missingId;
      }

      id = R.id.desc_text;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.edit_btn;
      MaterialButton editBtn = ViewBindings.findChildViewById(rootView, id);
      if (editBtn == null) {
        break missingId;
      }

      id = R.id.health_container;
      LinearLayout healthContainer = ViewBindings.findChildViewById(rootView, id);
      if (healthContainer == null) {
        break missingId;
      }

      id = R.id.life_container;
      LinearLayout lifeContainer = ViewBindings.findChildViewById(rootView, id);
      if (lifeContainer == null) {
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

      id = R.id.pet_name_title;
      TextView petNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (petNameTitle == null) {
        break missingId;
      }

      id = R.id.photo_count;
      TextView photoCount = ViewBindings.findChildViewById(rootView, id);
      if (photoCount == null) {
        break missingId;
      }

      id = R.id.upload_video_row;
      LinearLayout uploadVideoRow = ViewBindings.findChildViewById(rootView, id);
      if (uploadVideoRow == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the cast fails with ClassCastException if
      // the layout root is some other ViewGroup.
      return new FragmentPetDetailBinding((LinearLayout) rootView, avatarFrame, backBtn,
          baseContainer, contactContainer, descText, editBtn, healthContainer, lifeContainer,
          managePhotosBtn, petAvatar, petNameTitle, photoCount, uploadVideoRow);
    }
    // Reached only by a break. The message carries the full resource name, e.g.
    // com.torrazo.app:id/upload_video_row.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends in NullPointerException, never in a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
