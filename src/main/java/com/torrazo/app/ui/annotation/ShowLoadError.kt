/*
 * Like the fixed-message failure path, but toasts the message of the error stored in the shared
 * reference, falling back to the fixed text when no error or message is set.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.widget.Toast

import kotlin.jvm.internal.Ref

internal fun showLoadError(
    fragment: AnnotationFragment,
    appContext: Context,
    loadError: Ref.ObjectRef<Exception?>,
) {
    if (fragment.isAdded && fragment._binding != null) {
        fragment.showLoading(false)
        fragment.showPlaceholder(true)
        Toast.makeText(
            appContext,
            loadError.element?.message ?: "\u56FE\u7247\u52A0\u8F7D\u5931\u8D25",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
