/*
 * Holds typed references to the six child views of the fragment_training_center layout, whose root
 * is a LinearLayout. The two inflate overloads inflate the layout and call bind. bind looks up
 * each view by ID in field order and throws NullPointerException naming the first one absent. All
 * public fields are final and non-null once a binding exists.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.torrazo.app.R;

/**
 * getRoot returns the LinearLayout root. Three MaterialButtons, a TextView, a
 * LinearProgressIndicator and a RecyclerView are exposed as final fields.
 */
public final class FragmentTrainingCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final TextView emptyView;

  /**
   * loading has the Material LinearProgressIndicator type, so the view at that ID must be that
   * class or a subclass of it. A mismatch fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final LinearProgressIndicator loading;

  @NonNull
  public final MaterialButton newTaskBtn;

  @NonNull
  public final MaterialButton refreshBtn;

  @NonNull
  public final RecyclerView taskList;

  /**
   * Private, so bind is the only way to build a binding, and only after all six lookups succeed.
   */
  private FragmentTrainingCenterBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton backBtn, @NonNull TextView emptyView,
      @NonNull LinearProgressIndicator loading, @NonNull MaterialButton newTaskBtn,
      @NonNull MaterialButton refreshBtn, @NonNull RecyclerView taskList) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.loading = loading;
    this.newTaskBtn = newTaskBtn;
    this.refreshBtn = refreshBtn;
    this.taskList = taskList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrainingCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses parent for layout params without attaching, so bind receives the layout root. A
   * true attachToParent with a null parent fails on addView.
   */
  @NonNull
  public static FragmentTrainingCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_training_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrainingCenterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to that view's ID. The return inside the
    // block means the code after it runs only on failure.
    missingId: {
      // back_btn is also an ID in the strategy binding. Lookups are confined to this binding's own
      // root, so the two never resolve to each other's views.
      id = R.id.back_btn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearProgressIndicator loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.new_task_btn;
      MaterialButton newTaskBtn = ViewBindings.findChildViewById(rootView, id);
      if (newTaskBtn == null) {
        break missingId;
      }

      id = R.id.refresh_btn;
      MaterialButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.task_list;
      RecyclerView taskList = ViewBindings.findChildViewById(rootView, id);
      if (taskList == null) {
        break missingId;
      }

      // The root is cast only after all six children are found, so a wrong root type surfaces as
      // ClassCastException here.
      return new FragmentTrainingCenterBinding((LinearLayout) rootView, backBtn, emptyView, loading,
          newTaskBtn, refreshBtn, taskList);
    }
    // The message names the first missing view, e.g. "com.torrazo.app:id/task_list".
    String missingId = rootView.getResources().getResourceName(id);
    // The error is unchecked, so callers of inflate or bind need no exception handling.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
