package com.torrazo.app

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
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
        val layouts = R.layout::class.java.fields.map { it.name }
        val failures = mutableListOf<String>()
        for (name in layouts) {
            // activity_main -> com.torrazo.app.databinding.ActivityMainBinding
            val className = "com.torrazo.app.databinding." +
                name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) } + "Binding"
            try {
                val inflate = Class.forName(className).getMethod(
                    "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
                )
                val binding = inflate.invoke(null, inflater, parent, false) as ViewBinding
                if (binding.root.parent != null) failures += "$name: root attached"
            } catch (e: Throwable) {
                val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
                failures += "$name: $cause"
            }
        }
        assertTrue("48 layouts expected, found ${layouts.size}", layouts.size >= 48)
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
