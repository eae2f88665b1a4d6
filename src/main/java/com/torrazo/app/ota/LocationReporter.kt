/*
 * Registers this device with the server once and then sends a heartbeat every minute with an
 * online flag and, when available, the last known coordinates. Registration goes through one
 * mutex-guarded routine that both ensureDeviceRegistered, on its own IO scope, and the heartbeat
 * loop call, so concurrent callers do not register twice. The heartbeat runs in a scope the caller
 * supplies, skips rounds while logged out or unregistered, and ends through stop or the
 * cancellation of that scope.
 */
package com.torrazo.app.ota

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 设备注册 + 位置心跳上报。
 *
 * 用法（MainActivity）：
 *   有权限且已登录时：ensureDeviceRegistered(context)，再 start(context, lifecycleScope)
 *   退到后台：stop()
 */
object LocationReporter {

    private const val TAG = "LocationReporter"
    /** 心跳间隔 */
    private const val HEARTBEAT_INTERVAL_MS = 60_000L
    private const val PLATFORM = "android"

    private val registerLock = Mutex()
    /**
     * The SupervisorJob keeps one failed registration coroutine from cancelling the scope for
     * later ones.
     */
    private val registerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var heartbeatJob: Job? = null

    /** 精确或粗略位置权限任一即可 */
    fun hasPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 未保存设备 ID 时向服务端注册本机，成功后保存设备 ID。
     * 立即返回，注册在后台进行。
     */
    fun ensureDeviceRegistered(context: Context) {
        // This is an unlocked fast path; registerIfNeeded checks the ID again under the lock.
        if (ModelStore.getDeviceId() != null) return
        registerScope.launch { registerIfNeeded() }
    }

    /**
     * 注册本机（已有设备 ID 或未登录时什么也不做），返回设备 ID。
     * 加锁，所以 ensureDeviceRegistered 与心跳循环不会重复注册。
     */
    private suspend fun registerIfNeeded(): String? = registerLock.withLock {
        ModelStore.getDeviceId()?.let { return@withLock it }
        // Without a login token, nothing is sent and null is returned.
        val token = ModelStore.token ?: return@withLock null
        try {
            val device = withContext(Dispatchers.IO) {
                ApiClient.registerDevice(token, Build.MODEL ?: "unknown", PLATFORM, ModelStore.sceneId)
            }
            ModelStore.setDeviceId(device.id)
            DiagLogger.logInfo(TAG, "设备已注册: ${device.id}")
            device.id
        } catch (e: Exception) {
            DiagLogger.logWarning(TAG, "设备注册失败: ${e.message}")
            null
        }
    }

    /**
     * 启动周期心跳（在线 + 位置）。已在运行时再次调用不会重复启动。
     */
    fun start(context: Context, scope: CoroutineScope) {
        // A job that has finished or been cancelled does not block a new start.
        if (heartbeatJob?.isActive == true) return
        // The application context is kept so the loop does not hold a reference to the caller's
        // Activity.
        val appContext = context.applicationContext
        heartbeatJob = scope.launch {
            while (isActive) {
                val token = ModelStore.token
                // 退出登录后不再上报，重新登录后下一轮继续
                if (token != null) {
                    val deviceId = registerIfNeeded()
                    if (deviceId != null) {
                        val loc = withContext(Dispatchers.IO) { lastLocation(appContext) }
                        withContext(Dispatchers.IO) {
                            ApiClient.sendHeartbeat(token, deviceId, true, loc?.latitude, loc?.longitude)
                        }
                    }
                }
                // The delay comes after each round, so the first heartbeat is sent right away.
                delay(HEARTBEAT_INTERVAL_MS)
            }
        }
    }

    /** 停止心跳 */
    fun stop() {
        heartbeatJob?.cancel()
        // Clearing the field lets a later start launch a new loop.
        heartbeatJob = null
    }

    /**
     * 系统缓存的最近位置，GPS 与网络取较新者；无权限或无定位时为 null（心跳照常发送，不带位置）。
     */
    @Suppress("MissingPermission")
    private fun lastLocation(context: Context): Location? {
        // Without permission, null is returned and the heartbeat is sent without coordinates.
        if (!hasPermission(context)) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return bestLastKnown(lm)
    }

    fun bestLastKnown(lm: LocationManager): Location? {
        // An exception from one provider yields null for that provider only, so the other can
        // still be used.
        val gps = runCatching { lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) }.getOrNull()
        val nw = runCatching { lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) }.getOrNull()
        return when {
            // If only one provider has a fix, that fix is used; if neither has one, the result is
            // null.
            gps == null -> nw
            nw == null -> gps
            // The newer fix wins, and on equal times GPS is preferred.
            gps.time >= nw.time -> gps
            else -> nw
        }
    }
}
