/*
 * Holds typed references to the views of the fragment_strategy layout, whose root is a
 * LinearLayout. Both inflate overloads inflate the layout and then call bind. bind looks up six
 * child views by ID in field order and throws NullPointerException naming the first one that is
 * absent. After construction, every public field is non-null and cannot be reassigned.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

/**
 * getRoot returns the LinearLayout root. Two MaterialButtons, two LinearLayouts, a TextView and a
 * HorizontalScrollView are exposed as final fields.
 */
public final class FragmentStrategyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final LinearLayout chipsContainer;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final MaterialButton copyBtn;

  @NonNull
  public final TextView versionBadge;

  @NonNull
  public final HorizontalScrollView versionScroll;

  /**
   * Private, so bind is the only entry point, and it calls this only after all six lookups return
   * non-null.
   */
  private FragmentStrategyBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton backBtn,
      @NonNull LinearLayout chipsContainer, @NonNull LinearLayout contentContainer,
      @NonNull MaterialButton copyBtn, @NonNull TextView versionBadge,
      @NonNull HorizontalScrollView versionScroll) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.chipsContainer = chipsContainer;
    this.contentContainer = contentContainer;
    this.copyBtn = copyBtn;
    this.versionBadge = versionBadge;
    this.versionScroll = versionScroll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStrategyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent fails on addView. The inflater is always told not to
   * attach, so that bind receives the layout root rather than the parent.
   */
  @NonNull
  public static FragmentStrategyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_strategy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStrategyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null result breaks out with id still set to that view's ID. When all six are
    // found, the return inside the block means the throw after it never runs.
    missingId: {
      id = R.id.back_btn;
      // Because of the assignment, a view at back_btn that is not a MaterialButton raises
      // ClassCastException here instead of the missing-view error.
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.chips_container;
      LinearLayout chipsContainer = ViewBindings.findChildViewById(rootView, id);
      if (chipsContainer == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.copy_btn;
      MaterialButton copyBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyBtn == null) {
        break missingId;
      }

      id = R.id.version_badge;
      TextView versionBadge = ViewBindings.findChildViewById(rootView, id);
      if (versionBadge == null) {
        break missingId;
      }

      id = R.id.version_scroll;
      HorizontalScrollView versionScroll = ViewBindings.findChildViewById(rootView, id);
      if (versionScroll == null) {
        break missingId;
      }

      // The cast comes after every child lookup, so a non-LinearLayout root is reported only once
      // all six children are found.
      return new FragmentStrategyBinding((LinearLayout) rootView, backBtn, chipsContainer,
          contentContainer, copyBtn, versionBadge, versionScroll);
    }
    // The message names the first missing view, e.g. "com.torrazo.app:id/copy_btn".
    String missingId = rootView.getResources().getResourceName(id);
    // The error is unchecked, so inflate and bind declare no exceptions.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
