/*
 * Receives Glide's bitmap callbacks and turns each outcome into a latch countdown, storing the
 * bitmap on success or an exception on failure, so a thread blocked on the latch can read the
 * references afterward.
 */
package com.torrazo.app.ui.annotation

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

// Releases the latch whether the load succeeds, fails or is cleared.
class GlideBitmapTarget(
    private val bitmap: Ref.ObjectRef<Bitmap?>,
    private val latch: CountDownLatch,
    private val loadError: Ref.ObjectRef<Exception?>,
) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        bitmap.element = resource
        latch.countDown()
    }

    /**
     * Clearing leaves both references untouched, so the waiter sees neither a bitmap nor an error.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        latch.countDown()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        loadError.element = Exception("\u56FE\u7247\u52A0\u8F7D\u5931\u8D25")
        latch.countDown()
    }
}
