/*
 * Hides loading and toasts the save error message, but is skipped when the fragment is detached or
 * its binding is null.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.widget.Toast

internal fun showSaveFailure(fragment: AnnotationFragment, appContext: Context, e: Exception) {
    if (!fragment.isAdded || fragment._binding == null) return
    fragment.showLoading(false)
    Toast.makeText(appContext, "保存失败：${e.message}", Toast.LENGTH_SHORT).show()
}
