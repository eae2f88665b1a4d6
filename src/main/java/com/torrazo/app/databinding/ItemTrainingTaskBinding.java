/*
 * Maps the item_training_task layout onto typed fields: a card root, four text views, two rows, a
 * progress indicator and two buttons. inflate builds the tree and bind resolves each ID in a fixed
 * order. The first lookup that returns null stops bind, and it throws a NullPointerException
 * naming that ID. Because the constructor is private and reached only from bind, a caller never
 * holds a binding with an unresolved view.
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
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.torrazo.app.R;

public final class ItemTrainingTaskBinding implements ViewBinding {
  /**
   * The card view is the layout root; bind casts to MaterialCardView, so a root of another class
   * fails at that cast.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView accuracyText;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final TextView lossText;

  /**
   * Like actionRow, this is a LinearLayout rather than a text view; bind casts the found view to
   * that type.
   */
  @NonNull
  public final LinearLayout metricsRow;

  /**
   * A LinearProgressIndicator, not a plain ProgressBar; a view under progress_bar of another class
   * fails with a ClassCastException when bind assigns it.
   */
  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final MaterialButton publishBtn;

  @NonNull
  public final TextView taskName;

  @NonNull
  public final TextView taskStatus;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final MaterialButton viewLogBtn;

  /**
   * Ten child views in the same order as the fields. Several neighbouring parameters share a type,
   * for example taskName, taskStatus and timeText, so an argument swap would compile and silently
   * bind the wrong views.
   */
  private ItemTrainingTaskBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView accuracyText, @NonNull LinearLayout actionRow,
      @NonNull TextView lossText, @NonNull LinearLayout metricsRow,
      @NonNull LinearProgressIndicator progressBar, @NonNull MaterialButton publishBtn,
      @NonNull TextView taskName, @NonNull TextView taskStatus, @NonNull TextView timeText,
      @NonNull MaterialButton viewLogBtn) {
    this.rootView = rootView;
    this.accuracyText = accuracyText;
    this.actionRow = actionRow;
    this.lossText = lossText;
    this.metricsRow = metricsRow;
    this.progressBar = progressBar;
    this.publishBtn = publishBtn;
    this.taskName = taskName;
    this.taskStatus = taskStatus;
    this.timeText = timeText;
    this.viewLogBtn = viewLogBtn;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrainingTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTrainingTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent but attachToRoot false yields layout params sized for that
    // parent without adding the view. Adding happens below, and only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_training_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrainingTaskBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error.
    int id;
    // Ten lookups, each guarded the same way; a failure jumps past the return straight to the
    // throw below the block.
    missingId: {
      id = R.id.accuracy_text;
      TextView accuracyText = ViewBindings.findChildViewById(rootView, id);
      if (accuracyText == null) {
        break missingId;
      }

      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.loss_text;
      TextView lossText = ViewBindings.findChildViewById(rootView, id);
      if (lossText == null) {
        break missingId;
      }

      id = R.id.metrics_row;
      LinearLayout metricsRow = ViewBindings.findChildViewById(rootView, id);
      if (metricsRow == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // The lookup is generic, so the declared type here sets the cast that checks the found view.
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.publish_btn;
      MaterialButton publishBtn = ViewBindings.findChildViewById(rootView, id);
      if (publishBtn == null) {
        break missingId;
      }

      id = R.id.task_name;
      TextView taskName = ViewBindings.findChildViewById(rootView, id);
      if (taskName == null) {
        break missingId;
      }

      id = R.id.task_status;
      TextView taskStatus = ViewBindings.findChildViewById(rootView, id);
      if (taskStatus == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.view_log_btn;
      MaterialButton viewLogBtn = ViewBindings.findChildViewById(rootView, id);
      if (viewLogBtn == null) {
        break missingId;
      }

      // Runs only when all ten children were found; the root cast is the final check before the
      // binding exists.
      return new ItemTrainingTaskBinding((MaterialCardView) rootView, accuracyText, actionRow,
          lossText, metricsRow, progressBar, publishBtn, taskName, taskStatus, timeText,
          viewLogBtn);
    }
    // Lookups run in alphabetical ID order. If metrics_row and view_log_btn are both missing, id
    // still holds metrics_row's ID when the loop breaks, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
