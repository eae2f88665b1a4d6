/*
 * Holds typed references to the four child views of the fragment_teacher_image layout, under a
 * LinearLayout root. Both inflate overloads go through bind. bind finds each view by ID in field
 * order and throws NullPointerException naming the first missing one. A successful binding
 * therefore has all fields non-null and final.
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

public final class FragmentTeacherImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnBack and btnImport are typed as TextView, so any view whose class is a TextView or extends
   * it satisfies the lookup.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnImport;

  @NonNull
  public final RecyclerView recyclerImportPhotos;

  @NonNull
  public final LinearLayout tabContainer;

  /**
   * Private, so bind is the only caller, and only once all four views are found.
   */
  private FragmentTeacherImageBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnImport, @NonNull RecyclerView recyclerImportPhotos,
      @NonNull LinearLayout tabContainer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnImport = btnImport;
    this.recyclerImportPhotos = recyclerImportPhotos;
    this.tabContainer = tabContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeacherImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated against parent for layout params but never auto-attached, so bind gets
   * the layout root. A true flag with a null parent fails on addView.
   */
  @NonNull
  public static FragmentTeacherImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_teacher_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeacherImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Four lookups, each breaking out on null with id left at the failed ID. Success returns
    // inside the block, so the throw below runs only on a failure.
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_import;
      TextView btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.recycler_import_photos;
      // recyclerImportPhotos is looked up like any other view. Setting up its adapter or layout
      // manager is left to whoever holds the binding.
      RecyclerView recyclerImportPhotos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerImportPhotos == null) {
        break missingId;
      }

      id = R.id.tab_container;
      LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four children are found.
      return new FragmentTeacherImageBinding((LinearLayout) rootView, btnBack, btnImport,
          recyclerImportPhotos, tabContainer);
    }
    // The resource name of the first missing view goes into the message, e.g.
    // "com.torrazo.app:id/tab_container".
    String missingId = rootView.getResources().getResourceName(id);
    // The error is unchecked, so neither bind nor inflate declares it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
