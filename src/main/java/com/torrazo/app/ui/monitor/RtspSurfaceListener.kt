/*
 * Attaches the camera source to the TextureView once its surface exists, then has the fragment
 * recompute the video transform; size changes and frame updates are ignored.
 */
package com.torrazo.app.ui.monitor

import android.graphics.SurfaceTexture
import android.view.TextureView
import com.torrazo.app.source.CameraSource

internal class RtspSurfaceListener(
    private val source: CameraSource,
    private val tv: TextureView,
    private val fragment: MonitorFragment,
) : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        source.attach(tv)
        fragment.updateVideoTransform()
    }
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
