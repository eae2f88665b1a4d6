/*
 * Holds typed references to the two buttons, the list and the two text views of the
 * fragment_detection_history layout, under its LinearLayout root. Both inflate overloads build the
 * view tree and pass it to bind. bind checks each required child by id and throws on the first one
 * that is missing, so an instance exists only when all five were found.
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
import com.torrazo.app.R;

public final class FragmentDetectionHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final MaterialButton clearBtn;

  @NonNull
  public final RecyclerView detectionList;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView historyCount;

  private FragmentDetectionHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton backBtn, @NonNull MaterialButton clearBtn,
      @NonNull RecyclerView detectionList, @NonNull TextView emptyView,
      @NonNull TextView historyCount) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clearBtn = clearBtn;
    this.detectionList = detectionList;
    this.emptyView = emptyView;
    this.historyCount = historyCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetectionHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetectionHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: the parent only supplies layout params, and addView attaches
    // the view afterwards, so attachToParent true with a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.fragment_detection_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetectionHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.back_btn;
      // The generic lookup is cast to MaterialButton at this assignment, so a view of another type
      // under this id throws ClassCastException instead of reaching the break.
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.clear_btn;
      MaterialButton clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.detection_list;
      RecyclerView detectionList = ViewBindings.findChildViewById(rootView, id);
      if (detectionList == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.history_count;
      TextView historyCount = ViewBindings.findChildViewById(rootView, id);
      if (historyCount == null) {
        break missingId;
      }

      // The root cast runs last, once every child has been found; a root that is not a
      // LinearLayout throws ClassCastException.
      return new FragmentDetectionHistoryBinding((LinearLayout) rootView, backBtn, clearBtn,
          detectionList, emptyView, historyCount);
    }
    // Example: if back_btn is found and clear_btn is missing, id still holds R.id.clear_btn, the
    // later lookups are skipped, and its name appears in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
