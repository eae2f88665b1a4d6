/*
 * Loads a URL as a bitmap through Glide, reporting the result through shared references and a
 * latch that a waiting thread blocks on.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

internal fun bindGlideBitmap(
    fragment: AnnotationFragment,
    latch: CountDownLatch,
    appContext: Context,
    url: String,
    bitmap: Ref.ObjectRef<Bitmap?>,
    loadError: Ref.ObjectRef<Exception?>,
) {
    // Counting down when detached keeps the waiter from blocking forever.
    if (!fragment.isAdded || fragment._binding == null) {
        latch.countDown()
        return
    }

    Glide.with(appContext)
        .asBitmap()
        .load(url)
        .into(GlideBitmapTarget(bitmap, latch, loadError))
}
