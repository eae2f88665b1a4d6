/*
 * Holds typed references to the four child views of the fragment_teacher_phrase layout, under a
 * LinearLayout root. Inflation through either inflate overload ends in bind. bind looks up each
 * view by ID in field order and throws NullPointerException naming the first one missing. Fields
 * are final and non-null once construction completes.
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

import com.torrazo.app.R;

/**
 * btn_back is also an ID in the teacher image binding. Each bind searches only under its own root,
 * so the shared name does not mix up the two layouts.
 */
public final class FragmentTeacherPhraseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final LinearLayout categoryTabs;

  @NonNull
  public final RecyclerView recyclerPhrases;

  /**
   * Private, so bind is the only caller, and only once all four lookups succeed.
   */
  private FragmentTeacherPhraseBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdd,
      @NonNull TextView btnBack, @NonNull LinearLayout categoryTabs,
      @NonNull RecyclerView recyclerPhrases) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnBack = btnBack;
    this.categoryTabs = categoryTabs;
    this.recyclerPhrases = recyclerPhrases;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeacherPhraseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params, and attaching is a separate addView call. That separation is
   * why bind gets the inflated root and not the parent, and why a true flag needs a non-null
   * parent.
   */
  @NonNull
  public static FragmentTeacherPhraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_teacher_phrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeacherPhraseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out with id holding the failed ID. Only a full success reaches the
    // return inside the block.
    missingId: {
      id = R.id.btn_add;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.category_tabs;
      LinearLayout categoryTabs = ViewBindings.findChildViewById(rootView, id);
      if (categoryTabs == null) {
        break missingId;
      }

      id = R.id.recycler_phrases;
      RecyclerView recyclerPhrases = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPhrases == null) {
        break missingId;
      }

      // A root of another class throws ClassCastException here, after all four children have been
      // checked.
      return new FragmentTeacherPhraseBinding((LinearLayout) rootView, btnAdd, btnBack,
          categoryTabs, recyclerPhrases);
    }
    // The message names the first missing view, e.g. "com.torrazo.app:id/category_tabs".
    String missingId = rootView.getResources().getResourceName(id);
    // The error is unchecked, so inflate and bind declare no exceptions.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
