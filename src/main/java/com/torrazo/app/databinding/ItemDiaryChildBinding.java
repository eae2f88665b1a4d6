/*
 * Wraps the item_diary_child layout, exposing a nested LinearLayout card and six text views as
 * final fields that are fixed at construction. Each inflate overload passes the inflated root to
 * bind. bind searches under that root for each id in turn, stops at the first one that is absent,
 * and otherwise hands all the views to the private constructor. Callers then take the row view
 * from getRoot and fill in one entry through the fields.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrazo.app.R;

public final class ItemDiaryChildBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This inner card is distinct from the root returned by getRoot, even though both are
   * LinearLayouts.
   */
  @NonNull
  public final LinearLayout childCard;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvClassroom;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPreview;

  @NonNull
  public final TextView tvStatus;

  private ItemDiaryChildBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout childCard,
      @NonNull TextView tvAvatar, @NonNull TextView tvClassroom, @NonNull TextView tvDate,
      @NonNull TextView tvName, @NonNull TextView tvPreview, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.childCard = childCard;
    this.tvAvatar = tvAvatar;
    this.tvClassroom = tvClassroom;
    this.tvDate = tvDate;
    this.tvName = tvName;
    this.tvPreview = tvPreview;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiaryChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiaryChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so that layout parameters can be resolved. With
    // attach false, the returned view is this layout's root and not the parent, so bind receives
    // the right view.
    View root = inflater.inflate(R.layout.item_diary_child, parent, false);
    // A true flag needs a non-null parent, since addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiaryChildBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every failed lookup a single exit. Whatever id was assigned last
    // names the missing view: if the first three lookups succeed and tv_date returns null, tv_date
    // is reported.
    missingId: {
      id = R.id.child_card;
      LinearLayout childCard = ViewBindings.findChildViewById(rootView, id);
      if (childCard == null) {
        break missingId;
      }

      id = R.id.tv_avatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tv_classroom;
      TextView tvClassroom = ViewBindings.findChildViewById(rootView, id);
      if (tvClassroom == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views. The cast then requires the bound root
      // itself to be a LinearLayout.
      return new ItemDiaryChildBinding((LinearLayout) rootView, childCard, tvAvatar, tvClassroom,
          tvDate, tvName, tvPreview, tvStatus);
    }
    // The resource name is looked up only on failure, so a successful bind never pays for it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
