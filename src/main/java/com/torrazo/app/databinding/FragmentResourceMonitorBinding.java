/*
 * Holds typed references to the views of the fragment_resource_monitor layout, whose root is a
 * ScrollView. A caller either inflates the layout through one of the two inflate overloads or
 * hands an already inflated root to bind, and both paths end in bind. bind looks up 33 child views
 * by ID in the order the fields are listed and throws NullPointerException at the first one it
 * cannot find. A binding is built only after every lookup succeeds, so every public field is
 * non-null and stays fixed for the life of the object.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrazo.app.R;
import com.torrazo.app.ui.monitor.LineChartView;
import com.torrazo.app.ui.monitor.RingProgressView;

/**
 * The ViewBinding contract is met by getRoot, which returns the ScrollView root. The remaining
 * public fields give direct, typed access to each child view, with no further ID lookups.
 */
public final class FragmentResourceMonitorBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot. It is typed as ScrollView because bind casts the
   * root to that type before construction.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each field ending in Row has a matching TextView field ending in Value, twelve pairs in all.
   * Every row and every value is looked up on its own, so a layout that keeps a row but drops its
   * value still fails in bind.
   */
  @NonNull
  public final TableRow activeTimeRow;

  @NonNull
  public final TextView activeTimeValue;

  @NonNull
  public final TableRow appMemRow;

  @NonNull
  public final TextView appMemValue;

  @NonNull
  public final TableRow batteryRow;

  @NonNull
  public final TextView batteryValue;

  @NonNull
  public final TextView chartLegend;

  @NonNull
  public final TextView closeBtn;

  @NonNull
  public final TableRow cpuCoreRow;

  @NonNull
  public final TextView cpuCoreValue;

  /**
   * Four fields use the RingProgressView type: cpuRing, fpsRing, memRing and npuRing. Lookups
   * follow field order rather than view type, so these four are checked at scattered points in
   * bind.
   */
  @NonNull
  public final RingProgressView cpuRing;

  @NonNull
  public final RingProgressView fpsRing;

  @NonNull
  public final TableRow inferCountRow;

  @NonNull
  public final TextView inferCountValue;

  @NonNull
  public final TableRow inferRow;

  @NonNull
  public final TextView inferValue;

  /**
   * bind assigns the lookup result straight to this LineChartView field. If the view at line_chart
   * has a different class, the assignment throws ClassCastException rather than the missing-view
   * NullPointerException.
   */
  @NonNull
  public final LineChartView lineChart;

  @NonNull
  public final TableRow memDetailRow;

  @NonNull
  public final TextView memDetailValue;

  @NonNull
  public final RingProgressView memRing;

  @NonNull
  public final GridLayout metricsGrid;

  @NonNull
  public final TableRow modelRow;

  @NonNull
  public final TextView modelValue;

  @NonNull
  public final TableRow npuFreqRow;

  @NonNull
  public final TextView npuFreqValue;

  @NonNull
  public final TableRow npuPlatformRow;

  @NonNull
  public final TextView npuPlatformValue;

  @NonNull
  public final RingProgressView npuRing;

  @NonNull
  public final TableRow npuTempRow;

  @NonNull
  public final TextView npuTempValue;

  @NonNull
  public final TableRow tempRow;

  @NonNull
  public final TextView tempValue;

  @NonNull
  public final TextView titleText;

  /**
   * The constructor is private, so bind is the only way to create an instance. That is why no
   * binding can exist with a null field.
   */
  private FragmentResourceMonitorBinding(@NonNull ScrollView rootView,
      @NonNull TableRow activeTimeRow, @NonNull TextView activeTimeValue,
      @NonNull TableRow appMemRow, @NonNull TextView appMemValue, @NonNull TableRow batteryRow,
      @NonNull TextView batteryValue, @NonNull TextView chartLegend, @NonNull TextView closeBtn,
      @NonNull TableRow cpuCoreRow, @NonNull TextView cpuCoreValue,
      @NonNull RingProgressView cpuRing, @NonNull RingProgressView fpsRing,
      @NonNull TableRow inferCountRow, @NonNull TextView inferCountValue,
      @NonNull TableRow inferRow, @NonNull TextView inferValue, @NonNull LineChartView lineChart,
      @NonNull TableRow memDetailRow, @NonNull TextView memDetailValue,
      @NonNull RingProgressView memRing, @NonNull GridLayout metricsGrid,
      @NonNull TableRow modelRow, @NonNull TextView modelValue, @NonNull TableRow npuFreqRow,
      @NonNull TextView npuFreqValue, @NonNull TableRow npuPlatformRow,
      @NonNull TextView npuPlatformValue, @NonNull RingProgressView npuRing,
      @NonNull TableRow npuTempRow, @NonNull TextView npuTempValue, @NonNull TableRow tempRow,
      @NonNull TextView tempValue, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.activeTimeRow = activeTimeRow;
    this.activeTimeValue = activeTimeValue;
    this.appMemRow = appMemRow;
    this.appMemValue = appMemValue;
    this.batteryRow = batteryRow;
    this.batteryValue = batteryValue;
    this.chartLegend = chartLegend;
    this.closeBtn = closeBtn;
    this.cpuCoreRow = cpuCoreRow;
    this.cpuCoreValue = cpuCoreValue;
    this.cpuRing = cpuRing;
    this.fpsRing = fpsRing;
    this.inferCountRow = inferCountRow;
    this.inferCountValue = inferCountValue;
    this.inferRow = inferRow;
    this.inferValue = inferValue;
    this.lineChart = lineChart;
    this.memDetailRow = memDetailRow;
    this.memDetailValue = memDetailValue;
    this.memRing = memRing;
    this.metricsGrid = metricsGrid;
    this.modelRow = modelRow;
    this.modelValue = modelValue;
    this.npuFreqRow = npuFreqRow;
    this.npuFreqValue = npuFreqValue;
    this.npuPlatformRow = npuPlatformRow;
    this.npuPlatformValue = npuPlatformValue;
    this.npuRing = npuRing;
    this.npuTempRow = npuTempRow;
    this.npuTempValue = npuTempValue;
    this.tempRow = tempRow;
    this.tempValue = tempValue;
    this.titleText = titleText;
  }

  /**
   * Returns the very view that was passed to bind, not a copy.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a parent and is not attached to anything.
   * The caller decides where it goes.
   */
  @NonNull
  public static FragmentResourceMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static FragmentResourceMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps it from
    // attaching the root. With true, LayoutInflater.inflate would return the parent instead of the
    // layout root, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_resource_monitor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * This works on any view tree built from this layout, whether it came from inflate or was
   * inflated elsewhere. A success returns from inside the labeled block, so the code after the
   * block runs only when a lookup has failed.
   */
  @NonNull
  public static FragmentResourceMonitorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each break on a null result jumps past the return, straight to the throw. Any views already
    // found in this call are simply dropped.
    missingId: {
      id = R.id.active_time_row;
      // The generic return type takes the field's declared type at each assignment, so the
      // layout's element types must match the declared types.
      TableRow activeTimeRow = ViewBindings.findChildViewById(rootView, id);
      if (activeTimeRow == null) {
        break missingId;
      }

      id = R.id.active_time_value;
      TextView activeTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (activeTimeValue == null) {
        break missingId;
      }

      id = R.id.app_mem_row;
      TableRow appMemRow = ViewBindings.findChildViewById(rootView, id);
      if (appMemRow == null) {
        break missingId;
      }

      id = R.id.app_mem_value;
      TextView appMemValue = ViewBindings.findChildViewById(rootView, id);
      if (appMemValue == null) {
        break missingId;
      }

      id = R.id.battery_row;
      TableRow batteryRow = ViewBindings.findChildViewById(rootView, id);
      if (batteryRow == null) {
        break missingId;
      }

      id = R.id.battery_value;
      TextView batteryValue = ViewBindings.findChildViewById(rootView, id);
      if (batteryValue == null) {
        break missingId;
      }

      id = R.id.chart_legend;
      TextView chartLegend = ViewBindings.findChildViewById(rootView, id);
      if (chartLegend == null) {
        break missingId;
      }

      id = R.id.close_btn;
      TextView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.cpu_core_row;
      TableRow cpuCoreRow = ViewBindings.findChildViewById(rootView, id);
      if (cpuCoreRow == null) {
        break missingId;
      }

      id = R.id.cpu_core_value;
      TextView cpuCoreValue = ViewBindings.findChildViewById(rootView, id);
      if (cpuCoreValue == null) {
        break missingId;
      }

      id = R.id.cpu_ring;
      RingProgressView cpuRing = ViewBindings.findChildViewById(rootView, id);
      if (cpuRing == null) {
        break missingId;
      }

      id = R.id.fps_ring;
      RingProgressView fpsRing = ViewBindings.findChildViewById(rootView, id);
      if (fpsRing == null) {
        break missingId;
      }

      id = R.id.infer_count_row;
      TableRow inferCountRow = ViewBindings.findChildViewById(rootView, id);
      if (inferCountRow == null) {
        break missingId;
      }

      id = R.id.infer_count_value;
      TextView inferCountValue = ViewBindings.findChildViewById(rootView, id);
      if (inferCountValue == null) {
        break missingId;
      }

      id = R.id.infer_row;
      TableRow inferRow = ViewBindings.findChildViewById(rootView, id);
      if (inferRow == null) {
        break missingId;
      }

      id = R.id.infer_value;
      TextView inferValue = ViewBindings.findChildViewById(rootView, id);
      if (inferValue == null) {
        break missingId;
      }

      id = R.id.line_chart;
      LineChartView lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.mem_detail_row;
      TableRow memDetailRow = ViewBindings.findChildViewById(rootView, id);
      if (memDetailRow == null) {
        break missingId;
      }

      id = R.id.mem_detail_value;
      TextView memDetailValue = ViewBindings.findChildViewById(rootView, id);
      if (memDetailValue == null) {
        break missingId;
      }

      id = R.id.mem_ring;
      RingProgressView memRing = ViewBindings.findChildViewById(rootView, id);
      if (memRing == null) {
        break missingId;
      }

      // metricsGrid is the only GridLayout among the fields, but it goes through the same null
      // check as the rest.
      id = R.id.metrics_grid;
      GridLayout metricsGrid = ViewBindings.findChildViewById(rootView, id);
      if (metricsGrid == null) {
        break missingId;
      }

      id = R.id.model_row;
      TableRow modelRow = ViewBindings.findChildViewById(rootView, id);
      if (modelRow == null) {
        break missingId;
      }

      id = R.id.model_value;
      TextView modelValue = ViewBindings.findChildViewById(rootView, id);
      if (modelValue == null) {
        break missingId;
      }

      id = R.id.npu_freq_row;
      TableRow npuFreqRow = ViewBindings.findChildViewById(rootView, id);
      if (npuFreqRow == null) {
        break missingId;
      }

      id = R.id.npu_freq_value;
      TextView npuFreqValue = ViewBindings.findChildViewById(rootView, id);
      if (npuFreqValue == null) {
        break missingId;
      }

      id = R.id.npu_platform_row;
      TableRow npuPlatformRow = ViewBindings.findChildViewById(rootView, id);
      if (npuPlatformRow == null) {
        break missingId;
      }

      id = R.id.npu_platform_value;
      TextView npuPlatformValue = ViewBindings.findChildViewById(rootView, id);
      if (npuPlatformValue == null) {
        break missingId;
      }

      id = R.id.npu_ring;
      RingProgressView npuRing = ViewBindings.findChildViewById(rootView, id);
      if (npuRing == null) {
        break missingId;
      }

      id = R.id.npu_temp_row;
      TableRow npuTempRow = ViewBindings.findChildViewById(rootView, id);
      if (npuTempRow == null) {
        break missingId;
      }

      id = R.id.npu_temp_value;
      TextView npuTempValue = ViewBindings.findChildViewById(rootView, id);
      if (npuTempValue == null) {
        break missingId;
      }

      id = R.id.temp_row;
      TableRow tempRow = ViewBindings.findChildViewById(rootView, id);
      if (tempRow == null) {
        break missingId;
      }

      id = R.id.temp_value;
      TextView tempValue = ViewBindings.findChildViewById(rootView, id);
      if (tempValue == null) {
        break missingId;
      }

      // titleText is the last of the 33 lookups. A null here therefore means every earlier view
      // was present.
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This cast runs only after all 33 lookups succeed. A root that is not a ScrollView
      // therefore fails here with ClassCastException, even when every child exists.
      return new FragmentResourceMonitorBinding((ScrollView) rootView, activeTimeRow,
          activeTimeValue, appMemRow, appMemValue, batteryRow, batteryValue, chartLegend, closeBtn,
          cpuCoreRow, cpuCoreValue, cpuRing, fpsRing, inferCountRow, inferCountValue, inferRow,
          inferValue, lineChart, memDetailRow, memDetailValue, memRing, metricsGrid, modelRow,
          modelValue, npuFreqRow, npuFreqValue, npuPlatformRow, npuPlatformValue, npuRing,
          npuTempRow, npuTempValue, tempRow, tempValue, titleText);
    }
    // Turns the numeric ID into its package:type/entry name for the message. For example, a
    // missing close_btn reports "Missing required view with ID: com.torrazo.app:id/close_btn".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of inflate and bind need no try block. A
    // layout mismatch surfaces as a crash at binding time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
