/*
 * Binds the small fragment_diary_settings layout, a back text view and a CheckBox under a
 * LinearLayout root, along the same inflate-then-bind path as the other holders: bind checks both
 * ids and throws if either is absent.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrazo.app.R;

public final class FragmentDiarySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final CheckBox cbHideFaces;

  private FragmentDiarySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBack, @NonNull CheckBox cbHideFaces) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.cbHideFaces = cbHideFaces;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiarySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiarySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; the addView below does it and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_diary_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiarySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.cb_hide_faces;
      // A view under cb_hide_faces that is not a CheckBox fails with ClassCastException at this
      // assignment.
      CheckBox cbHideFaces = ViewBindings.findChildViewById(rootView, id);
      if (cbHideFaces == null) {
        break missingId;
      }

      return new FragmentDiarySettingsBinding((LinearLayout) rootView, btnBack, cbHideFaces);
    }
    // If btn_back is missing, cb_hide_faces is never looked up and only btn_back is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
