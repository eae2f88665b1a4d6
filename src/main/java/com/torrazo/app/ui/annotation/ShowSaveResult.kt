/*
 * Hides loading and toasts the save outcome, unless the fragment is detached or unbound.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.widget.Toast

import kotlin.jvm.internal.Ref

internal fun showSaveResult(
    fragment: AnnotationFragment,
    datasetId: String?,
    syncSucceeded: Ref.BooleanRef,
    appContext: Context
) {
    if (!fragment.isAdded || fragment._binding == null) return
    fragment.showLoading(false)
    // A null datasetId gives plain success whatever the sync flag says, so the flag is read only
    // when an id is present.
    val msg = when {
        datasetId == null -> "保存成功"
        syncSucceeded.element -> "保存成功，已同步到训练数据集"
        else -> "本地已保存，但同步训练数据集失败"
    }
    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
}
