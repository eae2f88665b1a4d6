/*
 * Binds one dataset image item: a FrameLayout root holding a card, a status badge text and a
 * thumbnail. Calling inflate with a parent and attachToParent false fits list adapters, where the
 * parent provides layout parameters but the list does the attaching. bind then resolves the three
 * views or throws.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrazo.app.R;

public final class ItemDatasetImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView statusBadge;

  @NonNull
  public final ImageView thumb;

  private ItemDatasetImageBinding(@NonNull FrameLayout rootView, @NonNull CardView card,
      @NonNull TextView statusBadge, @NonNull ImageView thumb) {
    this.rootView = rootView;
    this.card = card;
    this.statusBadge = statusBadge;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDatasetImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDatasetImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only supplies layout parameters. addView below
    // runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_dataset_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDatasetImageBinding bind(@NonNull View rootView) {
    int id;
    // id follows each lookup, so if status_badge is missing the checks stop there. The message
    // then names status_badge even when thumb is also absent.
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.status_badge;
      TextView statusBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusBadge == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so bind accepts only a view of that class.
      return new ItemDatasetImageBinding((FrameLayout) rootView, card, statusBadge, thumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
