/*
 * Checks that each workspace entry leads to its screen and that back returns to the workspace.
 * After login and launch, the test selects the workspace tab. It then walks plain fragment entries
 * through openAndBack, picks each teacher tool from a list dialog, and finally checks that the
 * playback entry starts a separate activity. Every click is followed by settle, so fragment
 * transactions commit before current() reads the container.
 */
package com.torrazo.app.shell

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.shell.ShellTestSupport.current
import com.torrazo.app.shell.ShellTestSupport.latestAlert
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.ui.dataset.DatasetListFragment
import com.torrazo.app.ui.diary.DiaryMainFragment
import com.torrazo.app.ui.diary.TeacherImageFragment
import com.torrazo.app.ui.diary.TeacherPhraseFragment
import com.torrazo.app.ui.history.DetectionHistoryFragment
import com.torrazo.app.ui.monitor.RecordingPlaybackActivity
import com.torrazo.app.ui.pets.PetsFragment
import com.torrazo.app.ui.training.TrainingCenterFragment
import com.torrazo.app.ui.workspace.WorkspaceFragment
import com.torrazo.stub.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkspaceTest {

    /**
     * Started before each test and stopped after it, so every test sees a fresh stub.
     */
    private lateinit var server: StubServer

    /**
     * startServer also sets ServerConfig's URL to the stub, so login talks to it.
     */
    @Before fun setUp() { server = ShellTestSupport.startServer() }
    @After fun tearDown() { server.stop() }

    @Test
    fun eachEntryOpensItsScreenAndBackReturns() {
        ShellTestSupport.login()
        val activity = ShellTestSupport.launch().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_workspace
        settle(activity)
        assertTrue(current(activity) is WorkspaceFragment)

        // Two entries, diary and student, are both expected to open DiaryMainFragment.
        val fragmentEntries = listOf(
            R.id.entry_pet to PetsFragment::class.java,
            R.id.entry_annotation to DatasetListFragment::class.java,
            R.id.entry_training to TrainingCenterFragment::class.java,
            R.id.entry_diary to DiaryMainFragment::class.java,
            R.id.entry_student to DiaryMainFragment::class.java,
            R.id.entry_alert to DetectionHistoryFragment::class.java,
        )
        // The entries run in sequence, and each one must return to the workspace before the next
        // is clicked.
        for ((entry, type) in fragmentEntries) {
            openAndBack(activity, entry, type)
        }

        // the teacher's tools: phrases or photo import
        for ((which, type) in listOf(0 to TeacherPhraseFragment::class.java, 1 to TeacherImageFragment::class.java)) {
            // The teacher entry opens an alert with a list instead of a screen.
            activity.findViewById<View>(R.id.entry_teacher).performClick(); settle(activity)
            // A null view is enough to choose the item: position 0 selects phrases and position 1
            // selects photo import.
            latestAlert().listView.performItemClick(null, which, 0); settle(activity)
            assertTrue("teacher tool $which opens ${type.simpleName}", type.isInstance(current(activity)))
            // Back must pop the tool and leave the workspace current, or the next loop's click
            // finds no entry view.
            activity.onBackPressedDispatcher.onBackPressed(); settle(activity)
            assertTrue(current(activity) is WorkspaceFragment)
        }

        activity.findViewById<View>(R.id.entry_playback).performClick()
        // Playback starts an activity, so the test checks the recorded intent rather than the
        // fragment container.
        val started = shadowOf(activity).nextStartedActivity
        // component!! fails if the intent was implicit.
        assertEquals(RecordingPlaybackActivity::class.java.name, started.component!!.className)
    }

    /**
     * The resource entry name in the message tells which entry failed.
     */
    private fun openAndBack(activity: MainActivity, entry: Int, type: Class<*>) {
        activity.findViewById<View>(entry).performClick()
        settle(activity)
        assertTrue("entry ${activity.resources.getResourceEntryName(entry)} opens ${type.simpleName}",
            type.isInstance(current(activity)))
        // Back goes through the dispatcher, the same path a system back takes, and pops the opened
        // fragment.
        activity.onBackPressedDispatcher.onBackPressed()
        settle(activity)
        assertTrue(current(activity) is WorkspaceFragment)
    }
}
