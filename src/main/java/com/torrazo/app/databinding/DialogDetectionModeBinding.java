/*
 * Binds the dialog_detection_mode layout's LinearLayout root and nine required descendants to
 * final fields. These are three option rows, each with a matching dot view, two text views and a
 * reset button. Both inflate overloads inflate the layout and pass its root to bind. bind either
 * returns an instance with every field set or throws for the first id it cannot find.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class DialogDetectionModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accelText;

  @NonNull
  public final TextView currentModeText;

  /**
   * The three dot fields are typed as plain View, so any view class at those ids is accepted
   * without a cast failure.
   */
  @NonNull
  public final View dotAccurate;

  @NonNull
  public final View dotAuto;

  @NonNull
  public final View dotFluent;

  @NonNull
  public final LinearLayout optAccurate;

  @NonNull
  public final LinearLayout optAuto;

  @NonNull
  public final LinearLayout optFluent;

  @NonNull
  public final MaterialButton resetModeBtn;

  private DialogDetectionModeBinding(@NonNull LinearLayout rootView, @NonNull TextView accelText,
      @NonNull TextView currentModeText, @NonNull View dotAccurate, @NonNull View dotAuto,
      @NonNull View dotFluent, @NonNull LinearLayout optAccurate, @NonNull LinearLayout optAuto,
      @NonNull LinearLayout optFluent, @NonNull MaterialButton resetModeBtn) {
    this.rootView = rootView;
    this.accelText = accelText;
    this.currentModeText = currentModeText;
    this.dotAccurate = dotAccurate;
    this.dotAuto = dotAuto;
    this.dotFluent = dotFluent;
    this.optAccurate = optAccurate;
    this.optAuto = optAuto;
    this.optFluent = optFluent;
    this.resetModeBtn = resetModeBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and no attach, which suits a view handed to a container later, for
   * example as dialog content.
   */
  @NonNull
  public static DialogDetectionModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDetectionModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, so root is always the layout root. With true the
    // inflater would return the parent instead, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.dialog_detection_mode, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDetectionModeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first writes its id, so a break leaves id at the failing one. Order is
    // accel_text, current_mode_text, dot_accurate, dot_auto, dot_fluent, opt_accurate, opt_auto,
    // opt_fluent, reset_mode_btn. If both dot_auto and opt_fluent are missing, dot_auto is
    // reported.
    missingId: {
      id = R.id.accel_text;
      TextView accelText = ViewBindings.findChildViewById(rootView, id);
      if (accelText == null) {
        break missingId;
      }

      id = R.id.current_mode_text;
      TextView currentModeText = ViewBindings.findChildViewById(rootView, id);
      if (currentModeText == null) {
        break missingId;
      }

      id = R.id.dot_accurate;
      // The inferred type here is View, so this lookup fails only when the id is absent, never on
      // type.
      View dotAccurate = ViewBindings.findChildViewById(rootView, id);
      if (dotAccurate == null) {
        break missingId;
      }

      id = R.id.dot_auto;
      View dotAuto = ViewBindings.findChildViewById(rootView, id);
      if (dotAuto == null) {
        break missingId;
      }

      id = R.id.dot_fluent;
      View dotFluent = ViewBindings.findChildViewById(rootView, id);
      if (dotFluent == null) {
        break missingId;
      }

      id = R.id.opt_accurate;
      LinearLayout optAccurate = ViewBindings.findChildViewById(rootView, id);
      if (optAccurate == null) {
        break missingId;
      }

      id = R.id.opt_auto;
      LinearLayout optAuto = ViewBindings.findChildViewById(rootView, id);
      if (optAuto == null) {
        break missingId;
      }

      id = R.id.opt_fluent;
      LinearLayout optFluent = ViewBindings.findChildViewById(rootView, id);
      if (optFluent == null) {
        break missingId;
      }

      id = R.id.reset_mode_btn;
      MaterialButton resetModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetModeBtn == null) {
        break missingId;
      }

      // Reached only when all nine views were found. The cast requires the layout root to be a
      // LinearLayout.
      return new DialogDetectionModeBinding((LinearLayout) rootView, accelText, currentModeText,
          dotAccurate, dotAuto, dotFluent, optAccurate, optAuto, optFluent, resetModeBtn);
    }
    // id holds the first missing view's id, which getResourceName turns into a readable resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
