/*
 * Wraps one ONNX Runtime session that serves either image classification or YOLO-style detection.
 * loadAndValidate builds the session, trying NNAPI first when the scene config allows it, and then
 * checks the input and output shapes against the configured model type; if any step fails it
 * releases what it opened. predict and predictDetect both feed a flat float array of shape
 * [1,3,S,S] through run, which holds a lock, refuses work after close, and records each latency in
 * Stats. Detection output is decoded from either layout, mapped back to fractions of the original
 * image, and pruned by per-class greedy NMS.
 */
package com.torrazo.app.inference

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import ai.onnxruntime.TensorInfo
import com.torrazo.app.scene.InferenceResult
import com.torrazo.app.scene.ModelType
import com.torrazo.app.scene.SceneConfig
import com.torrazo.app.scene.SceneConfigs
import com.torrazo.app.scene.YoloDetection
import java.io.File
import java.nio.FloatBuffer
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * ONNX Runtime 推理引擎：分类模型与 YOLO 检测模型共用。
 *
 * - 分类：输入 [1,3,S,S]（ImageNet 归一化），输出 [1,C]。
 * - 检测：输入 [1,3,S,S]（0..1，letterbox），输出 [1,4+C,N]（YOLOv8）或 [1,N,5+C]（YOLOv5）。
 *
 * 由输出形状自动判断模型类型；NPU（NNAPI）挂载失败时回退 CPU。
 */
class OnnxInference private constructor(
    private val env: OrtEnvironment,
    private val session: OrtSession,
    private val options: OrtSession.SessionOptions,
    private val config: SceneConfig,
    /** NNAPI/NPU 执行器是否挂载成功 */
    val isNpuActive: Boolean,
) {
    companion object {
        /**
         * 加载并校验模型；文件缺失、无法解析或形状不符时抛异常。
         */
        fun loadAndValidate(
            file: File,
            config: SceneConfig = SceneConfigs.default()
                ?: throw IllegalStateException("未注册任何场景配置"),
        ): OnnxInference {
            // An empty or missing file fails here with IllegalArgumentException, before any
            // session or options object exists.
            require(file.exists() && file.length() > 0) { "模型文件不存在: ${file.absolutePath}" }
            val env = OrtEnvironment.getEnvironment()
            val options = OrtSession.SessionOptions()
            // NNAPI exists only in the Android build; elsewhere it throws and the CPU is used.
            val npu = config.npuEnabled && runCatching { options.addNnapi() }.isSuccess
            val session = try {
                env.createSession(file.absolutePath, options)
            } catch (e: Exception) {
                // No engine owns the options yet, so they must be closed here or they would leak.
                options.close()
                throw IllegalArgumentException("模型加载失败: ${e.message}", e)
            }
            val engine = OnnxInference(env, session, options, config, npu)
            try {
                engine.validate()
            } catch (e: Exception) {
                // close releases both the session and the options before the validation error is
                // rethrown, so a rejected model leaves nothing open.
                engine.close()
                throw e
            }
            return engine
        }
    }

    /**
     * Only the first input and the first output are used; a dynamic dimension shows up as a
     * negative value in these shapes.
     */
    private val inputName: String = session.inputNames.first()
    private val inputShape: LongArray =
        (session.inputInfo.getValue(inputName).info as TensorInfo).shape
    private val outputShape: LongArray =
        (session.outputInfo.values.first().info as TensorInfo).shape

    /** 模型元数据中的类别名（Ultralytics 导出的 names），无则用场景配置 */
    private val metadataNames: Map<Int, String> = runCatching {
        // Reads each pair of an index and a quoted name, so a value like {0: 'cat', 1: "dog"}
        // becomes {0=cat, 1=dog}. A missing key or any parse error leaves the map empty.
        val raw = session.metadata.customMetadata["names"] ?: ""
        Regex("""(\d+)\s*:\s*['"]([^'"]*)['"]""").findAll(raw)
            .associate { it.groupValues[1].toInt() to it.groupValues[2] }
    }.getOrDefault(emptyMap())

    private val lock = Any()
    @Volatile private var closed = false

    val stats = Stats()

    private fun validate() {
        // The channel dimension must be 3 or dynamic (negative); the batch and side dimensions are
        // not checked.
        require(inputShape.size == 4 && (inputShape[1] == 3L || inputShape[1] < 0)) {
            "模型输入形状不符: ${inputShape.contentToString()}"
        }
        require(outputShape.size == 2 || outputShape.size == 3) {
            "模型输出形状不符: ${outputShape.contentToString()}"
        }
        // Only these two model types are checked against the output rank; any other type is
        // accepted with either rank.
        if (config.modelType == ModelType.DETECTION) require(isDetectionModel()) { "不是检测模型" }
        if (config.modelType == ModelType.CLASSIFICATION) require(!isDetectionModel()) { "不是分类模型" }
    }

    /** 输出为三维（框 × 属性）即为 YOLO 检测模型 */
    fun isDetectionModel(): Boolean = outputShape.size == 3

    /** 模型要求的输入边长（动态维度时按 -1 返回） */
    val inputSize: Int get() = inputShape[3].toInt()

    /**
     * Looks up a label in this order: model metadata, Chinese config names, config names, then the
     * literal "class" plus the index.
     */
    private fun labelOf(idx: Int): String =
        metadataNames[idx] ?: config.classNamesZh.getOrNull(idx) ?: config.classNames.getOrNull(idx) ?: "class$idx"

    /** 运行一次模型，返回第一个输出的扁平数据与形状；[frame] 为 false 时（同一帧的附加推理）不计入帧率 */
    private fun run(input: FloatArray, frame: Boolean = true): Pair<FloatArray, LongArray> {
        // The side is derived from the array length, so the input must hold exactly 3·S·S floats;
        // for example, 1,228,800 floats give a side of 640.
        val side = sqrt(input.size / 3.0).toLong()
        // The clock starts before the lock is taken, so the recorded latency includes any wait for
        // a concurrent run or close.
        val start = System.nanoTime()
        synchronized(lock) {
            // The check happens inside the lock, so close cannot release the session while a run
            // is in progress.
            check(!closed) { "推理引擎已关闭" }
            OnnxTensor.createTensor(env, FloatBuffer.wrap(input), longArrayOf(1, 3, side, side)).use { tensor ->
                session.run(mapOf(inputName to tensor)).use { result ->
                    val out = result.get(0) as OnnxTensor
                    val buf = out.floatBuffer
                    // The output is read into a plain FloatArray so it stays usable after the
                    // enclosing use blocks close the result.
                    val data = FloatArray(buf.remaining()).also { buf.get(it) }
                    stats.record((System.nanoTime() - start) / 1_000_000f, frame)
                    return data to out.info.shape
                }
            }
        }
    }

    /**
     * 分类：输入 toTensor 的结果，输出各类概率（非概率输出时做 softmax）。
     * targetIndex 为最大概率类别，targetProb 为目标类别中的最大概率。
     */
    fun predict(input: FloatArray, frame: Boolean = true): InferenceResult {
        check(!isDetectionModel()) { "检测模型不能用于分类" }
        val (logits, _) = run(input, frame)
        // The output counts as probabilities only if every value lies in 0..1 and the sum is
        // within 1e-3 of 1; otherwise softmax is applied.
        val isProb = logits.all { it in 0f..1f } && abs(logits.sum() - 1f) < 1e-3f
        val probs = if (isProb) logits else {
            // The maximum is subtracted before exp to keep exp from overflowing. For example,
            // [2,1,0] gives e≈[1,0.368,0.135] and probs≈[0.665,0.245,0.090]. Empty output yields
            // empty probs, and targetIndex is 0.
            val m = logits.maxOrNull() ?: 0f
            val e = logits.map { exp((it - m).toDouble()).toFloat() }
            val s = e.sum()
            FloatArray(e.size) { e[it] / s }
        }
        val best = probs.indices.maxByOrNull { probs[it] } ?: 0
        // Target indices outside the output range are ignored; if none remain, targetProb is 0.
        val targetProb = config.targetClassIndices.filter { it in probs.indices }.maxOfOrNull { probs[it] } ?: 0f
        return InferenceResult(classProbabilities = probs, targetProb = targetProb, targetIndex = best)
    }

    /**
     * 检测：输入 toTensor01(letterbox) 的结果；模型坐标按 (x - pad) / ratio 还原，再除以原图宽高。
     * 返回原图比例的中心框，置信度从高到低，已做 NMS（场景 IoU 阈值，最多 maxBoxes 个）。
     * 分类模型调用时抛异常。
     */
    fun predictDetect(
        input: FloatArray,
        padX: Int,
        padY: Int,
        ratio: Float,
        origW: Int,
        origH: Int,
        confThreshold: Float = config.detectThreshold,
    ): List<YoloDetection> {
        check(isDetectionModel()) { "当前模型不是检测模型" }
        val (data, shape) = run(input)
        val d1 = shape[1].toInt()
        val d2 = shape[2].toInt()
        // YOLOv8 puts the attributes first ([1,4+C,N]), YOLOv5 last ([1,N,5+C] with objectness).
        val v8 = d1 < d2
        val boxes = if (v8) d2 else d1
        val attrs = if (v8) d1 else d2
        // v8 data is attribute-major (one row per attribute), while v5 data is box-major.
        fun at(box: Int, attr: Int): Float = if (v8) data[attr * boxes + box] else data[box * attrs + attr]
        val classStart = if (v8) 4 else 5
        val candidates = ArrayList<YoloDetection>()
        for (b in 0 until boxes) {
            var cls = -1
            var score = 0f
            // Keeps the highest class score; if no score is above 0, cls stays -1 and the box is
            // skipped.
            for (c in classStart until attrs) {
                val s = at(b, c)
                if (s > score) { score = s; cls = c - classStart }
            }
            // v5 scores are multiplied by the objectness value at attribute 4.
            if (!v8) score *= at(b, 4)
            if (cls < 0 || score < confThreshold) continue
            // Undoes the letterbox. For example, a 1280×960 image scaled by 0.5 gets padY=80, so a
            // model cy of 320 becomes (320−80)/0.5/960 = 0.5.
            val cx = (at(b, 0) - padX) / ratio / origW
            val cy = (at(b, 1) - padY) / ratio / origH
            // Width and height are only scaled, because padding shifts position and not size.
            val w = at(b, 2) / ratio / origW
            val h = at(b, 3) / ratio / origH
            candidates.add(YoloDetection(cls, labelOf(cls), score, cx, cy, w, h))
        }
        return nms(candidates, config.iouThreshold, config.maxBoxes)
    }

    /**
     * Repeated calls are harmless: after the first call, closed short-circuits the rest.
     */
    fun close() {
        synchronized(lock) {
            if (closed) return
            closed = true
            runCatching { session.close() }
            runCatching { options.close() }
        }
    }

    /** 推理统计：最近 2 秒的帧率（每帧一次）与最近 100 次推理的延迟 */
    class Stats {
        data class Report(
            val fpsNow: Float,
            val avgLatencyMs: Float,
            val p95LatencyMs: Float,
            val maxLatencyMs: Float,
            val inferCount: Long,
            val activeMs: Long,
        )

        /**
         * Holds the latencies of the last 100 inferences of either kind.
         */
        private val latencies = ArrayDeque<Float>()
        /**
         * Holds the timestamps of frame inferences only, trimmed to the last 2000 ms.
         */
        private val stamps = ArrayDeque<Long>()
        private var count = 0L
        private var firstAt = 0L
        private var lastAt = 0L

        @Synchronized
        fun record(latencyMs: Float, frame: Boolean = true) {
            val now = System.currentTimeMillis()
            // firstAt is set on the first record, so activeMs spans from the first inference to
            // the latest one.
            if (count == 0L) firstAt = now
            lastAt = now
            count++
            latencies.addLast(latencyMs)
            if (latencies.size > 100) latencies.removeFirst()
            // Extra inferences for the same frame add to latency and count but not to the frame
            // rate.
            if (frame) stamps.addLast(now)
            while (stamps.isNotEmpty() && now - stamps.first() > 2000) stamps.removeFirst()
        }

        val report: Report
            @Synchronized get() {
                val now = System.currentTimeMillis()
                // Counts again against the current time, because stamps were last trimmed at the
                // previous record. For example, 30 stamps give fpsNow = 15.
                val recent = stamps.count { now - it <= 2000 }
                val sorted = latencies.sorted()
                // With 100 samples the index is min(99, 95) = 95; with 10 samples it is 9.
                val p95 = if (sorted.isEmpty()) 0f else sorted[min(sorted.size - 1, (sorted.size * 0.95).toInt())]
                return Report(
                    fpsNow = recent / 2f,
                    avgLatencyMs = if (sorted.isEmpty()) 0f else sorted.average().toFloat(),
                    p95LatencyMs = p95,
                    maxLatencyMs = sorted.lastOrNull() ?: 0f,
                    inferCount = count,
                    activeMs = if (count == 0L) 0L else lastAt - firstAt,
                )
            }
    }
}

/** 交并比（中心框） */
internal fun iou(a: YoloDetection, b: YoloDetection): Float {
    // Overlap extents are computed from center-format edges; a value of zero or less means the
    // boxes do not intersect.
    val ix = min(a.cx + a.w / 2, b.cx + b.w / 2) - max(a.cx - a.w / 2, b.cx - b.w / 2)
    val iy = min(a.cy + a.h / 2, b.cy + b.h / 2) - max(a.cy - a.h / 2, b.cy - b.h / 2)
    if (ix <= 0f || iy <= 0f) return 0f
    val inter = ix * iy
    val union = a.w * a.h + b.w * b.h - inter
    // The union is guarded so that zero-area boxes do not cause a division by zero.
    return if (union <= 0f) 0f else inter / union
}

/** 按类别的贪心 NMS：置信度从高到低保留，与已保留同类框 IoU 超过阈值的丢弃，最多 [maxBoxes] 个 */
internal fun nms(candidates: List<YoloDetection>, iouThreshold: Float, maxBoxes: Int): List<YoloDetection> {
    val kept = ArrayList<YoloDetection>()
    for (d in candidates.sortedWith(ConfidenceDescendingComparator())) {
        // When maxBoxes is 0 or less, the result is empty.
        if (kept.size >= maxBoxes) break
        // Suppression applies only within the same class, so boxes of different classes may
        // overlap freely; an IoU exactly equal to the threshold is kept.
        if (kept.none { it.classIndex == d.classIndex && iou(it, d) > iouThreshold }) kept.add(d)
    }
    return kept
}
