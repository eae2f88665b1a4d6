/*
 * Resolves the five views of the video-choice layout once and keeps them in public final fields
 * for the fragment that shows it. Both inflate methods inflate the layout and hand the root to
 * bind. bind looks each view up by ID, stops at the first missing one with an exception, and
 * otherwise builds the object through the private constructor. getRoot then returns the top
 * LinearLayout.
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

import com.google.android.material.button.MaterialButton;
import com.torrazo.app.R;

public final class FragmentVideoStepChooseBinding implements ViewBinding {
  /**
   * This is the top of the layout. bind casts its argument to LinearLayout, so passing a view of
   * another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton chooseVideoBtn;

  @NonNull
  public final MaterialButton nextBtn;

  @NonNull
  public final TextView videoDuration;

  @NonNull
  public final LinearLayout videoInfoCard;

  @NonNull
  public final TextView videoName;

  private FragmentVideoStepChooseBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton chooseVideoBtn, @NonNull MaterialButton nextBtn,
      @NonNull TextView videoDuration, @NonNull LinearLayout videoInfoCard,
      @NonNull TextView videoName) {
    this.rootView = rootView;
    this.chooseVideoBtn = chooseVideoBtn;
    this.nextBtn = nextBtn;
    this.videoDuration = videoDuration;
    this.videoInfoCard = videoInfoCard;
    this.videoName = videoName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoStepChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoStepChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters. Attaching
    // happens through addView below, which throws NullPointerException if attachToParent is true
    // while parent is null.
    View root = inflater.inflate(R.layout.fragment_video_step_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoStepChooseBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the shared error path with id still set to that view's ID. If
    // both next_btn and video_name were absent, the message would name next_btn, the earlier of
    // the two.
    missingId: {
      id = R.id.choose_video_btn;
      MaterialButton chooseVideoBtn = ViewBindings.findChildViewById(rootView, id);
      if (chooseVideoBtn == null) {
        break missingId;
      }

      id = R.id.next_btn;
      MaterialButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.video_duration;
      TextView videoDuration = ViewBindings.findChildViewById(rootView, id);
      if (videoDuration == null) {
        break missingId;
      }

      id = R.id.video_info_card;
      LinearLayout videoInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (videoInfoCard == null) {
        break missingId;
      }

      id = R.id.video_name;
      TextView videoName = ViewBindings.findChildViewById(rootView, id);
      if (videoName == null) {
        break missingId;
      }

      return new FragmentVideoStepChooseBinding((LinearLayout) rootView, chooseVideoBtn, nextBtn,
          videoDuration, videoInfoCard, videoName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
