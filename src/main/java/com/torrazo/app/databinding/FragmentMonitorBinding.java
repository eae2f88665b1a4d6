/*
 * Gives typed access to thirty-five views of the fragment_monitor layout plus its ConstraintLayout
 * root, so callers reach them as fields instead of through repeated findViewById calls and casts.
 * Both inflate methods inflate the layout and pass the new root to bind. bind looks each view up
 * in a fixed order and either builds the binding or throws NullPointerException naming the first
 * ID it could not find. Because bind is the only caller of the private constructor, every field of
 * an existing binding holds a non-null view found beneath getRoot().
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torrazo.app.R;
import com.torrazo.app.ui.monitor.PetOverlayView;

/**
 * Final with a private constructor, so instances come only from bind or from the inflate methods
 * that end in it; the fields are final too, so a binding keeps pointing at the same views for its
 * whole life.
 */
public final class FragmentMonitorBinding implements ViewBinding {
  /**
   * Held privately and handed out through getRoot, which ViewBinding requires; it is the view bind
   * searched, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView appMemText;

  @NonNull
  public final TextView confidenceText;

  @NonNull
  public final ProgressBar cpuBar;

  @NonNull
  public final TextView cpuText;

  /**
   * Declared as TextView, so the layout must place a TextView or a subclass at this ID, and any
   * button-like behaviour here comes only through View methods such as setOnClickListener.
   */
  @NonNull
  public final TextView detailMonitorBtn;

  @NonNull
  public final TextView detectionLabel;

  @NonNull
  public final MaterialButton detectionModeBtn;

  @NonNull
  public final TextView detectionText;

  @NonNull
  public final TextView fpsText;

  @NonNull
  public final MaterialButton historyButton;

  @NonNull
  public final TextView inferenceConfigBtn;

  @NonNull
  public final ProgressBar memBar;

  @NonNull
  public final TextView memText;

  @NonNull
  public final MaterialButton modeCameraBtn;

  @NonNull
  public final MaterialButtonToggleGroup modeToggle;

  @NonNull
  public final MaterialButton modeVideoBtn;

  @NonNull
  public final TextView modelStatus;

  /**
   * Typed as plain View, so any view class at this ID binds; without a cast only View methods such
   * as setBackground or setVisibility are available.
   */
  @NonNull
  public final View modelStatusDot;

  @NonNull
  public final TextView npuDetail;

  @NonNull
  public final TextView npuStatus;

  @NonNull
  public final PetOverlayView petOverlay;

  /**
   * CameraX's preview widget; the binding only finds it, and connecting a camera use case to its
   * surface provider is left to the caller.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final FloatingActionButton recordingButton;

  @NonNull
  public final TextView recordingStatus;

  @NonNull
  public final LinearLayout resourcePanel;

  @NonNull
  public final MaterialButton resourceToggleBtn;

  @NonNull
  public final LinearLayout resultBar;

  @NonNull
  public final LinearLayout statusBar;

  @NonNull
  public final FloatingActionButton switchCameraBtn;

  @NonNull
  public final LinearLayout videoControls;

  @NonNull
  public final TextView videoInfoBadge;

  @NonNull
  public final TextView videoName;

  @NonNull
  public final MaterialButton videoPickBtn;

  @NonNull
  public final MaterialButton videoPlayBtn;

  /**
   * A TextureView can be drawn into only after its SurfaceTexture becomes available, which is
   * reported through its SurfaceTextureListener, so code using this field has to wait for that
   * callback rather than for bind to return.
   */
  @NonNull
  public final TextureView videoView;

  private FragmentMonitorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appMemText,
      @NonNull TextView confidenceText, @NonNull ProgressBar cpuBar, @NonNull TextView cpuText,
      @NonNull TextView detailMonitorBtn, @NonNull TextView detectionLabel,
      @NonNull MaterialButton detectionModeBtn, @NonNull TextView detectionText,
      @NonNull TextView fpsText, @NonNull MaterialButton historyButton,
      @NonNull TextView inferenceConfigBtn, @NonNull ProgressBar memBar, @NonNull TextView memText,
      @NonNull MaterialButton modeCameraBtn, @NonNull MaterialButtonToggleGroup modeToggle,
      @NonNull MaterialButton modeVideoBtn, @NonNull TextView modelStatus,
      @NonNull View modelStatusDot, @NonNull TextView npuDetail, @NonNull TextView npuStatus,
      @NonNull PetOverlayView petOverlay, @NonNull PreviewView previewView,
      @NonNull FloatingActionButton recordingButton, @NonNull TextView recordingStatus,
      @NonNull LinearLayout resourcePanel, @NonNull MaterialButton resourceToggleBtn,
      @NonNull LinearLayout resultBar, @NonNull LinearLayout statusBar,
      @NonNull FloatingActionButton switchCameraBtn, @NonNull LinearLayout videoControls,
      @NonNull TextView videoInfoBadge, @NonNull TextView videoName,
      @NonNull MaterialButton videoPickBtn, @NonNull MaterialButton videoPlayBtn,
      @NonNull TextureView videoView) {
    this.rootView = rootView;
    this.appMemText = appMemText;
    this.confidenceText = confidenceText;
    this.cpuBar = cpuBar;
    this.cpuText = cpuText;
    this.detailMonitorBtn = detailMonitorBtn;
    this.detectionLabel = detectionLabel;
    this.detectionModeBtn = detectionModeBtn;
    this.detectionText = detectionText;
    this.fpsText = fpsText;
    this.historyButton = historyButton;
    this.inferenceConfigBtn = inferenceConfigBtn;
    this.memBar = memBar;
    this.memText = memText;
    this.modeCameraBtn = modeCameraBtn;
    this.modeToggle = modeToggle;
    this.modeVideoBtn = modeVideoBtn;
    this.modelStatus = modelStatus;
    this.modelStatusDot = modelStatusDot;
    this.npuDetail = npuDetail;
    this.npuStatus = npuStatus;
    this.petOverlay = petOverlay;
    this.previewView = previewView;
    this.recordingButton = recordingButton;
    this.recordingStatus = recordingStatus;
    this.resourcePanel = resourcePanel;
    this.resourceToggleBtn = resourceToggleBtn;
    this.resultBar = resultBar;
    this.statusBar = statusBar;
    this.switchCameraBtn = switchCameraBtn;
    this.videoControls = videoControls;
    this.videoInfoBadge = videoInfoBadge;
    this.videoName = videoName;
    this.videoPickBtn = videoPickBtn;
    this.videoPlayBtn = videoPlayBtn;
    this.videoView = videoView;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get layout methods
   * without a cast; the object is the one bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes from the XML have no parent to
   * build layout params from, and the caller must attach the returned root itself.
   */
  @NonNull
  public static FragmentMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is passed to the inflater only so the root gets layout params of the
   * parent's type. attachToRoot stays false because inflate would otherwise return the parent
   * instead of the new root, and bind must receive the root.
   */
  @NonNull
  public static FragmentMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_monitor, parent, false);
    // Attaching is done by hand after inflation, which keeps root pointing at the inflated view; a
    // true flag with a null parent throws NullPointerException here, so true must come with a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The local id is set before every lookup, so when a null causes a break it names exactly the
   * view that failed. For example, with app_mem_text found and confidence_text absent, the second
   * check breaks while id equals R.id.confidence_text, and none of the later views are searched.
   * Lookups follow field-name order, so when several views are missing only the earliest in that
   * order appears in the message.
   */
  @NonNull
  public static FragmentMonitorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported after the block.
    int id;
    missingId: {
      id = R.id.app_mem_text;
      // findChildViewById looks among the views beneath rootView, not at rootView itself, and
      // yields null when none has the ID. Its result is cast to the local's declared type, so a
      // view of a different class at this ID throws ClassCastException at the assignment instead
      // of taking the break.
      TextView appMemText = ViewBindings.findChildViewById(rootView, id);
      if (appMemText == null) {
        break missingId;
      }

      id = R.id.confidence_text;
      TextView confidenceText = ViewBindings.findChildViewById(rootView, id);
      if (confidenceText == null) {
        break missingId;
      }

      id = R.id.cpu_bar;
      ProgressBar cpuBar = ViewBindings.findChildViewById(rootView, id);
      if (cpuBar == null) {
        break missingId;
      }

      id = R.id.cpu_text;
      TextView cpuText = ViewBindings.findChildViewById(rootView, id);
      if (cpuText == null) {
        break missingId;
      }

      id = R.id.detail_monitor_btn;
      TextView detailMonitorBtn = ViewBindings.findChildViewById(rootView, id);
      if (detailMonitorBtn == null) {
        break missingId;
      }

      id = R.id.detection_label;
      TextView detectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (detectionLabel == null) {
        break missingId;
      }

      id = R.id.detection_mode_btn;
      MaterialButton detectionModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (detectionModeBtn == null) {
        break missingId;
      }

      id = R.id.detection_text;
      TextView detectionText = ViewBindings.findChildViewById(rootView, id);
      if (detectionText == null) {
        break missingId;
      }

      id = R.id.fps_text;
      TextView fpsText = ViewBindings.findChildViewById(rootView, id);
      if (fpsText == null) {
        break missingId;
      }

      id = R.id.history_button;
      MaterialButton historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.inference_config_btn;
      TextView inferenceConfigBtn = ViewBindings.findChildViewById(rootView, id);
      if (inferenceConfigBtn == null) {
        break missingId;
      }

      id = R.id.mem_bar;
      ProgressBar memBar = ViewBindings.findChildViewById(rootView, id);
      if (memBar == null) {
        break missingId;
      }

      id = R.id.mem_text;
      TextView memText = ViewBindings.findChildViewById(rootView, id);
      if (memText == null) {
        break missingId;
      }

      id = R.id.mode_camera_btn;
      MaterialButton modeCameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (modeCameraBtn == null) {
        break missingId;
      }

      id = R.id.mode_toggle;
      MaterialButtonToggleGroup modeToggle = ViewBindings.findChildViewById(rootView, id);
      if (modeToggle == null) {
        break missingId;
      }

      id = R.id.mode_video_btn;
      MaterialButton modeVideoBtn = ViewBindings.findChildViewById(rootView, id);
      if (modeVideoBtn == null) {
        break missingId;
      }

      id = R.id.model_status;
      TextView modelStatus = ViewBindings.findChildViewById(rootView, id);
      if (modelStatus == null) {
        break missingId;
      }

      id = R.id.model_status_dot;
      View modelStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (modelStatusDot == null) {
        break missingId;
      }

      id = R.id.npu_detail;
      TextView npuDetail = ViewBindings.findChildViewById(rootView, id);
      if (npuDetail == null) {
        break missingId;
      }

      id = R.id.npu_status;
      TextView npuStatus = ViewBindings.findChildViewById(rootView, id);
      if (npuStatus == null) {
        break missingId;
      }

      id = R.id.pet_overlay;
      PetOverlayView petOverlay = ViewBindings.findChildViewById(rootView, id);
      if (petOverlay == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.recording_button;
      FloatingActionButton recordingButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingButton == null) {
        break missingId;
      }

      id = R.id.recording_status;
      TextView recordingStatus = ViewBindings.findChildViewById(rootView, id);
      if (recordingStatus == null) {
        break missingId;
      }

      id = R.id.resource_panel;
      LinearLayout resourcePanel = ViewBindings.findChildViewById(rootView, id);
      if (resourcePanel == null) {
        break missingId;
      }

      id = R.id.resource_toggle_btn;
      MaterialButton resourceToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (resourceToggleBtn == null) {
        break missingId;
      }

      id = R.id.result_bar;
      LinearLayout resultBar = ViewBindings.findChildViewById(rootView, id);
      if (resultBar == null) {
        break missingId;
      }

      id = R.id.status_bar;
      LinearLayout statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.switch_camera_btn;
      FloatingActionButton switchCameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraBtn == null) {
        break missingId;
      }

      id = R.id.video_controls;
      LinearLayout videoControls = ViewBindings.findChildViewById(rootView, id);
      if (videoControls == null) {
        break missingId;
      }

      id = R.id.video_info_badge;
      TextView videoInfoBadge = ViewBindings.findChildViewById(rootView, id);
      if (videoInfoBadge == null) {
        break missingId;
      }

      id = R.id.video_name;
      TextView videoName = ViewBindings.findChildViewById(rootView, id);
      if (videoName == null) {
        break missingId;
      }

      id = R.id.video_pick_btn;
      MaterialButton videoPickBtn = ViewBindings.findChildViewById(rootView, id);
      if (videoPickBtn == null) {
        break missingId;
      }

      id = R.id.video_play_btn;
      MaterialButton videoPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayBtn == null) {
        break missingId;
      }

      id = R.id.video_view;
      TextureView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Runs only after all thirty-five lookups succeed. The cast requires the root to be a
      // ConstraintLayout: a root of another ViewGroup class passes the lookups and fails here with
      // ClassCastException. A root that is not a ViewGroup has no children to search, so it breaks
      // at the first check.
      return new FragmentMonitorBinding((ConstraintLayout) rootView, appMemText, confidenceText,
          cpuBar, cpuText, detailMonitorBtn, detectionLabel, detectionModeBtn, detectionText,
          fpsText, historyButton, inferenceConfigBtn, memBar, memText, modeCameraBtn, modeToggle,
          modeVideoBtn, modelStatus, modelStatusDot, npuDetail, npuStatus, petOverlay, previewView,
          recordingButton, recordingStatus, resourcePanel, resourceToggleBtn, resultBar, statusBar,
          switchCameraBtn, videoControls, videoInfoBadge, videoName, videoPickBtn, videoPlayBtn,
          videoView);
    }
    // Reached only by a break. getResourceName turns the numeric ID into its full name for the
    // message, in the form package:id/entry, e.g. com.torrazo.app:id/video_view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is reported as NullPointerException, so a caller that wants to survive a layout
    // lacking one of these views has to catch that type; no partial binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
