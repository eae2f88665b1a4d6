/*
 * Binds the activity_main layout's root and its five required child views to final fields.
 * Creation always ends in bind, whether it starts from one of the two inflate methods or from a
 * view the caller inflated already. bind resolves every id before the constructor runs, so the
 * fields are set only when all five views exist.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.torrazo.app.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final Chip chipKindergarten;

  @NonNull
  public final Chip chipPet;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ChipGroup sceneSwitcher;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull Chip chipKindergarten, @NonNull Chip chipPet,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ChipGroup sceneSwitcher) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.chipKindergarten = chipKindergarten;
    this.chipPet = chipPet;
    this.fragmentContainer = fragmentContainer;
    this.sceneSwitcher = sceneSwitcher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is attached nowhere.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach is done by hand below rather than by the inflater. The parent still supplies
    // layout params, and bind receives the layout root itself instead of the parent that inflate
    // returns when it attaches.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true flag needs a non-null parent. The one-argument overload always passes false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id naming the first missing
    // view. Lookups run bottom_nav, chip_kindergarten, chip_pet, fragment_container,
    // scene_switcher. If chip_pet and scene_switcher are both absent, only chip_pet is reported.
    missingId: {
      id = R.id.bottom_nav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.chip_kindergarten;
      Chip chipKindergarten = ViewBindings.findChildViewById(rootView, id);
      if (chipKindergarten == null) {
        break missingId;
      }

      id = R.id.chip_pet;
      Chip chipPet = ViewBindings.findChildViewById(rootView, id);
      if (chipPet == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.scene_switcher;
      ChipGroup sceneSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (sceneSwitcher == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ConstraintLayout; any other root type fails here
      // with a ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNav, chipKindergarten,
          chipPet, fragmentContainer, sceneSwitcher);
    }
    // getResourceName turns the numeric id into its full resource name, so the message reads as a
    // layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
