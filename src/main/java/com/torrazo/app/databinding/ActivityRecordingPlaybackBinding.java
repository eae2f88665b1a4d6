/*
 * Binds the activity_recording_playback layout's CoordinatorLayout root and eleven required
 * descendants to final fields. Those descendants include a toolbar, a session RecyclerView, a
 * VideoView with seek bar, play/pause button and time labels, plus loading and status views. The
 * inflate overloads inflate the layout and pass its root to bind. bind looks up each id in turn
 * and either returns a fully populated instance or throws at the first missing view. The binding
 * holds references only and adds no listeners or state.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.torrazo.app.R;

public final class ActivityRecordingPlaybackBinding implements ViewBinding {
  /**
   * Kept private and typed as CoordinatorLayout, so getRoot can return the concrete root type
   * while still satisfying ViewBinding.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView cacheStatus;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final ImageButton playPauseBtn;

  @NonNull
  public final LinearLayout playerPanel;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final RecyclerView sessionList;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView totalTime;

  @NonNull
  public final VideoView videoView;

  private ActivityRecordingPlaybackBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView cacheStatus, @NonNull TextView currentTime, @NonNull TextView emptyText,
      @NonNull ProgressBar loadingBar, @NonNull ImageButton playPauseBtn,
      @NonNull LinearLayout playerPanel, @NonNull SeekBar seekBar,
      @NonNull RecyclerView sessionList, @NonNull MaterialToolbar toolbar,
      @NonNull TextView totalTime, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.cacheStatus = cacheStatus;
    this.currentTime = currentTime;
    this.emptyText = emptyText;
    this.loadingBar = loadingBar;
    this.playPauseBtn = playPauseBtn;
    this.playerPanel = playerPanel;
    this.seekBar = seekBar;
    this.sessionList = sessionList;
    this.toolbar = toolbar;
    this.totalTime = totalTime;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach. The caller places the returned root, for example
   * with setContentView on getRoot().
   */
  @NonNull
  public static ActivityRecordingPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordingPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so the root's layout params are built for it.
    // Attaching happens manually below, so that root stays the layout's own root view.
    View root = inflater.inflate(R.layout.activity_recording_playback, parent, false);
    // True requires a non-null parent; false leaves the root detached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run through rootView's descendants, so rootView must be the inflated layout root. A
   * view that only contains it would also fail the cast at the end.
   */
  @NonNull
  public static ActivityRecordingPlaybackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block works as a single exit for any missing view. Order is cache_status,
    // current_time, empty_text, loading_bar, play_pause_btn, player_panel, seek_bar, session_list,
    // toolbar, total_time, video_view. If current_time and video_view are both missing, the
    // exception names current_time.
    missingId: {
      id = R.id.cache_status;
      // The result's type is inferred from the variable. A view of another class at this id throws
      // a ClassCastException here instead of taking the missing-view path.
      TextView cacheStatus = ViewBindings.findChildViewById(rootView, id);
      if (cacheStatus == null) {
        break missingId;
      }

      id = R.id.current_time;
      TextView currentTime = ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.play_pause_btn;
      ImageButton playPauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (playPauseBtn == null) {
        break missingId;
      }

      id = R.id.player_panel;
      LinearLayout playerPanel = ViewBindings.findChildViewById(rootView, id);
      if (playerPanel == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.session_list;
      RecyclerView sessionList = ViewBindings.findChildViewById(rootView, id);
      if (sessionList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // All eleven lookups returned non-null by this point. The root must actually be a
      // CoordinatorLayout or this cast throws.
      return new ActivityRecordingPlaybackBinding((CoordinatorLayout) rootView, cacheStatus,
          currentTime, emptyText, loadingBar, playPauseBtn, playerPanel, seekBar, sessionList,
          toolbar, totalTime, videoView);
    }
    // id still holds the value set just before the failing lookup. getResourceName expands it to
    // the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException with the resource name appended, not as
    // a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
