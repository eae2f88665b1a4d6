/*
 * Holds the views of the extraction-progress layout: a progress bar with its text and two buttons.
 * inflate builds the tree from the layout resource and passes its root to bind. bind must find all
 * four views by ID before the private constructor stores them. The finished object is read-only,
 * since every field is final.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class FragmentVideoStepExtractBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind only reaches the constructor after casting its argument to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton manualBtn;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final MaterialButton retryBtn;

  private FragmentVideoStepExtractBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton manualBtn, @NonNull ProgressBar progressBar,
      @NonNull TextView progressText, @NonNull MaterialButton retryBtn) {
    this.rootView = rootView;
    this.manualBtn = manualBtn;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.retryBtn = retryBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoStepExtractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoStepExtractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the optional parent contributes only
    // layout parameters and the attach decision rests on attachToParent alone.
    View root = inflater.inflate(R.layout.fragment_video_step_extract, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoStepExtractBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block is the single failure route, and id keeps the value set just
    // before the failed lookup. With only retry_btn absent, the first three lookups succeed and
    // the message names retry_btn.
    missingId: {
      id = R.id.manual_btn;
      MaterialButton manualBtn = ViewBindings.findChildViewById(rootView, id);
      if (manualBtn == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      MaterialButton retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      return new FragmentVideoStepExtractBinding((LinearLayout) rootView, manualBtn, progressBar,
          progressText, retryBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
