/*
 * Holds typed references to the children of the item_recording_session layout: a title, date,
 * duration and count text views, a status indicator view and a container for segment rows. Either
 * inflate overload hands the inflated root to bind. bind looks up the six ids in order and only
 * then calls the private constructor, so a returned holder never has an unresolved field. A
 * missing id or a root that is not a LinearLayout makes bind throw.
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

public final class ItemRecordingSessionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as a LinearLayout. Any rows placed into it are not bound by this class and have to
   * be tracked by whatever adds them.
   */
  @NonNull
  public final LinearLayout segmentContainer;

  @NonNull
  public final TextView sessionDate;

  @NonNull
  public final TextView sessionDuration;

  @NonNull
  public final TextView sessionSegmentCount;

  /**
   * Declared as a plain View, so any widget carrying this id satisfies the lookup, and callers get
   * only View methods through the field.
   */
  @NonNull
  public final View sessionStatusDot;

  @NonNull
  public final TextView sessionTitle;

  private ItemRecordingSessionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout segmentContainer, @NonNull TextView sessionDate,
      @NonNull TextView sessionDuration, @NonNull TextView sessionSegmentCount,
      @NonNull View sessionStatusDot, @NonNull TextView sessionTitle) {
    this.rootView = rootView;
    this.segmentContainer = segmentContainer;
    this.sessionDate = sessionDate;
    this.sessionDuration = sessionDuration;
    this.sessionSegmentCount = sessionSegmentCount;
    this.sessionStatusDot = sessionStatusDot;
    this.sessionTitle = sessionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordingSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns this layout's root, as bind requires, while the parent
    // still supplies layout parameters.
    View root = inflater.inflate(R.layout.item_recording_session, parent, false);
    // Requires a non-null parent whenever the flag is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingSessionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each search, so after a break it names the lookup that failed. For
    // example, if only session_duration is missing, the first two lookups succeed and the error
    // reports session_duration.
    missingId: {
      id = R.id.segment_container;
      LinearLayout segmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentContainer == null) {
        break missingId;
      }

      id = R.id.session_date;
      TextView sessionDate = ViewBindings.findChildViewById(rootView, id);
      if (sessionDate == null) {
        break missingId;
      }

      id = R.id.session_duration;
      TextView sessionDuration = ViewBindings.findChildViewById(rootView, id);
      if (sessionDuration == null) {
        break missingId;
      }

      id = R.id.session_segment_count;
      TextView sessionSegmentCount = ViewBindings.findChildViewById(rootView, id);
      if (sessionSegmentCount == null) {
        break missingId;
      }

      id = R.id.session_status_dot;
      View sessionStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (sessionStatusDot == null) {
        break missingId;
      }

      id = R.id.session_title;
      TextView sessionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sessionTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups returned views. The cast throws ClassCastException if
      // the bound root is not a LinearLayout.
      return new ItemRecordingSessionBinding((LinearLayout) rootView, segmentContainer, sessionDate,
          sessionDuration, sessionSegmentCount, sessionStatusDot, sessionTitle);
    }
    // Converts the failed numeric id to its resource name, so the NullPointerException message
    // states which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
