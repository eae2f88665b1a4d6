/*
 * Samples system and app resource usage into a Snapshot: overall and per-core CPU load, memory,
 * NPU load, frequency and temperature, device temperature and battery. CPU figures are deltas
 * between successive calls, because the last /proc/stat jiffies are kept in the object's fields. A
 * first call, or a core seen for the first time, therefore reports 0 usage. The NPU backend and su
 * availability are each probed once and cached behind double-checked locks. After that, NPU
 * counters are read from sysfs directly, or through `su -c cat` when a direct read fails.
 */
package com.torrazo.app.inference

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Debug
import android.os.SystemClock
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.util.concurrent.TimeUnit

/**
 * 系统资源监控 —— 通过 /proc 和 /sys 采集 CPU / NPU / 温度，
 * 通过 ActivityManager 采集内存。
 *
 * NPU 支持：
 *   1. RK3588 — /sys/kernel/debug/rknpu/load
 *   2. Synaptics — /sys/class/misc/synap/statistics/
 *   3. HiAI (华为/荣耀设备) — 仅检测，不采样
 */
object ResourceMonitor {

    /**
     * Baseline from the previous sample; zero means no baseline exists yet, so the next delta is
     * skipped.
     */
    private var lastCpuTotal = 0L
    private var lastCpuIdle = 0L
    private var lastSampleTime = 0L

    // 每核上一次采样: coreId -> (总jiffies, idle jiffies)
    private val lastCoreJiffies = HashMap<Int, LongArray>()

    // su 检测缓存 ── 双重检查锁
    @Volatile private var suAvailable = false
    /**
     * suAvailable is written before this flag inside the lock, so a reader that sees suChecked
     * true also sees the cached result.
     */
    @Volatile private var suChecked = false

    // NPU 核心数缓存 (在 doDetectBackend 探测时设置)
    private var npuCoreCountCache = 0

    // NPU 后端检测结果缓存 ── 单次只探测一次
    @Volatile private var backendProbed = false
    /**
     * Not volatile itself, but it is written before the volatile backendProbed, so readers that
     * see backendProbed true get the detected value.
     */
    private var npuBackendCache = NpuBackend.NONE

    /**
     * doDetectBackend never returns NNAPI or UNKNOWN; sample substitutes NNAPI only when detection
     * found nothing and the caller reports an active NPU session.
     */
    enum class NpuBackend(val displayName: String) {
        NONE("未启用"),
        NNAPI("NNAPI"),
        RK3588("RK3588"),
        SYNAPTICS("Synaptics"),
        HIAI("HiAI"),
        UNKNOWN("未知")
    }

    /** 每核 CPU 采样 */
    data class CoreCpu(val coreId: Int, val usage: Float, val freqMhz: Int)

    /**
     * Float.NaN marks an unavailable NPU or temperature reading and -1 an unknown battery level;
     * cpuCoreCount defaults to the size of cpuCoreUsages.
     */
    data class Snapshot(
        val cpuUsage: Float,            // 0~1
        val memUsed: Float,             // 0~1
        val memTotalMb: Int,
        val memAvailMb: Int,
        val appJavaHeapMb: Int,         // App Java 堆 (MB)
        val appNativeHeapMb: Int,       // App Native 堆 (MB)
        val appTotalPssMb: Int,         // App 总 PSS (MB)
        val cpuCoreUsages: List<CoreCpu> = emptyList(),
        val cpuCoreCount: Int = cpuCoreUsages.size,
        val npuBackend: NpuBackend = NpuBackend.NONE,
        val npuUsage: Float = Float.NaN,       // 0~1, NaN=N/A
        val npuCoreUsages: List<Float> = emptyList(),
        val npuCoreCount: Int = 0,
        val npuFreqMhz: Int = 0,
        val npuTemp: Float = Float.NaN,
        val deviceTemp: Float = Float.NaN,
        val batteryLevel: Int = -1,
        val charging: Boolean = false
    )

    /**
     * Synchronized because every call reads and then replaces the jiffies baselines; overlapping
     * calls would compute deltas against each other's half-updated values.
     */
    @Synchronized
    fun sample(context: Context, npuSessionActive: Boolean? = null): Snapshot {
        // CPU 总体
        var cpuUsage = 0f
        try {
            val (total, idle) = readCpuJiffies()
            // Example: previous total 1000 and idle 800, now 1200 and 850, gives dt 200, di 50 and
            // usage 1 - 50/200 = 0.75.
            if (lastCpuTotal > 0 && lastSampleTime > 0) {
                val dt = total - lastCpuTotal
                val di = idle - lastCpuIdle
                cpuUsage = if (dt > 0) 1f - di.toFloat() / dt else 0f
            }
            // The baseline is stored even on the first call, so the second call produces a real
            // value.
            lastCpuTotal = total
            lastCpuIdle = idle
            lastSampleTime = SystemClock.elapsedRealtime()
        } catch (_: Exception) {}

        // CPU 每核
        val coreUsages = mutableListOf<CoreCpu>()
        /**
         * Starts at the number of per-core lines read and is raised to the highest id + 1. If only
         * cpu0, cpu1 and cpu3 are listed, the count becomes 4.
         */
        var observedCoreCount = 0
        try {
            val coresNow = readCoreJiffies()
            observedCoreCount = coresNow.size
            val freqs = readCoreFreqs()
            for ((id, j) in coresNow) {
                if (id + 1 > observedCoreCount) observedCoreCount = id + 1
                val prev = lastCoreJiffies[id]
                val usage = if (prev != null) {
                    val dt = j[0] - prev[0]
                    val di = j[1] - prev[1]
                    // Clamped because counters read at slightly different moments can give a ratio
                    // outside 0..1.
                    if (dt > 0) (1f - di.toFloat() / dt).coerceIn(0f, 1f) else 0f
                } else 0f
                // Cores missing from the cpufreq policies report 0 MHz.
                coreUsages += CoreCpu(id, usage, freqs[id] ?: 0)
                lastCoreJiffies[id] = j
            }
            // Keeps the list in ascending core id order whatever order /proc/stat listed the cores
            // in.
            if (coreUsages.size > 1) {
                coreUsages.sortBy { it.coreId }
            }
        } catch (_: Exception) {}
        // 未得到核数时退化到已采样的核数
        val cpuCoreCount = if (observedCoreCount > 0) observedCoreCount else coreUsages.size

        // 系统总内存
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        /**
         * Integer division truncates bytes to whole MB.
         */
        val totalMb = (mi.totalMem / (1024 * 1024)).toInt()
        val availMb = (mi.availMem / (1024 * 1024)).toInt()
        /**
         * Example: 8000 MB total and 2000 MB available gives 0.75.
         */
        val memUsed = if (totalMb > 0) 1f - availMb.toFloat() / totalMb else 0f

        // App 当前进程内存
        var appJavaMb = 0
        var appNativeMb = 0
        var appPssMb = 0
        try {
            val dmi = Debug.MemoryInfo()
            Debug.getMemoryInfo(dmi)
            // These are proportional set size figures in KB from Debug.MemoryInfo, truncated to
            // MB.
            appJavaMb = dmi.dalvikPss / 1024        // KB → MB
            appNativeMb = dmi.nativePss / 1024
            try {
                appPssMb = dmi.totalPss / 1024
            } catch (_: Exception) {}
        } catch (_: Exception) {}

        // NPU 后端 (缓存, 只探测一次)
        var npuBackend = detectNpuBackend()
        /**
         * A caller that knows an NPU session is running gets NNAPI reported instead of NONE.
         */
        if (npuBackend == NpuBackend.NONE && npuSessionActive == true) {
            npuBackend = NpuBackend.NNAPI
        }

        // NPU 采样 (NONE / NNAPI / HIAI 不读取)
        val npuStats = when (npuBackend) {
            // These backends expose no counters to read. coreCount is still taken from the cache,
            // which is 0 unless detection set it.
            NpuBackend.NONE, NpuBackend.NNAPI, NpuBackend.HIAI -> NpuStats(
                usage = Float.NaN, coreUsages = emptyList(),
                coreCount = npuCoreCountCache, freqMhz = 0
            )
            else -> readNpuStats(npuBackend)
        }

        // 温度 + 电量
        val (deviceTemp, npuTemp) = readTemps()
        /**
         * Temperatures and battery are read fresh on every call; nothing about them is cached.
         */
        val (batLevel, charging) = readBattery(context)

        /**
         * Only CPU and memory ratios are clamped here; the NPU values were already clamped by
         * their parsers or are NaN.
         */
        return Snapshot(
            cpuUsage = cpuUsage.coerceIn(0f, 1f),
            memUsed = memUsed.coerceIn(0f, 1f),
            memTotalMb = totalMb,
            memAvailMb = availMb,
            appJavaHeapMb = appJavaMb,
            appNativeHeapMb = appNativeMb,
            appTotalPssMb = appPssMb,
            cpuCoreUsages = coreUsages,
            cpuCoreCount = cpuCoreCount,
            npuBackend = npuBackend,
            npuUsage = npuStats.usage,
            npuCoreUsages = npuStats.coreUsages,
            npuCoreCount = npuStats.coreCount,
            npuFreqMhz = npuStats.freqMhz,
            npuTemp = npuTemp,
            deviceTemp = deviceTemp,
            batteryLevel = batLevel,
            charging = charging
        )
    }

    // ---------- /proc/stat ----------

    private fun readCpuJiffies(): Pair<Long, Long> {
        // The first line of /proc/stat is the aggregate "cpu" line. Every counter after the label
        // is summed into total, and the fourth counter (parts[4]) is idle. A malformed line
        // throws, and sample catches that.
        val raf = RandomAccessFile(File("/proc/stat"), "r")
        try {
            val line = raf.readLine()
            val parts = line.split(Regex("\\s+"))
            var total = 0L
            for (i in 1 until parts.size) total += parts[i].toLong()
            val idle = parts[4].toLong()
            return total to idle
        } finally {
            raf.close()
        }
    }

    /** 每核 jiffies: coreId -> [总jiffies, idle jiffies] */
    private fun readCoreJiffies(): List<Pair<Int, LongArray>> {
        val out = mutableListOf<Pair<Int, LongArray>>()
        val raf = RandomAccessFile(File("/proc/stat"), "r")
        try {
            var line = raf.readLine()
            // Per-core lines directly follow the aggregate line, so reading stops at the first
            // line that doesn't start with "cpu".
            while (line != null && line.startsWith("cpu")) {
                // The aggregate line is "cpu" followed by a space, whereas per-core lines are
                // "cpuN"; it is skipped here.
                if (line.startsWith("cpu ")) { line = raf.readLine(); continue }
                val parts = line.split(Regex("\\s+"))
                val id = parts[0].removePrefix("cpu").toIntOrNull()
                if (id != null) {
                    var total = 0L
                    // Unparseable counters count as 0 rather than aborting the whole read.
                    for (i in 1 until parts.size) total += parts[i].toLongOrNull() ?: 0L
                    // idle = parts[4]
                    val idle = parts.getOrNull(4)?.toLongOrNull() ?: 0L
                    out += id to longArrayOf(total, idle)
                }
                line = raf.readLine()
            }
        } finally {
            raf.close()
        }
        return out
    }

    /** 每核频率 (MHz)，读 /sys/.../cpufreq/policy*，一个策略管一组同规格核 */
    private fun readCoreFreqs(): Map<Int, Int> {
        // One policy covers a group of cores. Example: scaling_cur_freq 1800000 kHz with
        // related_cpus "4 5 6 7" maps cores 4 to 7 to 1800 MHz.
        val out = HashMap<Int, Int>()
        val dir = File("/sys/devices/system/cpu/cpufreq")
        val policies = try {
            dir.listFiles { f -> f.name.startsWith("policy") }
        } catch (_: Exception) { null } ?: return out
        for (pol in policies) {
            val mhz = try {
                val khz = File(pol, "scaling_cur_freq").readText().trim().toInt()
                khz / 1000
            } catch (_: Exception) { continue }
            // Policies reporting 0 or a negative frequency are skipped, so their cores fall back
            // to 0 in sample.
            if (mhz <= 0) continue
            val cpus = try {
                File(pol, "related_cpus").readText().trim()
                    .split(Regex("\\s+")).mapNotNull { it.toIntOrNull() }
            } catch (_: Exception) { emptyList() }
            for (c in cpus) out[c] = mhz
        }
        return out
    }

    // ---------- NPU 后端检测 ----------

    private fun detectNpuBackend(): NpuBackend {
        // The fast path reads only the volatile flag; the second check under the lock stops two
        // threads from probing at once.
        if (backendProbed) return npuBackendCache
        synchronized(this) {
            if (backendProbed) return npuBackendCache
            npuBackendCache = doDetectBackend()
            backendProbed = true
            return npuBackendCache
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: a readable rknpu load file, board or
     * hardware strings, the kernel version text, the Synaptics statistics directory, then the
     * manufacturer name. Each match also sets npuCoreCountCache, which is why this method runs
     * only under the detectNpuBackend lock.
     */
    private fun doDetectBackend(): NpuBackend {
        // RK3588: /sys/kernel/debug/rknpu/load 可读即确认
        val rknpuDebug = readDirect("/sys/kernel/debug/rknpu/load")
        if (rknpuDebug != null) {
            npuCoreCountCache = 2
            return NpuBackend.RK3588
        }
        // BOARD and HARDWARE are concatenated so a match in either one counts.
        val board = (Build.BOARD + Build.HARDWARE).lowercase()
        if (board.contains("rk35") || board.contains("rk33")
            || board.contains("rk356")
        ) {
            // 读不到 load 时按板型归入 RK3588
            npuCoreCountCache = 2
            return NpuBackend.RK3588
        }
        val version = readDirect("/proc/version")
        if (version != null) {
            val lower = version.lowercase()
            if (lower.contains("rk35") || lower.contains("rk3566") ||
                lower.contains("rk3576")
            ) {
                npuCoreCountCache = 2
                return NpuBackend.RK3588
            }
        }
        // Only the presence of the directory is checked here; its readability is tested later,
        // when samples are taken.
        if (File("/sys/class/misc/synap/statistics").exists()) {
            npuCoreCountCache = 1
            return NpuBackend.SYNAPTICS
        }
        val manufacturer = Build.MANUFACTURER.uppercase()
        if (manufacturer.contains("HUAWEI") || manufacturer.contains("HONOR")) {
            // HiAI devices are detected but never sampled, so no core count is recorded.
            npuCoreCountCache = 0
            return NpuBackend.HIAI
        }
        return NpuBackend.NONE
    }

    // ---------- 各后端采样 ----------

    private fun readNpuStats(backend: NpuBackend): NpuStats {
        when (backend) {
            NpuBackend.RK3588 -> {
                val loadStr = readSysFile("/sys/kernel/debug/rknpu/load")
                val cores = if (loadStr != null) parseRknnLoad(loadStr) else emptyList()
                // Example: cores [0.3, 0.5] average to 0.4; no parsed cores gives NaN.
                val avg = if (cores.isNotEmpty()) cores.sum() / cores.size else Float.NaN
                val freqHz = readSysFile("/sys/class/devfreq/fdab0000.npu/cur_freq")
                // The devfreq value is in Hz, so 800000000 becomes 800 MHz; missing or unparseable
                // input gives 0.
                val freqMhz = freqHz?.trim()?.toFloatOrNull()?.let { (it / 1_000_000f).toInt() } ?: 0
                return NpuStats(avg, cores, npuCoreCountCache, freqMhz)
            }
            NpuBackend.SYNAPTICS -> {
                // The load_avg file is tried only when the load file yields nothing.
                val loadStr = readSysFile("/sys/class/misc/synap/statistics/load")
                    ?: readSysFile("/sys/class/misc/synap/statistics/load_avg")
                val usage = if (loadStr != null) parseSynapLoad(loadStr) else Float.NaN
                val freqStr = readSysFile("/sys/class/misc/synap/statistics/frequency")
                val freqMhz = freqStr?.trim()?.toFloatOrNull()?.let { (it / 1_000_000f).toInt() } ?: 0

                // Synaptics reports one value, which is repeated as the only per-core entry.
                return NpuStats(usage, listOf(usage), npuCoreCountCache, freqMhz)
            }
            else -> return NpuStats(Float.NaN, emptyList(), npuCoreCountCache, 0)
        }
    }

    // ---------- NPU 数据结构 ----------

    private data class NpuStats(
        val usage: Float,
        val coreUsages: List<Float>,
        val coreCount: Int,
        val freqMhz: Int
    )

    // ---------- RK3588 解析 ----------

    private fun parseRknnLoad(text: String): List<Float> {
        /**
         * Example: "Core0: 35%, Core1: 10%" gives [0.35, 0.10]. If no "CoreN:" entries exist, the
         * first percentage in the text is used as a single value. With no percentage at all the
         * list is empty.
         */
        val result = mutableListOf<Float>()
        val regex = Regex("""Core\s*\d+\s*:\s*(\d+(?:\.\d+)?)\s*%""")
        for (m in regex.findAll(text)) {
            result.add((m.groupValues[1].toFloat() / 100f).coerceIn(0f, 1f))
        }
        if (result.isNotEmpty()) return result
        Regex("""(\d+(?:\.\d+)?)\s*%""").find(text)?.let {
            return listOf((it.groupValues[1].toFloat() / 100f).coerceIn(0f, 1f))
        }
        return result
    }

    // ---------- Synaptics 解析 ----------

    private fun parseSynapLoad(text: String): Float {
        // Values with a "%" sign, or above 1, are read as percentages: "45%" and "45" both give
        // 0.45, while "0.6" and "1" are kept as fractions. Empty or non-numeric text gives NaN.
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return Float.NaN
        val hasPct = trimmed.endsWith("%")
        val clean = trimmed.removeSuffix("%").trim()
        val v = clean.toFloatOrNull() ?: return Float.NaN
        val result = if (hasPct || v > 1f) v / 100f else v
        return result.coerceIn(0f, 1f)
    }

    // ---------- 温度 ----------

    /** 返回 (device temp, NPU temp) */
    private fun readTemps(): Pair<Float, Float> {
        // Reports the hottest valid zone overall, and separately the hottest zone whose type names
        // an NPU or AI sensor.
        var deviceTemp = Float.NaN
        var npuTemp = Float.NaN
        val thermalDir = File("/sys/class/thermal")
        val zones = try {
            thermalDir.listFiles { f -> f.name.startsWith("thermal_zone") }
        } catch (_: Exception) { null } ?: return deviceTemp to npuTemp
        for (z in zones) {
            val type = try { File(z, "type").readText().trim().lowercase() } catch (_: Exception) { "" }
            val t = try { File(z, "temp").readText().trim().toFloat() } catch (_: Exception) { Float.NaN }
            if (t.isNaN()) continue
            // temp 单位为 ℃*1000
            val celsius = t / 1000f
            // Readings outside -40 to 150 °C are ignored.
            if (celsius < -40f || celsius > 150f) continue
            if (deviceTemp.isNaN() || celsius > deviceTemp) deviceTemp = celsius
            if ((type.contains("npu") || type.contains("ai"))
                && (npuTemp.isNaN() || celsius > npuTemp)
            ) npuTemp = celsius
        }
        return deviceTemp to npuTemp
    }

    // ---------- 电量 ----------

    private fun readBattery(context: Context): Pair<Int, Boolean> {
        return try {
            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything.
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?: return -1 to false
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
            // Example: level 45 on scale 100 gives 45; a missing level or a non-positive scale
            // gives -1.
            val pct = if (scale > 0 && level >= 0) (level * 100f / scale).toInt() else -1
            // A full battery counts as charging.
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL
            pct to isCharging
        } catch (_: Exception) {
            -1 to false
        }
    }

    // ---------- 文件读取 ----------

    private fun readSysFile(path: String): String? {
        // Tries a plain read first and starts a root shell only when that fails.
        val direct = readDirect(path)
        if (direct != null) return direct
        if (!isSuAvailable()) return null
        // 通过 su -c cat 读取受保护的 sysfs 路径
        return try {
            // The path is placed inside a shell command string handed to su.
            val p = ProcessBuilder("su", "-c", "cat $path")
                .redirectErrorStream(true)
                .start()
            // Nothing is written to su, and its output is closed once read.
            p.outputStream.close()
            // Reads the process output until end of stream before waiting, so the wait below
            // normally finds the process already finished.
            val out = BufferedReader(InputStreamReader(p.inputStream, Charsets.UTF_8)).use { it.readText() }.trim()
            // Waits at most 1.5 s, and kills the process if it is still running.
            p.waitFor(1500, TimeUnit.MILLISECONDS)
            if (p.isAlive) p.destroy()
            // Empty output is returned as null, the same way readDirect treats empty files.
            out.ifEmpty { null }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Returns null for missing, unreadable or blank files, so callers can use null alone as
     * "unavailable".
     */
    private fun readDirect(path: String): String? {
        return try {
            val f = File(path)
            if (!f.exists() || !f.canRead()) return null
            val text = f.readText().trim()
            text.ifEmpty { null }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Runs `su -c id` once and treats root as available only if the process exits within 1 s and
     * its output contains "uid=0". A timeout or any exception caches false.
     */
    private fun isSuAvailable(): Boolean {
        if (suChecked) return suAvailable
        synchronized(this) {
            if (suChecked) return suAvailable
            suAvailable = try {
                val p = ProcessBuilder("su", "-c", "id")
                    .redirectErrorStream(true)
                    .start()
                val exited = p.waitFor(1000, TimeUnit.MILLISECONDS)
                val ok = if (exited) {
                    BufferedReader(InputStreamReader(p.inputStream, Charsets.UTF_8))
                        .readText().contains("uid=0")
                } else false
                if (!ok) p.destroy()
                ok
            } catch (_: Exception) {
                false
            }
            // The flag is set after suAvailable, so the result is cached even when the probe
            // failed.
            suChecked = true
            return suAvailable
        }
    }

}
