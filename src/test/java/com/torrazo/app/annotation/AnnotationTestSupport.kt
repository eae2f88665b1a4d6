/*
 * Holds helpers the Robolectric tests call in a fixed pattern. First come startServer and login;
 * clearTrainingCache runs where earlier cached rows would show up, and installDetector runs before
 * the annotation screen opens. After that, settle, waitUntil, tap and longPress drive the views,
 * and answerPicker replies to a pending picker. settle is the pump the others rely on: it runs
 * queued main-looper work and forces a measure, layout and draw at a fixed 1080×2000 size, so view
 * coordinates and adapter positions are real. picture and frame produce images with a known bright
 * rectangle for detection and size assertions.
 */
package com.torrazo.app.annotation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.ServerConfig
import com.torrazo.app.data.ModelStore
import com.torrazo.app.data.training.TrainingDatabase
import com.torrazo.stub.StubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the annotation, training and video tests: server, login, waiting, pictures, picker, touches. */
object AnnotationTestSupport {

    /**
     * Points ServerConfig.serverUrl at the started server, so every later ApiClient call reaches
     * it.
     */
    fun startServer(): StubServer = StubServer().start().also { ServerConfig.serverUrl = it.url }

    /** Empties the training cache, a singleton database that outlives a test. Room refuses this on the main thread. */
    fun clearTrainingCache() {
        Thread { TrainingDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }
            .apply { start(); join() }
    }

    fun login() {
        // Blocks on the login request; the token is stored with ModelStore for calls that read the
        // stored token.
        val token = runBlocking { ApiClient.login("demo", "demo123") }
        ModelStore.saveAuth(token, "demo")
    }

    /** Puts the stand-in detector where downloaded models live (as the models tab would). */
    fun installDetector(context: Context, petId: String = "none"): File {
        ModelStore.init(context.applicationContext)
        // Covers a working directory at the module or at its parent; first throws
        // NoSuchElementException if neither file exists.
        val src = listOf(File("stubs/models/stub_detector.onnx"), File("../stubs/models/stub_detector.onnx")).first { it.exists() }
        val dst = File(ModelStore.modelsDirectory, "stub_detector.onnx")
        src.copyTo(dst, overwrite = true)
        // Registers the copied file as a local model under its file name, so local-model lookups
        // find it.
        ModelStore.saveLocalModel(
            com.torrazo.app.data.LocalModel("m-stub", petId, "stub", 1, null, null, "pet", dst.name, 0)
        )
        return dst
    }

    /** Runs the main looper, lays the window out and draws it (so a recycled bitmap would throw). */
    fun settle(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 2000)
        // Drawing into a real bitmap makes onDraw run, so a view that draws a recycled bitmap
        // fails here; the second idle runs work posted during layout or draw.
        root.draw(Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Settles before each check so the condition sees fresh UI, polls every 20 ms, and after the
     * timeout (15 s by default) throws an AssertionError naming what.
     */
    fun waitUntil(activity: Activity, timeoutMs: Long = 15000, what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            settle(activity)
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun current(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** A dark picture with one bright rectangle (what the stand-in detector finds), saved as a file Uri. */
    fun picture(context: Context, name: String, w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Uri {
        val f = File(context.cacheDir, name)
        // Compressed as PNG at quality 100, which is lossless, so the pixel values stay exact.
        f.outputStream().use { frame(w, h, l, t, r, b).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(f)
    }

    fun frame(w: Int, h: Int, l: Int, t: Int, r: Int, b: Int): Bitmap {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // A dark grey background with a white filled rectangle from (l,t) to (r,b); for example,
        // frame(320,240,100,60,200,140) gives a 100×80 box.
        bmp.eraseColor(Color.rgb(30, 30, 30))
        Canvas(bmp).drawRect(l.toFloat(), t.toFloat(), r.toFloat(), b.toFloat(), Paint().apply { color = Color.WHITE })
        return bmp
    }

    /** Answers the last GetContent request of [activity] with [uri], as the system picker would. */
    fun answerPicker(activity: Activity, uri: Uri) {
        // Takes the next activity started for result, and throws if no picker was opened.
        val started = shadowOf(activity).nextStartedActivityForResult
            ?: throw AssertionError("no picker was opened")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down and up events at the same point, 50 ms apart, which the view handles as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun longPress(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // The main looper is advanced past the long-press timeout plus the tap timeout plus a 100
        // ms margin, so the long-press callback fires before the up event.
        val wait = ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100L
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
        val up = SystemClock.uptimeMillis()
        // The up event keeps the original down time t, so both events belong to one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
