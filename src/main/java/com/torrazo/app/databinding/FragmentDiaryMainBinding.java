/*
 * Binds the fragment_diary_main layout: two text views, two LinearLayouts and a RecyclerView below
 * a LinearLayout root. The inflate overloads build the view tree and defer to bind, which resolves
 * the five ids in a fixed order and builds the holder only if none is missing.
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

public final class FragmentDiaryMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnGenerate;

  @NonNull
  public final TextView btnSettings;

  @NonNull
  public final LinearLayout entryImageManage;

  @NonNull
  public final LinearLayout entryPhrase;

  @NonNull
  public final RecyclerView recyclerChildren;

  /**
   * The constructor is private, so bind is the only way to get an instance, and the fields never
   * change after it.
   */
  private FragmentDiaryMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnGenerate,
      @NonNull TextView btnSettings, @NonNull LinearLayout entryImageManage,
      @NonNull LinearLayout entryPhrase, @NonNull RecyclerView recyclerChildren) {
    this.rootView = rootView;
    this.btnGenerate = btnGenerate;
    this.btnSettings = btnSettings;
    this.entryImageManage = entryImageManage;
    this.entryPhrase = entryPhrase;
    this.recyclerChildren = recyclerChildren;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiaryMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from its XML layout_ attributes and stays
    // detached; the caller must add getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiaryMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching nothing lets the inflater build layout params from it; the
    // addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_diary_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiaryMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_generate;
      TextView btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      TextView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.entry_image_manage;
      // This is the same unchecked generic lookup as the others, so the view under this id must be
      // a LinearLayout or the assignment throws ClassCastException.
      LinearLayout entryImageManage = ViewBindings.findChildViewById(rootView, id);
      if (entryImageManage == null) {
        break missingId;
      }

      id = R.id.entry_phrase;
      LinearLayout entryPhrase = ViewBindings.findChildViewById(rootView, id);
      if (entryPhrase == null) {
        break missingId;
      }

      id = R.id.recycler_children;
      RecyclerView recyclerChildren = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChildren == null) {
        break missingId;
      }

      return new FragmentDiaryMainBinding((LinearLayout) rootView, btnGenerate, btnSettings,
          entryImageManage, entryPhrase, recyclerChildren);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name, and
    // only the first missing id is reported even when later ones are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
