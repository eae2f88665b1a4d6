/*
 * Binds the fifteen views of the dataset list layout to typed fields. The list, its empty state
 * and the create_dialog container with its name and description inputs and buttons all sit in this
 * one tree under a ConstraintLayout root. inflate creates the tree from its resource and passes it
 * to bind. bind checks every id below the root in a fixed order before the private constructor
 * runs, so a returned object never has a missing field. The first absent id ends the bind with an
 * exception naming it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torrazo.app.R;

public final class FragmentDatasetListBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the incoming root to ConstraintLayout before it lands
   * here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelBtn;

  @NonNull
  public final MaterialButton confirmBtn;

  @NonNull
  public final MaterialButton createBtn;

  /**
   * A ConstraintLayout found by its own id under the root, and a separate object from rootView
   * even though both have the same type.
   */
  @NonNull
  public final ConstraintLayout createDialog;

  @NonNull
  public final RecyclerView datasetList;

  /**
   * descInput and descInputLayout are two distinct views, each found by its own id, so the layout
   * must give both an id. The same holds for nameInput and nameInputLayout.
   */
  @NonNull
  public final TextInputEditText descInput;

  @NonNull
  public final TextInputLayout descInputLayout;

  @NonNull
  public final LinearLayout dialogContent;

  @NonNull
  public final TextView emptyText;

  /**
   * Here empty_view is a LinearLayout, while the dataset detail binding stores the same id as a
   * TextView. Each bind casts to the type it declares.
   */
  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final TextView title;

  /**
   * Private, so the only way in is bind, which has already rejected any null view.
   */
  private FragmentDatasetListBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelBtn, @NonNull MaterialButton confirmBtn,
      @NonNull MaterialButton createBtn, @NonNull ConstraintLayout createDialog,
      @NonNull RecyclerView datasetList, @NonNull TextInputEditText descInput,
      @NonNull TextInputLayout descInputLayout, @NonNull LinearLayout dialogContent,
      @NonNull TextView emptyText, @NonNull LinearLayout emptyView, @NonNull LinearLayout header,
      @NonNull ProgressBar loading, @NonNull TextInputEditText nameInput,
      @NonNull TextInputLayout nameInputLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.confirmBtn = confirmBtn;
    this.createBtn = createBtn;
    this.createDialog = createDialog;
    this.datasetList = datasetList;
    this.descInput = descInput;
    this.descInputLayout = descInputLayout;
    this.dialogContent = dialogContent;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.header = header;
    this.loading = loading;
    this.nameInput = nameInput;
    this.nameInputLayout = nameInputLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatasetListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatasetListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. parent only shapes the root's layout parameters,
    // and addView attaches it afterwards, which throws NullPointerException if attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.fragment_dataset_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatasetListBinding bind(@NonNull View rootView) {
    // Looks up each required view; breaks out with the id of the first one that is missing.
    int id;
    // Lookups run in the listed order, and the first null breaks out with id still set. If
    // cancel_btn and title are both missing, the error names cancel_btn, since title is never
    // reached.
    missingId: {
      id = R.id.cancel_btn;
      MaterialButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      MaterialButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.create_btn;
      MaterialButton createBtn = ViewBindings.findChildViewById(rootView, id);
      if (createBtn == null) {
        break missingId;
      }

      id = R.id.create_dialog;
      ConstraintLayout createDialog = ViewBindings.findChildViewById(rootView, id);
      if (createDialog == null) {
        break missingId;
      }

      id = R.id.dataset_list;
      RecyclerView datasetList = ViewBindings.findChildViewById(rootView, id);
      if (datasetList == null) {
        break missingId;
      }

      id = R.id.desc_input;
      TextInputEditText descInput = ViewBindings.findChildViewById(rootView, id);
      if (descInput == null) {
        break missingId;
      }

      id = R.id.desc_input_layout;
      TextInputLayout descInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (descInputLayout == null) {
        break missingId;
      }

      id = R.id.dialog_content;
      LinearLayout dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.empty_view;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The same R.id.loading is used by the dataset detail binding. Each lookup only searches
      // under the rootView passed in, so the two layouts do not interfere.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.name_input;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.name_input_layout;
      TextInputLayout nameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a ConstraintLayout,
      // even when all fifteen lookups passed.
      return new FragmentDatasetListBinding((ConstraintLayout) rootView, cancelBtn, confirmBtn,
          createBtn, createDialog, datasetList, descInput, descInputLayout, dialogContent,
          emptyText, emptyView, header, loading, nameInput, nameInputLayout, title);
    }
    // The id becomes a resource name such as "com.torrazo.app:id/name_input" for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    // This unchecked exception leaves bind and any inflate that called it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
