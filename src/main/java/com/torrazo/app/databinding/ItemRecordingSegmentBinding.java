/*
 * Binds the item_recording_segment layout, exposing four text views under a LinearLayout root.
 * Both inflate overloads inflate the layout and delegate to bind. bind resolves each id beneath
 * the root, leaves the labeled block at the first one missing, and otherwise builds the holder
 * through the private constructor. The fields are final, so a holder stays tied to the views it
 * was bound with.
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

public final class ItemRecordingSegmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView durText;

  @NonNull
  public final TextView resText;

  @NonNull
  public final TextView seqText;

  @NonNull
  public final TextView statusText;

  private ItemRecordingSegmentBinding(@NonNull LinearLayout rootView, @NonNull TextView durText,
      @NonNull TextView resText, @NonNull TextView seqText, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.durText = durText;
    this.resText = resText;
    this.seqText = seqText;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingSegmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordingSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout's own root rather than the parent, because attach is false. The parent is
    // used only for layout parameters.
    View root = inflater.inflate(R.layout.item_recording_segment, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingSegmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order: dur_text, res_text, seq_text, status_text. If res_text and
    // status_text were both absent, only res_text would be reported, because the first failure
    // leaves the block.
    missingId: {
      id = R.id.dur_text;
      TextView durText = ViewBindings.findChildViewById(rootView, id);
      if (durText == null) {
        break missingId;
      }

      id = R.id.res_text;
      TextView resText = ViewBindings.findChildViewById(rootView, id);
      if (resText == null) {
        break missingId;
      }

      id = R.id.seq_text;
      TextView seqText = ViewBindings.findChildViewById(rootView, id);
      if (seqText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // All four views were found when this line is reached. The cast requires the bound root to
      // be a LinearLayout.
      return new ItemRecordingSegmentBinding((LinearLayout) rootView, durText, resText, seqText,
          statusText);
    }
    // The numeric id left by the failed lookup is turned into its resource name, so the message
    // identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
