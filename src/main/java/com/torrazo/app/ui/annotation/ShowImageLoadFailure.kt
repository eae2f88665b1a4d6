/*
 * Hides the loading indicator, shows the placeholder and toasts a fixed message, doing nothing
 * once the fragment's view is gone.
 */
package com.torrazo.app.ui.annotation

import android.content.Context
import android.widget.Toast

internal fun showImageLoadFailure(fragment: AnnotationFragment, appContext: Context) {
    if (fragment.isAdded && fragment._binding != null) {
        fragment.showLoading(false)
        fragment.showPlaceholder(true)
        Toast.makeText(appContext, "\u56FE\u7247\u52A0\u8F7D\u5931\u8D25", Toast.LENGTH_SHORT).show()
    }
}
