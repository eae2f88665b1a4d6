/*
 * Robolectric tests of MainActivity's bottom navigation. They select tabs and then read the
 * fragment held in fragment_container. The main looper is idled after each step so that pending
 * fragment transactions run before the checks.
 */
package com.torrazo.app

import android.os.Looper
import android.view.View
import com.torrazo.app.ui.diary.DiaryMainFragment
import com.torrazo.app.ui.models.ModelsFragment
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.app.ui.profile.ProfileFragment
import com.torrazo.app.ui.workspace.WorkspaceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnMonitorAndEachTabShowsItsScreen() {
        // setup drives the activity to the resumed state.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val nav = activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav)
        val chips = activity.findViewById<View>(R.id.scene_switcher)
        // The menu must have exactly four tabs, and the app must start on the monitor tab.
        assertEquals(4, nav.menu.size())
        assertTrue(current(activity) is MonitorFragment)
        // The scene switcher is visible only while the monitor tab is shown.
        assertEquals(View.VISIBLE, chips.visibility)

        // Ends with the monitor tab, so the loop also checks a return to the first tab and that
        // the switcher shows again.
        val tabs = listOf(
            R.id.nav_workspace to WorkspaceFragment::class.java,
            R.id.nav_models to ModelsFragment::class.java,
            R.id.nav_profile to ProfileFragment::class.java,
            R.id.nav_monitor to MonitorFragment::class.java
        )
        for ((id, type) in tabs) {
            nav.selectedItemId = id
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("tab $id shows ${type.simpleName}", type.isInstance(current(activity)))
            assertEquals(if (id == R.id.nav_monitor) View.VISIBLE else View.GONE, chips.visibility)
        }
    }

    @Test
    fun switchingTabsDropsTheScreensAnotherTabPushed() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav)
        nav.selectedItemId = R.id.nav_workspace
        shadowOf(Looper.getMainLooper()).idle()
        // Uses the workspace's diary tile, which opens through a back-stack transaction.
        activity.findViewById<View>(R.id.entry_diary).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current(activity) is DiaryMainFragment)

        nav.selectedItemId = R.id.nav_profile
        shadowOf(Looper.getMainLooper()).idle()
        // After the tab change, the diary entry must be gone from the back stack.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertTrue(current(activity) is ProfileFragment)
    }

    /**
     * The fragment now in the main container, or null if there is none.
     */
    private fun current(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
}
