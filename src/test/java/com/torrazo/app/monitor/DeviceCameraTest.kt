package com.torrazo.app.monitor

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.camera.core.CameraSelector
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.databinding.FragmentMonitorBinding
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.stub.robolectric.ShadowDeviceCameraProvider
import com.torrazo.stub.robolectric.ShadowFramePreviewView
import com.torrazo.stub.robolectric.ShadowFrameSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The monitor's device camera from the app's start: with no RTSP camera, the camera mode shows previewView, the
 * scene's detection model runs on its frames, and switchCameraBtn binds the other lens while the preview keeps running.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp",
    shadows = [ShadowFrameSource::class, ShadowDeviceCameraProvider::class, ShadowFramePreviewView::class],
    instrumentedPackages = ["androidx.camera.lifecycle", "androidx.camera.view"])
class DeviceCameraTest : MonitorFixture() {

    @Test
    fun deviceCameraFramesShowDetectionAndSwitchFlipsLens() {
        installModel("stub_detector.onnx")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowFrameSource.frames = listOf(frame(200, 120, 160, 120))

        // The monitor is the default tab and starts in camera mode; the pet scene has no RTSP camera.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        val monitor = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as MonitorFragment
        val b = FragmentMonitorBinding.bind(monitor.requireView())
        assertEquals(View.VISIBLE, b.previewView.visibility)
        assertEquals(View.VISIBLE, b.switchCameraBtn.visibility)
        waitUntil("back camera bound") { ShadowDeviceCameraProvider.bindCount == 1 }
        assertEquals(CameraSelector.LENS_FACING_BACK, ShadowDeviceCameraProvider.lensFacing)

        waitUntil("a detection") { b.detectionText.text.startsWith("识别到") }
        assertEquals("识别到「自家宠物」 置信度 95%", b.detectionText.text.toString())
        assertEquals("95%", b.confidenceText.text.toString())

        // The other lens is bound, and the loop keeps reading the preview: an empty frame clears the result.
        b.switchCameraBtn.performClick()
        waitUntil("front camera bound") { ShadowDeviceCameraProvider.bindCount == 2 }
        assertEquals(CameraSelector.LENS_FACING_FRONT, ShadowDeviceCameraProvider.lensFacing)
        ShadowFrameSource.frames = listOf(frame(0, 0, 0, 0))
        waitUntil("the empty frame read") { b.detectionText.text.toString() == "未检测到物体" }
        assertEquals(View.VISIBLE, b.previewView.visibility)
    }
}
