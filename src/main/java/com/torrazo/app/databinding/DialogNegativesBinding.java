/*
 * Binds the views of the dialog_negatives layout, whose root is a ScrollView, to typed final
 * fields so callers reach each child without their own lookups. Either inflate overload builds the
 * view tree and passes it to bind, which looks up seven child ids in a fixed order and builds the
 * object only when every one of them is found. The first id that cannot be found stops the lookups
 * and is reported by its resource name in a NullPointerException, so an instance never holds a
 * null view.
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
 * Holds view references only and keeps no other state; nothing here changes the views after
 * binding.
 */
public final class DialogNegativesBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot with its concrete ScrollView type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton addUrlBtn;

  @NonNull
  public final TextView negCategories;

  @NonNull
  public final Spinner negCategorySpinner;

  @NonNull
  public final TextView negStats;

  @NonNull
  public final TextView negStatus;

  @NonNull
  public final TextInputEditText negUrlInput;

  @NonNull
  public final MaterialButton uploadImgBtn;

  /**
   * Private, so bind is the only path to an instance, and bind calls it only after each argument
   * passed its null check.
   */
  private DialogNegativesBinding(@NonNull ScrollView rootView, @NonNull MaterialButton addUrlBtn,
      @NonNull TextView negCategories, @NonNull Spinner negCategorySpinner,
      @NonNull TextView negStats, @NonNull TextView negStatus,
      @NonNull TextInputEditText negUrlInput, @NonNull MaterialButton uploadImgBtn) {
    this.rootView = rootView;
    this.addUrlBtn = addUrlBtn;
    this.negCategories = negCategories;
    this.negCategorySpinner = negCategorySpinner;
    this.negStats = negStats;
    this.negStatus = negStatus;
    this.negUrlInput = negUrlInput;
    this.uploadImgBtn = uploadImgBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNegativesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout attributes
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNegativesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps attaching under the attachToParent flag
    // while the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_negatives, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNegativesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.add_url_btn;
      // ViewBindings.findChildViewById searches below rootView rather than rootView itself and
      // returns null when no view has the id.
      MaterialButton addUrlBtn = ViewBindings.findChildViewById(rootView, id);
      if (addUrlBtn == null) {
        break missingId;
      }

      id = R.id.neg_categories;
      TextView negCategories = ViewBindings.findChildViewById(rootView, id);
      if (negCategories == null) {
        break missingId;
      }

      id = R.id.neg_category_spinner;
      Spinner negCategorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (negCategorySpinner == null) {
        break missingId;
      }

      id = R.id.neg_stats;
      TextView negStats = ViewBindings.findChildViewById(rootView, id);
      if (negStats == null) {
        break missingId;
      }

      id = R.id.neg_status;
      TextView negStatus = ViewBindings.findChildViewById(rootView, id);
      if (negStatus == null) {
        break missingId;
      }

      id = R.id.neg_url_input;
      TextInputEditText negUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (negUrlInput == null) {
        break missingId;
      }

      id = R.id.upload_img_btn;
      MaterialButton uploadImgBtn = ViewBindings.findChildViewById(rootView, id);
      if (uploadImgBtn == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if the
      // view given to bind is not a ScrollView.
      return new DialogNegativesBinding((ScrollView) rootView, addUrlBtn, negCategories,
          negCategorySpinner, negStats, negStatus, negUrlInput, uploadImgBtn);
    }
    // Runs only after a break, because the success path returns inside the block; id still holds
    // the failed lookup. For example, if neg_stats is absent, add_url_btn, neg_categories and
    // neg_category_spinner were found, and the message names neg_stats.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
