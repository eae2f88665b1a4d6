/*
 * Runs the app shell against a stub server through Robolectric, covering device registration and
 * heartbeats with a simulated GPS fix, the update check at start and on the Profile tab, the
 * Profile tab's GPS, download and share tools, and the upload of the diagnostic log. Each test
 * gets a fresh server from setUp and reads its recorded state through locked. Background work is
 * awaited with waitUntil, while idleFor moves the main looper's clock so delays such as the
 * heartbeat interval and the log debounce pass without real waiting.
 */
package com.torrazo.app.shell

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.ModelStore
import com.torrazo.app.ota.DiagLogger
import com.torrazo.app.ota.LocationReporter
import com.torrazo.app.shell.ShellTestSupport.idleFor
import com.torrazo.app.shell.ShellTestSupport.latestAlert
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.shell.ShellTestSupport.waitUntil
import com.torrazo.stub.StubServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeviceAndUpdateTest {

    private lateinit var server: StubServer

    @Before fun setUp() {
        // LocationReporter is used as a process-wide object, so a loop left from an earlier test
        // would add heartbeats here; it is stopped on both sides of each test.
        LocationReporter.stop()
        server = ShellTestSupport.startServer()
    }
    /**
     * Every read of the stub server's recorded lists and fields goes through its lock.
     */
    private fun <T> locked(block: () -> T): T = synchronized(server.lock, block)

    @After fun tearDown() {
        LocationReporter.stop()
        server.stop()
    }

    /**
     * Grants both location permissions, enables the GPS provider and hands it one fix stamped now,
     * with 8 m accuracy.
     */
    private fun grantLocation(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); accuracy = 8f
        })
    }

    /**
     * Counts the requests in the server's request log whose path ends in /heartbeat.
     */
    private fun heartbeats() = locked { server.requestLog.count { it.endsWith("/heartbeat") } }

    @Test
    fun registersTheDeviceAndSendsHeartbeatsWithLocation() {
        // The fix is set before launch so the first heartbeat can already carry it.
        grantLocation(30.5, 114.3)
        // not logged in: nothing is registered
        val first = ShellTestSupport.launch()
        idleFor(1000)
        assertTrue(locked { server.devices.isEmpty() })

        // logged in: the next start registers the device and reports
        ShellTestSupport.login()
        // Cycling the same activity through stop and restart runs its start-up path again, this
        // time with a login stored.
        first.pause().stop().restart().resume()
        val activity = first.get()
        waitUntil(activity, what = "device registered and first heartbeat") {
            locked { server.devices.singleOrNull()?.lastHeartbeat != null }
        }
        val device = locked { server.devices.single() }
        assertEquals(device.id, ModelStore.getDeviceId())
        assertEquals("android", device.deviceType)
        // The location is reported as latitude and longitude joined by a comma.
        assertEquals("30.5,114.3", device.location)
        assertEquals("online", device.status)
        assertEquals(1, heartbeats())

        // periodic, and a second start while running adds no second loop
        LocationReporter.start(activity, activity.lifecycleScope)
        // the clock moves in steps until the beat, whenever the loop reaches its delay
        waitUntil(activity, what = "second heartbeat") { if (heartbeats() < 2) idleFor(5_000); heartbeats() >= 2 }
        // The short real sleep and settle let any extra beat land, so the exact count of two shows
        // the second start added no second loop.
        Thread.sleep(200); settle(activity)
        assertEquals(2, heartbeats())
        waitUntil(activity, what = "third heartbeat") { if (heartbeats() < 3) idleFor(5_000); heartbeats() >= 3 }
        Thread.sleep(200); settle(activity)
        assertEquals(3, heartbeats())

        // stopped with the activity
        first.pause().stop()
        // Two minutes of looper time after the stop bring no more beats, and the restart
        // registered no second device.
        idleFor(120_000)
        Thread.sleep(200)
        assertEquals(3, heartbeats())
        assertEquals(1, locked { server.devices.size })
    }

    @Test
    fun updateCheckAnswersFromTheStubVersion() {
        // The file is named after the release, and the update dialog is expected to link to it
        // under the server's /files/app/ path.
        val apk = File(RuntimeEnvironment.getApplication().cacheDir, "torrazo-1.0.70.apk").apply { writeBytes(ByteArray(2048)) }
        server.appVersion = StubServer.AppVersion(71, "1.0.70", "新增宠物档案", apkFile = apk)

        // the delayed check at start shows the newer version
        val activity = ShellTestSupport.launch().get()
        // The check at start is delayed, so the looper is moved two seconds ahead before waiting
        // for its dialog.
        idleFor(2000)
        waitUntil(activity, what = "update dialog at start") { ShadowDialog.getLatestDialog()?.isShowing == true }
        var dlg = latestAlert()
        assertTrue(dlg.findViewById<TextView>(android.R.id.message)!!.text.contains("v1.0.70"))
        // Accepting opens the APK's server URL in an ACTION_VIEW intent.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle(activity)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("${server.url}/files/app/${apk.name}", view.dataString)

        // manual check on the Profile tab: newer / latest / failure
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        settle(activity)
        val status = activity.findViewById<TextView>(R.id.update_status)
        val button = activity.findViewById<View>(R.id.check_update_btn)
        button.performClick()
        waitUntil(activity, what = "update found") { status.text.toString() == activity.getString(R.string.profile_update_found, "新版") }
        dlg = latestAlert()
        assertTrue(dlg.isShowing)
        // Without forceUpdate the dialog keeps a negative button to dismiss it.
        assertEquals(View.VISIBLE, dlg.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle(activity)

        // With forceUpdate set, the next dialog hides its negative button, so the update cannot be
        // declined.
        server.appVersion = server.appVersion.copy(forceUpdate = true)
        button.performClick()
        // The dismissed dialog stays the latest until a new one opens, so the wait looks for a
        // different one.
        waitUntil(activity, what = "forced update dialog") { latestAlert() !== dlg && latestAlert().isShowing }
        assertFalse(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle(activity)

        // Version code 70 is not offered as an update, so the status reports the app as up to
        // date.
        server.appVersion = StubServer.AppVersion(70, "1.0.69", "")
        button.performClick()
        waitUntil(activity, what = "latest") { status.text.toString() == activity.getString(R.string.profile_update_latest, "1.0.69") }

        // An unreachable address makes the check fail; the failure shows in the status and the
        // button is enabled again for another try.
        ServerConfig.serverUrl = "http://127.0.0.1:1"
        button.performClick()
        waitUntil(activity, what = "failure") { status.text.toString() == activity.getString(R.string.profile_update_fail) }
        assertTrue(button.isEnabled)

        // once the offered release is installed, it is no longer offered
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).longVersionCode = 71
        // With code 71 installed, the server's 71 is no longer newer, and the expected text still
        // carries 1.0.69 although the server now names 1.0.70.
        ServerConfig.serverUrl = server.url
        server.appVersion = StubServer.AppVersion(71, "1.0.70", "")
        button.performClick()
        waitUntil(activity, what = "installed release") { status.text.toString() == activity.getString(R.string.profile_update_latest, "1.0.69") }
    }

    @Test
    fun profileToolsGpsDownloadAndShare() {
        val activity = ShellTestSupport.launch().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        settle(activity)

        // without permission: hint and a button to the app's settings
        assertEquals("未授权", activity.findViewById<TextView>(R.id.gps_status_badge).text.toString())
        // Without the permission, the hint and its settings button are shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gps_perm_hint).visibility)
        // The button opens this app's details page in system settings through a package: URI.
        activity.findViewById<View>(R.id.gps_open_settings_btn).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)

        // with permission and a fix: refresh shows it
        grantLocation(22.543096, 114.057865)
        // Refresh reads the fix simulated by grantLocation, shown with the six decimals it was
        // given.
        activity.findViewById<View>(R.id.gps_refresh_btn).performClick()
        waitUntil(activity, what = "located") {
            activity.findViewById<TextView>(R.id.gps_status_badge).text.toString() == activity.getString(R.string.profile_gps_located)
        }
        assertEquals("纬度 22.543096", activity.findViewById<TextView>(R.id.gps_lat_text).text.toString())
        assertEquals("经度 114.057865", activity.findViewById<TextView>(R.id.gps_lng_text).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.gps_perm_hint).visibility)

        activity.findViewById<View>(R.id.download_apk_btn).performClick()
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertTrue(download.dataString!!.endsWith(".apk"))

        // Share wraps an ACTION_SEND in a chooser, and its text includes the same download URL the
        // download button opened.
        activity.findViewById<View>(R.id.share_btn).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(download.dataString!!))
    }

    @Test
    fun diagLogUploadsLeftoverAndWarningsOnlyWhenLoggedIn() {
        // The launch writes "APP 启动" to the local log before any login exists.
        val activity = ShellTestSupport.launch().get()
        ShellTestSupport.login()
        // the log left from the start goes up first
        DiagLogger.flushPending()
        // The leftover log goes up as the first upload, and the local log is then emptied of it.
        waitUntil(activity, what = "leftover log uploaded") { locked { server.diagLogs.size } == 1 }
        assertTrue(locked { server.diagLogs[0].content }.contains("APP 启动"))
        waitUntil(activity, what = "leftover log reset") { !DiagLogger.readContent().contains("APP 启动") }

        // a warning is uploaded after the debounce, and the local log starts again
        DiagLogger.logWarning("ShellTest", "第一条警告")
        // A warning and an error logged within the debounce go up together as one upload.
        DiagLogger.logError("ShellTest", IllegalStateException("第二条错误"))
        // Three seconds of looper time are enough to pass the debounce.
        idleFor(3000)
        waitUntil(activity, what = "warning uploaded") { locked { server.diagLogs.size } == 2 }
        val sent = locked { server.diagLogs[1] }
        assertTrue(sent.content.contains("[WARN] ShellTest: 第一条警告"))
        assertTrue(sent.content.contains("第二条错误"))
        // The upload is tagged with the logged-in user's name.
        assertEquals("demo", sent.owner)
        waitUntil(activity, what = "log reset") { !DiagLogger.readContent().contains("第一条警告") }

        // logged out: kept locally, nothing sent
        ModelStore.clearAuth()
        // After clearAuth the warning is only kept locally, and the upload count stays at two.
        DiagLogger.logWarning("ShellTest", "未登录的警告")
        idleFor(3000)
        Thread.sleep(300); settle(activity)
        assertEquals(2, locked { server.diagLogs.size })
        assertTrue(DiagLogger.readContent().contains("未登录的警告"))
    }
}
