/*
 * Wraps the views of the fragment_pets layout in typed fields so callers reach them without
 * repeated id lookups. Either inflate overload builds the view tree and hands its root to bind.
 * bind finds the six required children by id, checks that each is present, and passes them to the
 * private constructor. Since bind is the only route to an instance, every public field holds a
 * non-null view once an object exists.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class FragmentPetsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton addPetBtn;

  @NonNull
  public final MaterialButton aiCreateBtn;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final RecyclerView petList;

  /**
   * Private so that instances come only from bind, after every view has passed its null check.
   */
  private FragmentPetsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton addPetBtn,
      @NonNull MaterialButton aiCreateBtn, @NonNull MaterialButton backBtn,
      @NonNull LinearLayout emptyView, @NonNull ProgressBar loadingBar,
      @NonNull RecyclerView petList) {
    this.rootView = rootView;
    this.addPetBtn = addPetBtn;
    this.aiCreateBtn = aiCreateBtn;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.loadingBar = loadingBar;
    this.petList = petList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows the View of ViewBinding.getRoot to LinearLayout, the type bind casts the root to.
    return rootView;
  }

  @NonNull
  public static FragmentPetsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a given parent only supplies layout parameters
    // and addView does the attaching. A null parent with attachToParent set to true fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_pets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPetsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A failed check breaks out of this labeled block, skipping the return, so control reaches the
    // throw with id holding the id that was not found. Lookups stop at the first miss: if
    // empty_view is absent, the three buttons are found first and only empty_view is reported,
    // even if pet_list is missing too.
    missingId: {
      id = R.id.add_pet_btn;
      MaterialButton addPetBtn = ViewBindings.findChildViewById(rootView, id);
      if (addPetBtn == null) {
        break missingId;
      }

      id = R.id.ai_create_btn;
      MaterialButton aiCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (aiCreateBtn == null) {
        break missingId;
      }

      id = R.id.back_btn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.pet_list;
      RecyclerView petList = ViewBindings.findChildViewById(rootView, id);
      if (petList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new FragmentPetsBinding((LinearLayout) rootView, addPetBtn, aiCreateBtn, backBtn,
          emptyView, loadingBar, petList);
    }
    // Turns the numeric id into its resource name so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
