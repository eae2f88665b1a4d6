/*
 * Lets the user pick a spot on a map page loaded from app assets into a WebView, optionally type
 * an address, and returns the coordinates and text as extras on a RESULT_OK intent. Kotlin and
 * JavaScript talk both ways: the activity calls window.setCenter and window.getCenter through
 * evaluateJavascript, and the page calls back into MapBridge when it is ready. Location lookup
 * runs on an IO coroutine. It tries recent cached fixes before asking GPS and then the network for
 * one update each, and it centers the map only when a fix arrives. The binding is valid only
 * between onCreate and onDestroy.
 */
package com.torrazo.app.ui.pets

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.torrazo.app.databinding.ActivityMapPickerBinding
import com.torrazo.app.ota.DiagLogger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 地址选择：在地图上选点并填写地址。
 * - 返回 extra_lat / extra_lng / extra_address 给调用方。
 */
class MapPickerActivity : AppCompatActivity() {

    private var _binding: ActivityMapPickerBinding? = null
    /**
     * Throws if read after onDestroy clears the backing field, so only main-thread view code
     * during the activity's life may use it.
     */
    private val binding get() = _binding!!

    /**
     * Set by either permission path; MapBridge reads it to decide whether to locate again once the
     * map reports ready.
     */
    private var hasLocationPermission = false

    /**
     * Registered as a field initializer because a result launcher must be registered before the
     * activity reaches STARTED.
     */
    private val locationPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        hasLocationPermission = granted
        if (granted) locateAndCenter()
        else Toast.makeText(this, "未授权定位，可直接拖动地图选择位置", Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityMapPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.locateBtn.setOnClickListener { tryLocate() }
        binding.confirmBtn.setOnClickListener { onConfirmPick() }

        // If permission is already held, this starts a lookup that may finish before the map page
        // has loaded; MapBridge.onMapReady runs a second lookup for that case.
        setupWebView()
        tryLocate()
    }

    private fun setupWebView() {
        binding.mapWebview.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = true  // 加载 file:// android_asset
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            setBackgroundColor(0xFFE8ECF0.toInt())
            // The page reaches MapBridge under the name AndroidBridge, and its methods run on a
            // WebView background thread, not the main thread.
            addJavascriptInterface(MapBridge(), "AndroidBridge")
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hides the loading overlay on any page finish, including one that reported
                    // errors, since onReceivedError only logs.
                    binding.mapLoading.visibility = View.GONE
                }
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    DiagLogger.logWarning("MapPicker", "map webview error: ${error?.description}")
                }
            }
            loadUrl("file:///android_asset/map_picker.html")
        }
    }

    /**
     * Locates at once if fine-location permission is already held; otherwise
     * locationPermLauncher's result decides, and a denial only shows a hint while the map stays
     * usable by dragging.
     */
    private fun tryLocate() {
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED -> {
                hasLocationPermission = true
                locateAndCenter()
            }
            else -> locationPermLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    private fun locateAndCenter() {
        // Tied to the activity, so a lookup that ends after the screen is gone touches no views.
        lifecycleScope.launch(Dispatchers.IO) {
            val loc = getBestLocation()
            withContext(Dispatchers.Main) {
                if (loc != null) centerAt(loc)
                else Toast.makeText(this@MapPickerActivity, "暂未获取到定位，可直接拖动地图选择位置", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Coordinates are written into the script as Double text, so a fix at 31.2, 121.5 runs
     * window.setCenter(31.2, 121.5, 16);.
     */
    private fun centerAt(loc: Location) {
        // Both callers already run on the main thread, where runOnUiThread runs the block at once.
        runOnUiThread {
            binding.mapWebview.evaluateJavascript(
                "window.setCenter(${loc.latitude}, ${loc.longitude}, 16);", null
            )
        }
    }

    /**
     * Blocks for up to about six seconds, so callers run it on Dispatchers.IO. A cached fix
     * younger than 60 000 ms wins at once; for example, one taken 45 000 ms ago is returned
     * without asking any provider. Otherwise it waits up to 3 s for GPS, then up to 3 s for
     * network, and falls back to the older cached fix or null.
     */
    @SuppressWarnings("MissingPermission")
    private fun getBestLocation(): Location? {
        val lm = getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        var best = bestLastKnown(lm)
        if (best != null && System.currentTimeMillis() - best.time < 60_000L) return best
        val fresh = requestSingleUpdate(lm, LocationManager.GPS_PROVIDER, 3000L)
            ?: requestSingleUpdate(lm, LocationManager.NETWORK_PROVIDER, 3000L)
        if (fresh != null) best = fresh
        // The second bestLastKnown call runs only when neither the first cache read nor either
        // request produced a fix, picking up anything cached during the waits.
        return best ?: bestLastKnown(lm)
    }

    /**
     * Of the two providers' cached fixes, keeps the one with the larger time, with GPS winning
     * ties; a provider that throws counts as having no fix.
     */
    @SuppressWarnings("MissingPermission")
    private fun bestLastKnown(lm: LocationManager): Location? {
        val gps = runCatching { lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) }.getOrNull()
        val network = runCatching { lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) }.getOrNull()
        return when {
            gps != null && network != null -> if (gps.time >= network.time) gps else network
            gps != null -> gps
            else -> network
        }
    }

    /**
     * Turns the callback API into a blocking call. Because the listener is delivered on the main
     * looper, calling this on the main thread would block the very thread the callback needs, and
     * the wait would always time out.
     */
    @SuppressWarnings("MissingPermission")
    private fun requestSingleUpdate(
        lm: LocationManager,
        provider: String,
        timeoutMs: Long
    ): Location? {
        val latch = CountDownLatch(1)
        val ref = AtomicReference<Location?>(null)
        val listener = object : LocationListener {
            override fun onLocationChanged(loc: Location) { ref.set(loc); latch.countDown() }
            @Deprecated("Deprecated in API 29") override fun onStatusChanged(p: String?, s: Int, e: Bundle?) {}
            override fun onProviderEnabled(p: String) {}
            override fun onProviderDisabled(p: String) {}
        }
        try {
            lm.requestSingleUpdate(provider, listener, Looper.getMainLooper())
            // Returns after the first fix or after timeoutMs; the boolean result is not needed
            // because ref stays null when nothing arrived.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        } catch (_: Exception) {
        } finally {
            // Runs on every path, including a request that throws, so the listener does not stay
            // registered after a timeout.
            try { lm.removeUpdates(listener) } catch (_: Exception) {}
        }
        return ref.get()
    }

    // ====== 确认按钮 ======
    private fun onConfirmPick() {
        // The callback receives the script's value as JSON text. A string result arrives quoted
        // with escaped inner quotes, which the next line strips, so "{\"lat\":31.2}" with its
        // outer quotes becomes {"lat":31.2}. An object result passes through unchanged.
        binding.mapWebview.evaluateJavascript("window.getCenter();") { result ->
            val json = result?.trim()?.removePrefix("\"")?.removeSuffix("\"")?.replace("\\\"", "\"")
            val lat = json?.let { parseDouble(it, "lat") }
            val lng = json?.let { parseDouble(it, "lng") }
            // A null result, unparsable text or a missing key all land here as null, which is
            // reported as the map not being ready.
            if (lat != null && lng != null) {
                // The address may be empty; it is returned as typed, minus surrounding spaces.
                val addrText = binding.addressInput.text?.toString()?.trim().orEmpty()
                val data = Intent().apply {
                    putExtra(EXTRA_LAT, lat)
                    putExtra(EXTRA_LNG, lng)
                    putExtra(EXTRA_ADDRESS, addrText)
                }
                setResult(RESULT_OK, data)
                finish()
            } else {
                Toast.makeText(this, "地图尚未就绪，请稍候再试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * optDouble yields NaN for a missing or non-numeric key, which is mapped to null along with
     * parse failures.
     */
    private fun parseDouble(json: String, key: String): Double? = try {
        val obj = JSONObject(json)
        val v = obj.optDouble(key)
        if (!v.isNaN()) v else null
    } catch (_: Exception) {
        null
    }

    @Suppress("unused")
    private inner class MapBridge {
        @JavascriptInterface
        fun onMapReady() {
            // 地图就绪后追加一次定位
            runOnUiThread {
                if (hasLocationPermission) {
                    // 定位会阻塞等待主线程回调，需放到后台执行
                    lifecycleScope.launch(Dispatchers.IO) {
                        // When no fix is found, this path does nothing, unlike locateAndCenter,
                        // which shows a hint.
                        getBestLocation()?.let { withContext(Dispatchers.Main) { centerAt(it) } }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    companion object {
        /**
         * Keys for reading the result intent: lat and lng are Double extras, and address is a
         * String.
         */
        const val EXTRA_LAT = "extra_lat"
        const val EXTRA_LNG = "extra_lng"
        const val EXTRA_ADDRESS = "extra_address"
    }
}
