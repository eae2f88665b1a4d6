/*
 * Binds the activity_map_picker layout's root and eight required descendants to final fields. The
 * descendants are an address input, three buttons, two linear layouts, a loading text and a
 * WebView. Both inflate overloads end in bind. bind searches for every id in a fixed order and
 * either builds the instance from all eight views or throws, naming the first one it could not
 * find.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torrazo.app.R;

/**
 * The constructor is private, so bind is the only place instances come from, and every public
 * field is non-null.
 */
public final class ActivityMapPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText addressInput;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final MaterialButton confirmBtn;

  @NonNull
  public final MaterialButton locateBtn;

  @NonNull
  public final TextView mapLoading;

  @NonNull
  public final WebView mapWebview;

  @NonNull
  public final LinearLayout topBar;

  private ActivityMapPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText addressInput, @NonNull MaterialButton backBtn,
      @NonNull LinearLayout bottomPanel, @NonNull MaterialButton confirmBtn,
      @NonNull MaterialButton locateBtn, @NonNull TextView mapLoading,
      @NonNull WebView mapWebview, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.addressInput = addressInput;
    this.backBtn = backBtn;
    this.bottomPanel = bottomPanel;
    this.confirmBtn = confirmBtn;
    this.locateBtn = locateBtn;
    this.mapLoading = mapLoading;
    this.mapWebview = mapWebview;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's layout params from the XML are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand keeps the returned view the layout root. Inflating
    // with true would return the parent, and bind would then search from the wrong view.
    View root = inflater.inflate(R.layout.activity_map_picker, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be the root of this layout, not a container that holds it. Lookups
   * search among rootView's descendants.
   */
  @NonNull
  public static ActivityMapPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every lookup, so after a break it still holds the id that came back
    // null. Checks go address_input, back_btn, bottom_panel, confirm_btn, locate_btn, map_loading,
    // map_webview, top_bar. The first absent one in that order is the only one reported.
    missingId: {
      id = R.id.address_input;
      // findChildViewById returns a type inferred from the variable. If the view at this id is not
      // a TextInputEditText, the assignment throws a ClassCastException rather than breaking to
      // the error path.
      TextInputEditText addressInput = ViewBindings.findChildViewById(rootView, id);
      if (addressInput == null) {
        break missingId;
      }

      id = R.id.back_btn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      MaterialButton confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.locate_btn;
      MaterialButton locateBtn = ViewBindings.findChildViewById(rootView, id);
      if (locateBtn == null) {
        break missingId;
      }

      id = R.id.map_loading;
      TextView mapLoading = ViewBindings.findChildViewById(rootView, id);
      if (mapLoading == null) {
        break missingId;
      }

      id = R.id.map_webview;
      WebView mapWebview = ViewBindings.findChildViewById(rootView, id);
      if (mapWebview == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast requires the layout root to be a
      // ConstraintLayout.
      return new ActivityMapPickerBinding((ConstraintLayout) rootView, addressInput, backBtn,
          bottomPanel, confirmBtn, locateBtn, mapLoading, mapWebview, topBar);
    }
    // Only reachable through a break, at which point id names the missing view. Its resource name
    // goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
