/*
 * Binds the dialog_detections layout's LinearLayout root and five required descendants to final
 * fields. These are two buttons, a count text, a RecyclerView and an empty-state text. Both
 * inflate overloads end in bind, which resolves each id in order. bind builds the instance only
 * when all five are found and otherwise throws, naming the first missing one.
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

public final class DialogDetectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton clearBtn;

  @NonNull
  public final MaterialButton closeBtn;

  @NonNull
  public final TextView detectionCount;

  @NonNull
  public final RecyclerView detectionList;

  @NonNull
  public final TextView emptyView;

  private DialogDetectionsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton clearBtn,
      @NonNull MaterialButton closeBtn, @NonNull TextView detectionCount,
      @NonNull RecyclerView detectionList, @NonNull TextView emptyView) {
    this.rootView = rootView;
    this.clearBtn = clearBtn;
    this.closeBtn = closeBtn;
    this.detectionCount = detectionCount;
    this.detectionList = detectionList;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the returned root is detached and its layout params are not built for
   * any container.
   */
  @NonNull
  public static DialogDetectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDetectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, which keeps the returned view the layout root that bind
    // expects. A requested attach is then done with addView.
    View root = inflater.inflate(R.layout.dialog_detections, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDetectionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order is clear_btn, close_btn, detection_count, detection_list, empty_view. id is set before
    // each search, so with close_btn and empty_view both missing, only close_btn appears in the
    // message.
    missingId: {
      id = R.id.clear_btn;
      MaterialButton clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.close_btn;
      MaterialButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.detection_count;
      TextView detectionCount = ViewBindings.findChildViewById(rootView, id);
      if (detectionCount == null) {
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

      // All five views were found by this point. The root is cast to LinearLayout and fails with a
      // ClassCastException if it is another type.
      return new DialogDetectionsBinding((LinearLayout) rootView, clearBtn, closeBtn,
          detectionCount, detectionList, emptyView);
    }
    // Reached only through a break. The numeric id is expanded to its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
