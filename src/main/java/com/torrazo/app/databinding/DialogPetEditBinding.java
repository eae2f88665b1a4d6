/*
 * Binds the nineteen child views of the dialog_pet_edit layout, rooted in a ScrollView, to public
 * final fields so the editing code can read and fill them directly. The two inflate overloads
 * create the tree from the layout resource and pass it to bind, which looks up every required id
 * before building anything. The ids are searched in alphabetical order, from cancel_btn through
 * save_btn, and a missing one stops the search and is reported by resource name in a
 * NullPointerException. Because construction happens only after all nineteen lookups succeed, no
 * field of a returned instance is null, and the object keeps nothing but these view references.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Holds the root plus nineteen views, all final and set once by the private constructor.
 */
public final class DialogPetEditBinding implements ViewBinding {
  /**
   * Private; exposed only through getRoot, whose return type keeps it a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton cancelBtn;

  @NonNull
  public final TextView editStatus;

  /**
   * The text input fields from here on are each bound as TextInputEditText, so the view with the
   * matching id must be of that class or a subclass.
   */
  @NonNull
  public final TextInputEditText petEditAllergies;

  @NonNull
  public final TextInputEditText petEditBirth;

  @NonNull
  public final TextInputEditText petEditBreed;

  @NonNull
  public final TextInputEditText petEditChip;

  @NonNull
  public final TextInputEditText petEditColor;

  @NonNull
  public final TextInputEditText petEditDesc;

  @NonNull
  public final TextInputEditText petEditDeworm;

  @NonNull
  public final TextInputEditText petEditFood;

  /**
   * One of only two Spinner fields in this binding; the other is petEditSpecies.
   */
  @NonNull
  public final Spinner petEditGender;

  @NonNull
  public final TextInputEditText petEditGuardian;

  @NonNull
  public final TextInputEditText petEditHome;

  @NonNull
  public final TextInputEditText petEditName;

  @NonNull
  public final TextInputEditText petEditPersonality;

  @NonNull
  public final Spinner petEditSpecies;

  @NonNull
  public final TextInputEditText petEditVaccine;

  @NonNull
  public final TextInputEditText petEditWeight;

  @NonNull
  public final MaterialButton saveBtn;

  /**
   * Reachable only from bind, which supplies the root and all nineteen checked views in field
   * order.
   */
  private DialogPetEditBinding(@NonNull ScrollView rootView, @NonNull MaterialButton cancelBtn,
      @NonNull TextView editStatus, @NonNull TextInputEditText petEditAllergies,
      @NonNull TextInputEditText petEditBirth, @NonNull TextInputEditText petEditBreed,
      @NonNull TextInputEditText petEditChip, @NonNull TextInputEditText petEditColor,
      @NonNull TextInputEditText petEditDesc, @NonNull TextInputEditText petEditDeworm,
      @NonNull TextInputEditText petEditFood, @NonNull Spinner petEditGender,
      @NonNull TextInputEditText petEditGuardian, @NonNull TextInputEditText petEditHome,
      @NonNull TextInputEditText petEditName, @NonNull TextInputEditText petEditPersonality,
      @NonNull Spinner petEditSpecies, @NonNull TextInputEditText petEditVaccine,
      @NonNull TextInputEditText petEditWeight, @NonNull MaterialButton saveBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.editStatus = editStatus;
    this.petEditAllergies = petEditAllergies;
    this.petEditBirth = petEditBirth;
    this.petEditBreed = petEditBreed;
    this.petEditChip = petEditChip;
    this.petEditColor = petEditColor;
    this.petEditDesc = petEditDesc;
    this.petEditDeworm = petEditDeworm;
    this.petEditFood = petEditFood;
    this.petEditGender = petEditGender;
    this.petEditGuardian = petEditGuardian;
    this.petEditHome = petEditHome;
    this.petEditName = petEditName;
    this.petEditPersonality = petEditPersonality;
    this.petEditSpecies = petEditSpecies;
    this.petEditVaccine = petEditVaccine;
    this.petEditWeight = petEditWeight;
    this.saveBtn = saveBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPetEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root is never added to a container here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPetEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and the flag check below decides whether
    // the root is added to parent.
    View root = inflater.inflate(R.layout.dialog_pet_edit, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent has to be non-null or this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPetEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cancel_btn;
      // ViewBindings.findChildViewById looks below rootView, not at rootView itself, and returns
      // null when the id is absent, which triggers the break.
      MaterialButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.edit_status;
      TextView editStatus = ViewBindings.findChildViewById(rootView, id);
      if (editStatus == null) {
        break missingId;
      }

      id = R.id.pet_edit_allergies;
      TextInputEditText petEditAllergies = ViewBindings.findChildViewById(rootView, id);
      if (petEditAllergies == null) {
        break missingId;
      }

      id = R.id.pet_edit_birth;
      TextInputEditText petEditBirth = ViewBindings.findChildViewById(rootView, id);
      if (petEditBirth == null) {
        break missingId;
      }

      id = R.id.pet_edit_breed;
      TextInputEditText petEditBreed = ViewBindings.findChildViewById(rootView, id);
      if (petEditBreed == null) {
        break missingId;
      }

      id = R.id.pet_edit_chip;
      TextInputEditText petEditChip = ViewBindings.findChildViewById(rootView, id);
      if (petEditChip == null) {
        break missingId;
      }

      id = R.id.pet_edit_color;
      TextInputEditText petEditColor = ViewBindings.findChildViewById(rootView, id);
      if (petEditColor == null) {
        break missingId;
      }

      id = R.id.pet_edit_desc;
      TextInputEditText petEditDesc = ViewBindings.findChildViewById(rootView, id);
      if (petEditDesc == null) {
        break missingId;
      }

      id = R.id.pet_edit_deworm;
      TextInputEditText petEditDeworm = ViewBindings.findChildViewById(rootView, id);
      if (petEditDeworm == null) {
        break missingId;
      }

      id = R.id.pet_edit_food;
      TextInputEditText petEditFood = ViewBindings.findChildViewById(rootView, id);
      if (petEditFood == null) {
        break missingId;
      }

      id = R.id.pet_edit_gender;
      // Bound as a Spinner, unlike the text fields around it; a view of another class under this
      // id makes the lookup assignment throw ClassCastException.
      Spinner petEditGender = ViewBindings.findChildViewById(rootView, id);
      if (petEditGender == null) {
        break missingId;
      }

      id = R.id.pet_edit_guardian;
      TextInputEditText petEditGuardian = ViewBindings.findChildViewById(rootView, id);
      if (petEditGuardian == null) {
        break missingId;
      }

      id = R.id.pet_edit_home;
      TextInputEditText petEditHome = ViewBindings.findChildViewById(rootView, id);
      if (petEditHome == null) {
        break missingId;
      }

      id = R.id.pet_edit_name;
      TextInputEditText petEditName = ViewBindings.findChildViewById(rootView, id);
      if (petEditName == null) {
        break missingId;
      }

      id = R.id.pet_edit_personality;
      TextInputEditText petEditPersonality = ViewBindings.findChildViewById(rootView, id);
      if (petEditPersonality == null) {
        break missingId;
      }

      id = R.id.pet_edit_species;
      Spinner petEditSpecies = ViewBindings.findChildViewById(rootView, id);
      if (petEditSpecies == null) {
        break missingId;
      }

      id = R.id.pet_edit_vaccine;
      TextInputEditText petEditVaccine = ViewBindings.findChildViewById(rootView, id);
      if (petEditVaccine == null) {
        break missingId;
      }

      id = R.id.pet_edit_weight;
      TextInputEditText petEditWeight = ViewBindings.findChildViewById(rootView, id);
      if (petEditWeight == null) {
        break missingId;
      }

      id = R.id.save_btn;
      // Last of the nineteen lookups; getting past its check means every required view exists.
      MaterialButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // Builds the binding from the checked views; the root cast throws ClassCastException when
      // bind receives a view that is not a ScrollView.
      return new DialogPetEditBinding((ScrollView) rootView, cancelBtn, editStatus, petEditAllergies,
          petEditBirth, petEditBreed, petEditChip, petEditColor, petEditDesc, petEditDeworm,
          petEditFood, petEditGender, petEditGuardian, petEditHome, petEditName, petEditPersonality,
          petEditSpecies, petEditVaccine, petEditWeight, saveBtn);
    }
    // Reached only through a break, since a complete lookup returns inside the block, so id names
    // the first view not found. For example, if pet_edit_gender is missing, the ten lookups before
    // it succeeded, the message names pet_edit_gender, and the eight after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
