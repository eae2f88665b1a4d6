package com.torrazo.app.diary

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.data.diary.BabyDiaryDatabase
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.ui.diary.DiaryMainFragment
import java.util.concurrent.Executor
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the diary tests: WorkManager on a test database, the way in, waiting, views. */
object DiaryTestSupport {

    /**
     * A WorkManager on an in-memory database with inline executors, set up the way androidx.work's
     * testing helper does (that artifact is not served here). The worker itself runs unchanged.
     */
    fun installWorkManager(context: Context) {
        val inline = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(inline).setTaskExecutor(inline).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor), true))
    }

    /** Drops the WorkManager and closes the diary database singleton, so the next test starts empty. */
    fun reset() {
        WorkManagerImpl.setDelegate(null)
        val field = BabyDiaryDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as BabyDiaryDatabase?)?.close()
        field.set(null, null)
    }

    /** Starts the app and goes workspace → 成长日记, as a user would. */
    fun openDiary(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(activity)
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_workspace
        settle(activity)
        activity.findViewById<View>(R.id.entry_diary).performClick()
        settle(activity)
        assertTrue(current(activity) is DiaryMainFragment)
        return activity
    }

    /** Runs the main looper until [cond] holds (bounded), for Room and the worker in the background. */
    fun waitUntil(activity: Activity? = null, what: String, timeoutMs: Long = 10000, seen: () -> Any? = { null }, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (activity != null) settle(activity) else shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; seen: ${seen()}")
    }

    fun current(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    /** Every text shown under [view], in tree order. */
    fun texts(view: View?): List<String> = when (view) {
        null -> emptyList()
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun <T : View> find(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), type) }
        else -> emptyList()
    }

    fun textView(root: View, text: String): TextView =
        find(root, TextView::class.java).first { it.text.toString() == text }

    /** [f] of each row of a list, scrolling to each in turn (rows are recycled, so read at once). */
    fun <T> rows(activity: Activity, list: RecyclerView, f: (View) -> T): List<T> {
        settle(activity)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { i ->
            list.scrollToPosition(i)
            settle(activity)
            list.findViewHolderForAdapterPosition(i)?.itemView?.let(f)
        }
    }

    /** The first row that matches, scrolled into view; waits (bounded) for the list to show it. */
    fun row(activity: Activity, list: RecyclerView, pred: (View) -> Boolean): View {
        var found: View? = null
        waitUntil(activity, "a matching row", seen = { rows(activity, list) { texts(it) } }) {
            found = (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
                list.scrollToPosition(i)
                settle(activity)
                list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf(pred)
            }
            found != null
        }
        return found!!
    }

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog
}
