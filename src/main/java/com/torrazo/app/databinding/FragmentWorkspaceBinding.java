/*
 * Exposes the eight entry containers of the workspace screen, all LinearLayouts, under a
 * ScrollView root. The entries are separate named fields rather than a collection, so each is
 * reached by its own name. inflate creates the tree from the layout resource and defers to bind.
 * bind checks every entry ID before the private constructor stores the views.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrazo.app.R;

public final class FragmentWorkspaceBinding implements ViewBinding {
  /**
   * Unlike the video step layouts, this root is a ScrollView, and bind casts to that type. The
   * entries are LinearLayouts found among its descendants, not the root itself.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout entryAlert;

  @NonNull
  public final LinearLayout entryAnnotation;

  @NonNull
  public final LinearLayout entryDiary;

  @NonNull
  public final LinearLayout entryPet;

  @NonNull
  public final LinearLayout entryPlayback;

  @NonNull
  public final LinearLayout entryStudent;

  @NonNull
  public final LinearLayout entryTeacher;

  @NonNull
  public final LinearLayout entryTraining;

  private FragmentWorkspaceBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout entryAlert, @NonNull LinearLayout entryAnnotation,
      @NonNull LinearLayout entryDiary, @NonNull LinearLayout entryPet,
      @NonNull LinearLayout entryPlayback, @NonNull LinearLayout entryStudent,
      @NonNull LinearLayout entryTeacher, @NonNull LinearLayout entryTraining) {
    this.rootView = rootView;
    this.entryAlert = entryAlert;
    this.entryAnnotation = entryAnnotation;
    this.entryDiary = entryDiary;
    this.entryPet = entryPet;
    this.entryPlayback = entryPlayback;
    this.entryStudent = entryStudent;
    this.entryTeacher = entryTeacher;
    this.entryTraining = entryTraining;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkspaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout parameters from a container until it is attached
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkspaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. When attachToParent is true, parent must be
    // non-null for addView below.
    View root = inflater.inflate(R.layout.fragment_workspace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkspaceBinding bind(@NonNull View rootView) {
    int id;
    // IDs are checked alphabetically from entry_alert to entry_training, and id tracks the current
    // lookup so a break reports the first missing one. For example, the message names entry_diary
    // when entry_diary and entry_pet are both absent.
    missingId: {
      id = R.id.entry_alert;
      LinearLayout entryAlert = ViewBindings.findChildViewById(rootView, id);
      if (entryAlert == null) {
        break missingId;
      }

      id = R.id.entry_annotation;
      LinearLayout entryAnnotation = ViewBindings.findChildViewById(rootView, id);
      if (entryAnnotation == null) {
        break missingId;
      }

      id = R.id.entry_diary;
      LinearLayout entryDiary = ViewBindings.findChildViewById(rootView, id);
      if (entryDiary == null) {
        break missingId;
      }

      id = R.id.entry_pet;
      LinearLayout entryPet = ViewBindings.findChildViewById(rootView, id);
      if (entryPet == null) {
        break missingId;
      }

      id = R.id.entry_playback;
      LinearLayout entryPlayback = ViewBindings.findChildViewById(rootView, id);
      if (entryPlayback == null) {
        break missingId;
      }

      id = R.id.entry_student;
      LinearLayout entryStudent = ViewBindings.findChildViewById(rootView, id);
      if (entryStudent == null) {
        break missingId;
      }

      id = R.id.entry_teacher;
      LinearLayout entryTeacher = ViewBindings.findChildViewById(rootView, id);
      if (entryTeacher == null) {
        break missingId;
      }

      id = R.id.entry_training;
      LinearLayout entryTraining = ViewBindings.findChildViewById(rootView, id);
      if (entryTraining == null) {
        break missingId;
      }

      // The ScrollView cast fails with ClassCastException if bind is handed a root of another
      // class, even when all eight entries were found.
      return new FragmentWorkspaceBinding((ScrollView) rootView, entryAlert, entryAnnotation,
          entryDiary, entryPet, entryPlayback, entryStudent, entryTeacher, entryTraining);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
