/*
 * Binds the fifteen child views of the dialog_pet_create layout, under a ScrollView root, to
 * public final fields for the code that runs the dialog. Both inflate overloads end in bind, which
 * takes a view tree from any source, looks up each required id in turn and calls the private
 * constructor only when all of them resolve. The lookups run in alphabetical order of the id
 * names, from cancel_btn to pet_name_input, and the first one that fails ends the search with a
 * NullPointerException naming that id. An instance therefore always has every field set to a real
 * view of the declared type, and it keeps no other state.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torrazo.app.R;

/**
 * Immutable after construction: every field is final and assigned once from values that bind has
 * already checked.
 */
public final class DialogPetCreateBinding implements ViewBinding {
  /**
   * Private; callers get the same ScrollView through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton cancelBtn;

  @NonNull
  public final TextInputEditText createBreed;

  @NonNull
  public final MaterialButton createBtn;

  @NonNull
  public final TextInputEditText createColor;

  @NonNull
  public final TextInputEditText createDescription;

  @NonNull
  public final Spinner createGender;

  @NonNull
  public final TextInputEditText createPersonality;

  @NonNull
  public final Spinner createSpecies;

  @NonNull
  public final TextView createStatus;

  @NonNull
  public final TextInputEditText createWeight;

  /**
   * This field and the three below are looked up one after another, with lost_address_row as a
   * LinearLayout and the other three as TextViews.
   */
  @NonNull
  public final TextView lostAddressClear;

  @NonNull
  public final TextView lostAddressLabel;

  @NonNull
  public final LinearLayout lostAddressRow;

  @NonNull
  public final TextView lostAddressValue;

  @NonNull
  public final TextInputEditText petNameInput;

  /**
   * Only bind calls this, passing the root and the fifteen views in the declared field order; it
   * does no checks of its own.
   */
  private DialogPetCreateBinding(@NonNull ScrollView rootView, @NonNull MaterialButton cancelBtn,
      @NonNull TextInputEditText createBreed, @NonNull MaterialButton createBtn,
      @NonNull TextInputEditText createColor, @NonNull TextInputEditText createDescription,
      @NonNull Spinner createGender, @NonNull TextInputEditText createPersonality,
      @NonNull Spinner createSpecies, @NonNull TextView createStatus,
      @NonNull TextInputEditText createWeight, @NonNull TextView lostAddressClear,
      @NonNull TextView lostAddressLabel, @NonNull LinearLayout lostAddressRow,
      @NonNull TextView lostAddressValue, @NonNull TextInputEditText petNameInput) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.createBreed = createBreed;
    this.createBtn = createBtn;
    this.createColor = createColor;
    this.createDescription = createDescription;
    this.createGender = createGender;
    this.createPersonality = createPersonality;
    this.createSpecies = createSpecies;
    this.createStatus = createStatus;
    this.createWeight = createWeight;
    this.lostAddressClear = lostAddressClear;
    this.lostAddressLabel = lostAddressLabel;
    this.lostAddressRow = lostAddressRow;
    this.lostAddressValue = lostAddressValue;
    this.petNameInput = petNameInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPetCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching; the caller then places getRoot
    // where it needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPetCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach here, even when a parent is given, so the attachToParent flag
    // alone decides the addView below.
    View root = inflater.inflate(R.layout.dialog_pet_create, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails here with a NullPointerException, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPetCreateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cancel_btn;
      // A null result means no view below the root has this id; the break skips every later lookup
      // and the constructor call.
      MaterialButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.create_breed;
      TextInputEditText createBreed = ViewBindings.findChildViewById(rootView, id);
      if (createBreed == null) {
        break missingId;
      }

      id = R.id.create_btn;
      MaterialButton createBtn = ViewBindings.findChildViewById(rootView, id);
      if (createBtn == null) {
        break missingId;
      }

      id = R.id.create_color;
      TextInputEditText createColor = ViewBindings.findChildViewById(rootView, id);
      if (createColor == null) {
        break missingId;
      }

      id = R.id.create_description;
      TextInputEditText createDescription = ViewBindings.findChildViewById(rootView, id);
      if (createDescription == null) {
        break missingId;
      }

      id = R.id.create_gender;
      Spinner createGender = ViewBindings.findChildViewById(rootView, id);
      if (createGender == null) {
        break missingId;
      }

      id = R.id.create_personality;
      TextInputEditText createPersonality = ViewBindings.findChildViewById(rootView, id);
      if (createPersonality == null) {
        break missingId;
      }

      id = R.id.create_species;
      Spinner createSpecies = ViewBindings.findChildViewById(rootView, id);
      if (createSpecies == null) {
        break missingId;
      }

      id = R.id.create_status;
      TextView createStatus = ViewBindings.findChildViewById(rootView, id);
      if (createStatus == null) {
        break missingId;
      }

      id = R.id.create_weight;
      TextInputEditText createWeight = ViewBindings.findChildViewById(rootView, id);
      if (createWeight == null) {
        break missingId;
      }

      id = R.id.lost_address_clear;
      TextView lostAddressClear = ViewBindings.findChildViewById(rootView, id);
      if (lostAddressClear == null) {
        break missingId;
      }

      id = R.id.lost_address_label;
      TextView lostAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (lostAddressLabel == null) {
        break missingId;
      }

      id = R.id.lost_address_row;
      // Declared as LinearLayout, so the view with this id must be one; a view of another class
      // makes the assignment from the generic lookup throw ClassCastException.
      LinearLayout lostAddressRow = ViewBindings.findChildViewById(rootView, id);
      if (lostAddressRow == null) {
        break missingId;
      }

      id = R.id.lost_address_value;
      TextView lostAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (lostAddressValue == null) {
        break missingId;
      }

      id = R.id.pet_name_input;
      TextInputEditText petNameInput = ViewBindings.findChildViewById(rootView, id);
      if (petNameInput == null) {
        break missingId;
      }

      // All fifteen lookups found their views; the root cast still throws ClassCastException if
      // bind was given a view that is not a ScrollView.
      return new DialogPetCreateBinding((ScrollView) rootView, cancelBtn, createBreed, createBtn,
          createColor, createDescription, createGender, createPersonality, createSpecies,
          createStatus, createWeight, lostAddressClear, lostAddressLabel, lostAddressRow,
          lostAddressValue, petNameInput);
    }
    // Only a failed lookup reaches this, with id left at that lookup's value. If create_species
    // were missing, for instance, the eight ids before it were found, the message names
    // create_species, and the remaining six are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
