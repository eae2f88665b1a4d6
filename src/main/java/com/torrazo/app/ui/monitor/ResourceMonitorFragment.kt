/*
 * Shows a live resource monitor screen. A main-thread Handler runs a sample about once a second
 * while the fragment is added. Each sample reads system metrics from ResourceMonitor and inference
 * statistics from the OnnxInference held on the companion, then updates four rings, a three-series
 * line chart and the detail text views. Views are bound in onViewCreated before sampling starts.
 * Sampling is cancelled by the close button and in onDestroyView. The scene ID travels through the
 * fragment arguments from newInstance to onCreate.
 */
package com.torrazo.app.ui.monitor

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torrazo.app.R
import com.torrazo.app.inference.OnnxInference
import com.torrazo.app.inference.ResourceMonitor
import com.torrazo.app.scene.SceneConfigs

/**
 * 资源监控页面
 *
 * 职责：从 ResourceMonitor 获取系统指标，渲染 4 个环形进度条、折线图与详情文本。
 */
class ResourceMonitorFragment : Fragment() {

    companion object {
        /**
         * Held in the companion, so every instance shares one engine. When it is null, the NPU
         * counts as inactive, FPS reads 0 and the inference details show "--".
         */
        var inferenceRef: OnnxInference? = null
            private set

        fun setInference(engine: OnnxInference?) {
            inferenceRef = engine
        }

        /**
         * Keeps the scene ID in the arguments Bundle so it survives fragment recreation. onCreate
         * reads it back under the same "sceneId" key.
         */
        fun newInstance(sceneId: String) =
            ResourceMonitorFragment().apply {
                arguments = Bundle().apply { putString("sceneId", sceneId) }
            }
    }

    // 场景 ID
    private var sceneId = ""

    // 采样定时器
    private val sampleHandler = Handler(Looper.getMainLooper())
    /**
     * Delay between one sample and the next. It is applied when sampleRunnable re-posts itself, so
     * the real period is this delay plus the time doSample takes.
     */
    private val sampleIntervalMs = 1000L  // 每秒采样一次

    // 环形进度条
    private lateinit var npuRing: RingProgressView
    private lateinit var cpuRing: RingProgressView
    private lateinit var memRing: RingProgressView
    private lateinit var fpsRing: RingProgressView

    // 折线图
    private lateinit var lineChart: LineChartView
    private lateinit var chartLegend: TextView

    // 数据缓存（最近 60 个采样点）
    private val npuBuffer = SampleBuffer<Float>(60)
    /**
     * Each buffer holds 60 points, the same length given to each line-chart series in
     * setupLineChart.
     */
    private val cpuBuffer = SampleBuffer<Float>(60)
    private val memBuffer = SampleBuffer<Float>(60)
    private val fpsBuffer = SampleBuffer<Float>(60)

    // 详情文本
    private lateinit var batteryValue: TextView
    private lateinit var tempValue: TextView
    private lateinit var npuTempValue: TextView
    private lateinit var npuPlatformValue: TextView
    private lateinit var npuFreqValue: TextView
    private lateinit var memDetailValue: TextView
    private lateinit var appMemValue: TextView
    private lateinit var inferValue: TextView
    private lateinit var inferCountValue: TextView
    private lateinit var activeTimeValue: TextView
    private lateinit var cpuCoreValue: TextView
    private lateinit var modelValue: TextView
    private lateinit var closeBtn: TextView

    private var isSampling = false

    // 采样 Runnable
    private val sampleRunnable = object : Runnable {
        // Each run samples once and then schedules itself again, which forms the polling loop.
        // Returning early when the fragment is not added ends the loop without re-posting and
        // keeps requireContext in doSample from throwing.
        override fun run() {
            if (!isAdded) return
            doSample()
            sampleHandler.postDelayed(this, sampleIntervalMs)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an argument the ID is empty. That empty value then becomes the fallback model
        // text in doSample.
        sceneId = arguments?.getString("sceneId") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_resource_monitor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: setupLineChart and doSample use lateinit views that only initViews
        // assigns, so calling them first would throw UninitializedPropertyAccessException.
        initViews(view)
        setupLineChart()
        setupCloseButton()
        startSampling()
    }

    private fun initViews(view: View) {
        npuRing = view.findViewById(R.id.npu_ring)
        cpuRing = view.findViewById(R.id.cpu_ring)
        memRing = view.findViewById(R.id.mem_ring)
        fpsRing = view.findViewById(R.id.fps_ring)

        lineChart = view.findViewById(R.id.line_chart)
        chartLegend = view.findViewById(R.id.chart_legend)

        batteryValue = view.findViewById(R.id.battery_value)
        tempValue = view.findViewById(R.id.temp_value)
        npuTempValue = view.findViewById(R.id.npu_temp_value)
        npuPlatformValue = view.findViewById(R.id.npu_platform_value)
        npuFreqValue = view.findViewById(R.id.npu_freq_value)
        memDetailValue = view.findViewById(R.id.mem_detail_value)
        appMemValue = view.findViewById(R.id.app_mem_value)
        inferValue = view.findViewById(R.id.infer_value)
        inferCountValue = view.findViewById(R.id.infer_count_value)
        activeTimeValue = view.findViewById(R.id.active_time_value)
        cpuCoreValue = view.findViewById(R.id.cpu_core_value)
        modelValue = view.findViewById(R.id.model_value)

        // 初始化环形控件文本、标签与颜色
        npuRing.centerText = "--"
        cpuRing.centerText = "--"
        memRing.centerText = "--"
        fpsRing.centerText = "--"

        npuRing.label = "NPU"
        cpuRing.label = "CPU"
        memRing.label = "MEM"
        fpsRing.label = "FPS"
        // The FPS ring shows a raw frame rate rather than a percentage, so its unit is cleared.
        fpsRing.unit = ""
        fpsRing.colorStart = Color.parseColor("#FFB300")
        fpsRing.colorEnd = Color.parseColor("#FFD54F")
    }

    private fun setupLineChart() {
        lineChart.addSeries("NPU", Color.parseColor("#3DDC84"), 60)
        lineChart.addSeries("CPU", Color.parseColor("#81C784"), 60)
        lineChart.addSeries("FPS", Color.parseColor("#FFB300"), 60)
        // The Y range is fixed at 0 to 100 because NPU and CPU values are plotted as percentages.
        // FPS is plotted raw on the same axis.
        lineChart.setYMin(0f)
        lineChart.setYMax(100f)
        chartLegend.text = "NPU / CPU / FPS"
    }

    private fun setupCloseButton() {
        // requireView works here because this runs inside onViewCreated, after the view exists.
        closeBtn = requireView().findViewById(R.id.close_btn)
        closeBtn.setOnClickListener {
            stopSampling()
            parentFragmentManager.popBackStack()
        }
    }

    private fun startSampling() {
        // Removing first means a repeated start cannot leave two self-reposting loops running side
        // by side.
        sampleHandler.removeCallbacks(sampleRunnable)
        sampleHandler.post(sampleRunnable)
    }

    private fun stopSampling() {
        sampleHandler.removeCallbacks(sampleRunnable)
    }

    private fun doSample() {
        val context = requireContext()
        // Compared with == true, so both a missing engine and a null flag count as inactive.
        val npuActive = inferenceRef?.isNpuActive == true

        // 采集系统指标
        val metrics = ResourceMonitor.sample(context, npuActive)

        // ── 环形进度条 ──

        // NPU
        if (!metrics.npuUsage.isNaN()) {
            // Usage is a 0 to 1 fraction and toInt truncates: 0.427 shows as "42".
            npuRing.centerText = "${(metrics.npuUsage * 100).toInt()}"
            npuRing.animateTo(metrics.npuUsage)

            // There are two thresholds. Above 0.9 the ring blinks; above 0.95 it also turns to
            // error. For example, 0.93 blinks but is not an error.
            npuRing.isError = metrics.npuUsage > 0.95f
            if (metrics.npuUsage > 0.9f) npuRing.startBlink() else npuRing.stopBlink()
        } else {
            // A NaN usage means no NPU reading is available, so the ring is reset instead of
            // animated.
            npuRing.centerText = "N/A"
            npuRing.progress = 0f
            npuRing.stopBlink()
        }

        // CPU — 超标置红
        run {
            val cpuPct = (metrics.cpuUsage * 100).toInt()
            cpuRing.centerText = "$cpuPct"
            cpuRing.animateTo(metrics.cpuUsage)
            cpuRing.isError = metrics.cpuUsage > 0.95f
            if (metrics.cpuUsage > 0.9f) cpuRing.startBlink() else cpuRing.stopBlink()
        }

        // MEM — 超标置红
        run {
            val memPct = (metrics.memUsed * 100).toInt()
            memRing.centerText = "$memPct"
            memRing.animateTo(metrics.memUsed)
            memRing.isError = metrics.memUsed > 0.95f
            if (metrics.memUsed > 0.9f) memRing.startBlink() else memRing.stopBlink()
        }

        // FPS
        val stats = inferenceRef?.stats?.report
        val fps = stats?.fpsNow ?: 0f
        fpsRing.centerText = "%.1f".format(fps)
        // 30 fps fills the ring. For example, 15 fps gives 0.5, and 45 fps is capped at 1.
        val fpsPct = (fps / 30f).coerceAtMost(1f)
        fpsRing.animateTo(fpsPct)
        // Only a rate strictly between 0 and 1 counts as an error. Exactly 0, as when no engine is
        // set, is not flagged.
        fpsRing.isError = fps < 1f && fps > 0f

        // ── 折线图数据追加 ──
        npuBuffer.add(if (metrics.npuUsage.isNaN()) 0f else metrics.npuUsage * 100f)
        cpuBuffer.add(metrics.cpuUsage * 100f)
        memBuffer.add(metrics.memUsed * 100f)
        fpsBuffer.add(fps)

        // Passes the values just added for this sample, in the NPU, CPU, FPS order used in
        // setupLineChart. The 0 fallback applies only to an empty buffer.
        lineChart.appendData(
            npuBuffer.last() ?: 0f,
            cpuBuffer.last() ?: 0f,
            fpsBuffer.last() ?: 0f
        )

        // ── 详情文本 ──
        batteryValue.text = if (metrics.batteryLevel >= 0) {
            "${metrics.batteryLevel}%${if (metrics.charging) " \u26A1" else ""}"
        } else "--"

        // NaN temperatures display as "--" rather than "NaN".
        tempValue.text = if (!metrics.deviceTemp.isNaN())
            "%.1f\u2103".format(metrics.deviceTemp) else "--"

        npuTempValue.text = if (!metrics.npuTemp.isNaN())
            "%.1f\u2103".format(metrics.npuTemp) else "--"

        npuPlatformValue.text = metrics.npuBackend.displayName

        // A frequency of zero or less is treated as unknown.
        npuFreqValue.text = if (metrics.npuFreqMhz > 0)
            "${metrics.npuFreqMhz} MHz" else "--"

        val memTotalDisplay = "${metrics.memTotalMb} MB"
        // Used memory is total minus available. For example, 8000 and 3000 give "5000 MB / 8000
        // MB".
        val memUsedDisplay = "${metrics.memTotalMb - metrics.memAvailMb}"
        memDetailValue.text = "$memUsedDisplay MB / $memTotalDisplay"

        appMemValue.text = "${metrics.appTotalPssMb} MB (J:${metrics.appJavaHeapMb} N:${metrics.appNativeHeapMb})"

        if (stats != null) {
            // Average, P95 and maximum latency, each shown with one decimal place.
            inferValue.text = "\u5e73\u5747 %.1fms / P95 %.1fms / \u6700\u5927 %.1fms".format(
                stats.avgLatencyMs, stats.p95LatencyMs, stats.maxLatencyMs)
            inferCountValue.text = "${stats.inferCount}"

            // 活跃时间（分:秒）
            val activeMs = stats.activeMs
            activeTimeValue.text = if (activeMs > 0) {
                // For example, activeMs 125000 gives 125 seconds, shown as 2 minutes and 5
                // seconds.
                val secs = activeMs / 1000
                "%d\u5206%d\u79d2".format(secs / 60, secs % 60)
            } else "--"
        } else {
            inferValue.text = "--"
            inferCountValue.text = "--"
            activeTimeValue.text = "--"
        }

        cpuCoreValue.text = if (metrics.cpuCoreCount > 0) {
            // Cores reporting zero or less are left out of the average. For example, 1800, 0 and
            // 2400 give 2100 MHz. If none remain, the frequency suffix is omitted.
            val freqs = metrics.cpuCoreUsages.map { it.freqMhz }.filter { it > 0 }
            val avgFreqStr = if (freqs.isNotEmpty()) " / ${freqs.average().toInt()} MHz" else ""
            "${metrics.cpuCoreCount} \u6838$avgFreqStr"
        } else "--"

        // 模型名
        try {
            // A missing config or any exception falls back to showing the raw scene ID.
            val sceneConfig = SceneConfigs.get(sceneId)
            modelValue.text = sceneConfig?.sceneName ?: sceneId
        } catch (_: Exception) {
            modelValue.text = sceneId
        }
    }

    override fun onDestroyView() {
        // The fragment can stay added after its view is destroyed, for example while on the back
        // stack. In that case the isAdded check alone would let the loop keep touching released
        // views, so sampling is cancelled here first.
        stopSampling()
        super.onDestroyView()
    }
}
