package com.torrazo.app.shell

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.ModelStore
import com.torrazo.stub.StubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the shell tests: the stub server, logging in, waiting, dialogs, pictures. */
object ShellTestSupport {

    fun startServer(): StubServer = StubServer().start().also { ServerConfig.serverUrl = it.url }

    /** Logs in as the stub's demo user the way the Profile tab does. */
    fun login() {
        val token = runBlocking { ApiClient.login("demo", "demo123") }
        ModelStore.saveAuth(token, "demo")
    }

    fun launch(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle(controller.get())
        return controller
    }

    /** Runs the main looper and lays the window out, so lists bind their rows. */
    fun settle(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 4000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits (bounded) for background work: runs the main looper until [cond] holds. */
    fun waitUntil(activity: Activity? = null, timeoutMs: Long = 8000, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (activity != null) settle(activity) else shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun current(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun latestAlert(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** A small JPEG in the cache folder, handed out as a file Uri like a picker would. */
    fun jpeg(context: Context, name: String, color: Int = Color.rgb(200, 140, 60)): Uri {
        val bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(color)
        val f = File(context.cacheDir, name)
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(f)
    }
}
