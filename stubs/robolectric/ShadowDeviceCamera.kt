// Stand-in for the device camera under Robolectric, where CameraX finds no camera: shadows that let
// ProcessCameraProvider.getInstance(...) / bindToLifecycle(...) complete without opening a camera, and make
// PreviewView.getBitmap() hand out the frames of ShadowFrameSource (stubs/robolectric/ShadowFrameSource.kt).
// Install them with
//     @Config(shadows = [ShadowDeviceCameraProvider::class, ShadowFramePreviewView::class],
//             instrumentedPackages = ["androidx.camera.lifecycle", "androidx.camera.view"])
// (Robolectric shadows androidx classes only in the packages it is told to instrument), grant
// Manifest.permission.CAMERA, and set ShadowFrameSource.frames as for a video.
// - ProcessCameraProvider (ShadowDeviceCameraProvider): getInstance(context) completes at once with the provider
//   (CameraX itself is not started); bindToLifecycle binds nothing, records the lens that the selector asks for
//   (lensFacing, bindCount) and returns a camera without controls or info; unbindAll / unbind do nothing.
// - PreviewView.getBitmap() (ShadowFramePreviewView): a copy of the next frame, round robin, null with no frames.
package com.torrazo.stub.robolectric

import android.content.Context
import android.graphics.Bitmap
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowViewGroup

@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider", isInAndroidSdk = false)
class ShadowDeviceCameraProvider {

    companion object {
        /** Lens of the last bindToLifecycle (CameraSelector.LENS_FACING_*), null before any. */
        @JvmStatic
        @Volatile
        var lensFacing: Int? = null

        /** How many times bindToLifecycle was called. */
        @JvmStatic
        @Volatile
        var bindCount: Int = 0

        @Resetter
        @JvmStatic
        fun reset() {
            lensFacing = null
            bindCount = 0
        }
    }

    /** Private in ProcessCameraProvider: getInstance waits on it before handing out the provider. */
    @Implementation
    protected fun initAsync(context: Context): ListenableFuture<Void> = Futures.immediateFuture(null)

    @Implementation
    protected fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        lensFacing = selector.lensFacing
        bindCount++
        return object : Camera {
            override fun getCameraControl(): CameraControl = throw UnsupportedOperationException("stand-in camera")
            override fun getCameraInfo(): CameraInfo = throw UnsupportedOperationException("stand-in camera")
            override fun getExtendedConfig(): CameraConfig = throw UnsupportedOperationException("stand-in camera")
        }
    }

    @Implementation
    protected fun unbindAll() {}

    @Implementation
    protected fun unbind(vararg useCases: UseCase) {}
}

/** PreviewView.getBitmap hands out the frames of [ShadowFrameSource] (see the top of this file). */
@Implements(className = "androidx.camera.view.PreviewView", isInAndroidSdk = false)
class ShadowFramePreviewView : ShadowViewGroup() {

    @Implementation
    protected fun getBitmap(): Bitmap? = ShadowFrameSource.nextFrame()
}
