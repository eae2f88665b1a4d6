/*
 * Binds the activity_video_wizard layout's LinearLayout root and twelve required descendants to
 * final fields. The descendants are five numbered step views each paired with a label, a back
 * button and a FrameLayout for wizard content. The inflate overloads inflate that layout and hand
 * its root to bind. bind looks up every id in order and builds the instance only when all twelve
 * are present, otherwise it throws naming the first absent one.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

/**
 * Each step comes as a pair of TextViews, stepN and stepNLabel, for N from 1 to 5. All twelve
 * fields are final and non-null once constructed.
 */
public final class ActivityVideoWizardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView step1;

  @NonNull
  public final TextView step1Label;

  @NonNull
  public final TextView step2;

  @NonNull
  public final TextView step2Label;

  @NonNull
  public final TextView step3;

  @NonNull
  public final TextView step3Label;

  @NonNull
  public final TextView step4;

  @NonNull
  public final TextView step4Label;

  @NonNull
  public final TextView step5;

  @NonNull
  public final TextView step5Label;

  @NonNull
  public final MaterialButton wizardBackBtn;

  @NonNull
  public final FrameLayout wizardContent;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityVideoWizardBinding(@NonNull LinearLayout rootView, @NonNull TextView step1,
      @NonNull TextView step1Label, @NonNull TextView step2, @NonNull TextView step2Label,
      @NonNull TextView step3, @NonNull TextView step3Label, @NonNull TextView step4,
      @NonNull TextView step4Label, @NonNull TextView step5, @NonNull TextView step5Label,
      @NonNull MaterialButton wizardBackBtn, @NonNull FrameLayout wizardContent) {
    this.rootView = rootView;
    this.step1 = step1;
    this.step1Label = step1Label;
    this.step2 = step2;
    this.step2Label = step2Label;
    this.step3 = step3;
    this.step3Label = step3Label;
    this.step4 = step4;
    this.step4Label = step4Label;
    this.step5 = step5;
    this.step5Label = step5Label;
    this.wizardBackBtn = wizardBackBtn;
    this.wizardContent = wizardContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach. Size params from the layout's root element are not
   * resolved against a container.
   */
  @NonNull
  public static ActivityVideoWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root. If the flag is set, the root is
    // then added to the parent by hand, and bind always searches from the layout root.
    View root = inflater.inflate(R.layout.activity_video_wizard, parent, false);
    // Setting the flag with a null parent throws at addView, so a true flag needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of an inflated activity_video_wizard layout. The ids are searched
   * among its descendants, and it is cast to LinearLayout at the end.
   */
  @NonNull
  public static ActivityVideoWizardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups alternate number and label for each step: step1, step1_label, step2, step2_label, up
    // to step5_label, then wizard_back_btn and wizard_content. With step3 and wizard_content both
    // absent, the exception names step3, since id is set before each search and a break keeps it.
    missingId: {
      id = R.id.step1;
      TextView step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step1_label;
      TextView step1Label = ViewBindings.findChildViewById(rootView, id);
      if (step1Label == null) {
        break missingId;
      }

      id = R.id.step2;
      TextView step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step2_label;
      TextView step2Label = ViewBindings.findChildViewById(rootView, id);
      if (step2Label == null) {
        break missingId;
      }

      id = R.id.step3;
      TextView step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.step3_label;
      TextView step3Label = ViewBindings.findChildViewById(rootView, id);
      if (step3Label == null) {
        break missingId;
      }

      id = R.id.step4;
      TextView step4 = ViewBindings.findChildViewById(rootView, id);
      if (step4 == null) {
        break missingId;
      }

      id = R.id.step4_label;
      TextView step4Label = ViewBindings.findChildViewById(rootView, id);
      if (step4Label == null) {
        break missingId;
      }

      id = R.id.step5;
      TextView step5 = ViewBindings.findChildViewById(rootView, id);
      if (step5 == null) {
        break missingId;
      }

      id = R.id.step5_label;
      TextView step5Label = ViewBindings.findChildViewById(rootView, id);
      if (step5Label == null) {
        break missingId;
      }

      id = R.id.wizard_back_btn;
      MaterialButton wizardBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (wizardBackBtn == null) {
        break missingId;
      }

      id = R.id.wizard_content;
      // The last lookup. Passing it means all twelve views were found.
      FrameLayout wizardContent = ViewBindings.findChildViewById(rootView, id);
      if (wizardContent == null) {
        break missingId;
      }

      // Reached only with twelve non-null views. The root must be a LinearLayout or this cast
      // throws a ClassCastException.
      return new ActivityVideoWizardBinding((LinearLayout) rootView, step1, step1Label, step2,
          step2Label, step3, step3Label, step4, step4Label, step5, step5Label, wizardBackBtn,
          wizardContent);
    }
    // Reached only through a break, with id holding the first missing view's id, expanded to its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
