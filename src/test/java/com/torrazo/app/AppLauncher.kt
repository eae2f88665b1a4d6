package com.torrazo.app

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.torrazo.app.api.ServerConfig
import com.torrazo.stub.StubServer
import com.torrazo.stub.media.ShadowSegmentCodec
import com.torrazo.stub.media.ShadowSegmentMuxer
import com.torrazo.stub.media.ShadowSegmentVideoView
import com.torrazo.stub.robolectric.ShadowFrameSource
import com.torrazo.stub.robolectric.ShadowFrameTextureView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here (README: "Start the app"): the stub server on
 * 127.0.0.1, ServerConfig.serverUrl pointed at it, MainActivity launched through the manifest's App,
 * and a PNG of the screen written to target/screen-main.png. Not part of the test suite. The frames and media
 * stand-ins (stubs/) are installed, as in the tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFrameSource::class, ShadowFrameTextureView::class, ShadowSegmentCodec::class,
    ShadowSegmentMuxer::class, ShadowSegmentVideoView::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun launch() {
        val server = StubServer().start()
        try {
            ServerConfig.serverUrl = server.url
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val root = controller.get().window.decorView
            val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
            root.measure(spec(1080), spec(2160))
            root.layout(0, 0, 1080, 2160)
            val bitmap = Bitmap.createBitmap(1080, 2160, Bitmap.Config.ARGB_8888)
            root.draw(android.graphics.Canvas(bitmap))
            val out = File("target/screen-main.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("App started against ${server.url}; screen written to ${out.absolutePath}")
        } finally {
            server.stop()
        }
    }
}
