package com.torrazo.app

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Inflates every layout of R.layout through its binding class under the app's theme. bind() throws
 * on a missing view or a view of the wrong class, so each layout must hold exactly the views its
 * binding declares.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutInflationTest {

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_TorraZo)
        val inflater = LayoutInflater.from(context)
        val parent = FrameLayout(context)
        // R.layout also holds the libraries' layouts: the app's are those with a binding class.
        val bindings = R.layout::class.java.fields.mapNotNull { field ->
            // activity_main -> com.torrazo.app.databinding.ActivityMainBinding
            val className = "com.torrazo.app.databinding." +
                field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            try { field.name to Class.forName(className) } catch (e: ClassNotFoundException) { null }
        }
        val failures = mutableListOf<String>()
        for ((name, type) in bindings) {
            try {
                val inflate = type.getMethod(
                    "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
                )
                val binding = inflate.invoke(null, inflater, parent, false) as ViewBinding
                if (binding.root.parent != null) failures += "$name: root attached"
            } catch (e: Throwable) {
                var cause: Throwable = e
                while (cause.cause != null) cause = cause.cause!!
                failures += "$name: $cause"
            }
        }
        assertEquals(48, bindings.size)
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
