/*
 * Builds the profile screen: it inflates a view binding, then wires buttons for login, logout,
 * update checks, APK download, sharing, location refresh and the pets entry, showing the auth
 * state held in ModelStore. Login and location lookups run off the main thread in the view
 * lifecycle scope and touch views only while _binding is non-null, which onDestroyView clears.
 * Location comes from locateOnce, which tries a recent cached fix, then a blocking single request
 * per provider, then a last known position. The pets screen opens only when ModelStore holds a
 * token.
 */
package com.torrazo.app.ui.profile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.torrazo.app.BuildConfig
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentProfileBinding
import com.torrazo.app.ota.DiagLogger
import com.torrazo.app.ota.LocationReporter
import com.torrazo.app.ota.UpdateChecker
import com.torrazo.app.ui.pets.PetsFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView; async callbacks test it for null before
     * touching views.
     */
    private var _binding: FragmentProfileBinding? = null
    /**
     * Throws if read after the view is destroyed, so use it only inside view callbacks or after a
     * null check on _binding.
     */
    private val binding get() = _binding!!

    companion object {
        private const val APK_DOWNLOAD_URL =
            "https://downloads.example/app/torrazo.apk"
        fun newInstance() = ProfileFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Chooses the login or user card from stored auth first, so the screen opens in the right
        // state.
        refreshAuthUi()
        binding.currentVersion.text = "v${BuildConfig.VERSION_NAME}"

        binding.checkUpdateBtn.setOnClickListener { checkUpdate() }

        binding.downloadApkBtn.setOnClickListener {
            try {
                // Hands the download address to any activity handling ACTION_VIEW; if none exists,
                // startActivity throws and the catch shows the address in a toast instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(APK_DOWNLOAD_URL)))
            } catch (e: Exception) {
                Toast.makeText(requireContext(),
                    "无法打开下载页面，请在浏览器访问：$APK_DOWNLOAD_URL",
                    Toast.LENGTH_LONG).show()
            }
        }

        binding.loginBtn.setOnClickListener {
            // The username is trimmed but the password is not, so spaces at either end stay part
            // of the password.
            val username = binding.usernameInput.text?.toString()?.trim().orEmpty()
            val password = binding.passwordInput.text?.toString().orEmpty()
            doLogin(username, password)
        }

        binding.logoutBtn.setOnClickListener {
            // Auth is cleared first so that refreshAuthUi sees null and shows the login card.
            ModelStore.clearAuth()
            refreshAuthUi()
            Toast.makeText(requireContext(), "已退出登录", Toast.LENGTH_SHORT).show()
        }

        binding.shareBtn.setOnClickListener { shareToFriends() }

        binding.gpsRefreshBtn.setOnClickListener { refreshGps() }
        binding.gpsOpenSettingsBtn.setOnClickListener { openLocationSettings() }
        // Runs once on view creation so the location card fills without a tap.
        refreshGps()

        binding.petsEntryCard.setOnClickListener {
            // Only the token is checked here, while refreshAuthUi also needs a username to count
            // as logged in.
            if (ModelStore.token == null) {
                Toast.makeText(requireContext(),
                    R.string.pets_need_login,
                    Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            try {
                // Uses add rather than replace, so this fragment and its view stay alive under the
                // pets screen; addToBackStack lets Back remove it.
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.fragment_enter,
                        R.anim.fragment_exit,
                        R.anim.fragment_enter,
                        R.anim.fragment_exit
                    )
                    .add(R.id.fragment_container, PetsFragment.newInstance())
                    .addToBackStack(null)
                    .commit()
            } catch (e: Exception) {
                // A failed transaction is logged and shown instead of crashing the screen.
                DiagLogger.logError("OpenPets", e)
                Toast.makeText(requireContext(),
                    "打开失败: ${e.message}",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Either fine or coarse permission is enough to attempt a lookup.
     */
    private fun hasLocationPermission(context: android.content.Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 用 fragment 视图生命周期 scope，
     * GPS 重新定位在 IO 线程跑，回到主线程更新 UI。
     */
    private fun refreshGps() {
        if (_binding == null) return
        val ctx = requireContext()
        if (!hasLocationPermission(ctx)) {
            binding.gpsStatusBadge.text = "未授权"
            binding.gpsPermHint.visibility = View.VISIBLE
            binding.gpsOpenSettingsBtn.visibility = View.VISIBLE
            return
        }
        binding.gpsPermHint.visibility = View.GONE
        binding.gpsOpenSettingsBtn.visibility = View.GONE
        binding.gpsStatusBadge.text = getString(R.string.profile_gps_locating)
        // Stays disabled until the coroutine finishes, so repeated taps cannot start overlapping
        // lookups.
        binding.gpsRefreshBtn.isEnabled = false

        // The blocking lookup gets the application context, so it holds no reference to the
        // fragment's context.
        val appCtx = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            val loc = withContext(Dispatchers.IO) { locateOnce(appCtx) }
            // The lookup can take several seconds; if the view was destroyed meanwhile, nothing is
            // written.
            if (_binding == null) return@launch
            binding.gpsRefreshBtn.isEnabled = true
            if (loc != null) {
                binding.gpsStatusBadge.text = getString(R.string.profile_gps_located)
                binding.gpsLatText.text = String.format(Locale.US, "纬度 %.6f", loc.latitude)
                binding.gpsLngText.text = String.format(Locale.US, "经度 %.6f", loc.longitude)
                val providerLabel = when (loc.provider) {
                    LocationManager.GPS_PROVIDER -> getString(R.string.profile_gps_provider_gps)
                    LocationManager.NETWORK_PROVIDER -> getString(R.string.profile_gps_provider_network)
                    else -> getString(R.string.profile_gps_provider_unknown)
                }
                // Accuracy is shown in whole metres, e.g. 12.7 truncates to ±12m; without accuracy
                // the empty string is dropped by the filter below.
                val accStr = if (loc.hasAccuracy())
                    "${getString(R.string.profile_gps_accuracy)} ±${loc.accuracy.toInt()}m" else ""
                // loc.time is epoch milliseconds, formatted in the device's default locale.
                val t = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(loc.time))
                // Blank parts are filtered out, so a fix without accuracy shows two parts joined
                // by the separator instead of three.
                binding.gpsDetail.text = listOf(
                    "${getString(R.string.profile_gps_provider)}：$providerLabel",
                    accStr,
                    "${getString(R.string.profile_gps_time)}：$t"
                ).filter { it.isNotBlank() }.joinToString("  ·  ")
            } else {
                binding.gpsStatusBadge.text = getString(R.string.profile_gps_unavailable)
                binding.gpsLatText.text = "纬度 --"
                binding.gpsLngText.text = "经度 --"
                binding.gpsDetail.text = getString(R.string.profile_gps_unavailable)
            }
        }
    }

    /**
     * 拿一次定位：新鲜缓存 > GPS > NETWORK > LastKnown。
     * 阻塞函数，必须在 IO 线程调用。
     */
    private fun locateOnce(context: android.content.Context): Location? {
        // Returns null when the service is missing or is not a LocationManager.
        val lm = context.getSystemService(android.content.Context.LOCATION_SERVICE)
            as? LocationManager ?: return null

        // 1) 系统最近一次缓存位置（最快）
        val cached = LocationReporter.bestLastKnown(lm)
        // A cached fix younger than 60 seconds is returned at once; e.g. one taken 45000 ms ago is
        // used, while one 90000 ms old falls through to a live request.
        if (cached != null && System.currentTimeMillis() - cached.time < 60_000) {
            return cached
        }

        // 2) GPS single-shot（最多 3 秒）
        val gps = requestSingleUpdate(lm, LocationManager.GPS_PROVIDER, 3_000)
        if (gps != null) return gps

        // 3) NETWORK single-shot（基站 / Wi-Fi）
        val net = requestSingleUpdate(lm, LocationManager.NETWORK_PROVIDER, 3_000)
        if (net != null) return net

        // Falls back to the stale cached fix, or asks for the last known position again when
        // nothing was cached.
        return cached ?: LocationReporter.bestLastKnown(lm)
    }

    /**
     * 单次定位请求。把 listener 包成一次性，等到第一个位置回调（或超时）就 unregister。
     */
    @Suppress("MissingPermission")
    private fun requestSingleUpdate(
        lm: LocationManager,
        provider: String,
        timeoutMs: Long
    ): Location? {
        // A count of one means the first location callback releases the waiting thread.
        val latch = CountDownLatch(1)
        // Carries the location from the main-looper callback to the waiting thread.
        val result = AtomicReference<Location?>(null)
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                result.set(location)
                latch.countDown()
            }
            override fun onProviderDisabled(p: String) {}
            override fun onProviderEnabled(p: String) {}
            @Deprecated("Deprecated in API 29")
            override fun onStatusChanged(p: String?, s: Int, e: Bundle?) {}
        }
        try {
            // Callbacks are delivered on the main looper, so awaiting on the main thread would
            // block them until the timeout; the caller must be off the main thread.
            lm.requestSingleUpdate(provider, listener, android.os.Looper.getMainLooper())
            // The await's boolean is ignored; whether result was set decides the outcome.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (_: Exception) {
        } finally {
            // Always unregisters, so a listener that timed out does not stay registered for a late
            // callback.
            try { lm.removeUpdates(listener) } catch (_: Exception) {}
        }
        // Null on timeout or when the request threw, such as a SecurityException without
        // permission.
        return result.get()
    }

    /**
     * 跳系统定位设置。
     */
    private fun openLocationSettings() {
        val lm = requireContext().getSystemService(android.content.Context.LOCATION_SERVICE)
            as? LocationManager
        // Location counts as on when either the GPS or network provider is enabled; a null manager
        // counts as off.
        val locationOn = lm?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true ||
                lm?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true
        // Without permission it opens this app's details page; otherwise it opens the location
        // source settings.
        val intent = when {
            !hasLocationPermission(requireContext()) ->
                // 没权限：跳应用详情，让用户授权
                Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // The package scheme tells the details screen which app to show.
                    data = Uri.parse("package:${requireContext().packageName}")
                }
            !locationOn ->
                // 权限有但 GPS 没开：跳定位设置
                Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            else -> Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        }
        try {
            startActivity(intent)
        } catch (_: Exception) {
            Toast.makeText(requireContext(), "无法打开系统设置", Toast.LENGTH_SHORT).show()
        }
    }

    private fun shareToFriends() {
        // The share text ends with the download address so recipients get the link.
        val text = buildString {
            append("🐾 AI寻宠 · 实时宠物守护\n\n")
            append("用手机摄像头实时识别家中宠物，识别到自动拍照保存；")
            append("支持云端训练宠物专属识别模型。\n\n")
            append("📥 免费下载：\n")
            append(APK_DOWNLOAD_URL)
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "AI寻宠 APP 推荐")
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            // A chooser is used so the user picks the target app; if starting it fails, a toast
            // reports it.
            startActivity(Intent.createChooser(intent, getString(R.string.profile_share_chooser)))
        } catch (e: Exception) {
            Toast.makeText(requireContext(),
                R.string.profile_share_fail, Toast.LENGTH_SHORT).show()
        }
    }

    private fun checkUpdate() {
        if (_binding == null) return
        // Re-enabled in the update callback, which also writes the result.
        binding.checkUpdateBtn.isEnabled = false
        binding.updateStatus.text = "检查中…"
        UpdateChecker.check(requireActivity(), false) { result ->
            if (_binding == null) return@check
            binding.checkUpdateBtn.isEnabled = true
            // true, false and null each select a different status string; null is the failure
            // case.
            binding.updateStatus.text = when (result) {
                true -> getString(R.string.profile_update_found, "新版")
                false -> getString(R.string.profile_update_latest, BuildConfig.VERSION_NAME)
                null -> getString(R.string.profile_update_fail)
            }
        }
    }

    // ── 登录态 UI ────────────────────────────────────────────────────

    private fun refreshAuthUi() {
        // The user card shows only when both username and token are stored; if either is missing,
        // the login card shows.
        val username = ModelStore.username
        val token = ModelStore.token
        if (username != null && token != null) {
            // 已登录
            binding.loginCard.visibility = View.GONE
            binding.userCard.visibility = View.VISIBLE
            binding.userName.text = username
            // Also shows which server the session belongs to, from ServerConfig.
            binding.serverInfo.text = "服务器：${ServerConfig.serverUrl}"
        } else {
            // 未登录
            binding.loginCard.visibility = View.VISIBLE
            binding.userCard.visibility = View.GONE
        }
    }

    private fun doLogin(username: String, password: String) {
        // Blank input never reaches the network; only a status message is set.
        if (username.isBlank() || password.isBlank()) {
            if (_binding != null) {
                binding.loginStatus.text = "请输入用户名和密码"
            }
            return
        }
        if (_binding != null) {
            binding.loginBtn.isEnabled = false
            binding.loginStatus.text = "登录中…"
        }
        // Tied to the view lifecycle, so leaving the screen cancels the request.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Runs the login call on IO; its return value is stored as the token, and any
                // exception it throws lands in the catch, which shows its message.
                val token = withContext(Dispatchers.IO) {
                    ApiClient.login(username, password)
                }
                // Auth is saved even when the view is gone, so the login still counts when the
                // user comes back.
                ModelStore.saveAuth(token, username)
                if (_binding != null) {
                    binding.loginStatus.text = "登录成功"
                    refreshAuthUi()
                    Toast.makeText(requireContext(), "登录成功", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                if (_binding != null) {
                    binding.loginStatus.text = "登录失败：${e.message}"
                }
            } finally {
                if (_binding != null) {
                    // Runs on both success and failure, so the button is never left disabled while
                    // the view exists.
                    binding.loginBtn.isEnabled = true
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views and makes pending callbacks skip their UI
        // updates.
        _binding = null
    }
}
