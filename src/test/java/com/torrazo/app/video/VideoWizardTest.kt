/*
 * Drives the video training wizard end to end under Robolectric, with ShadowFrameSource supplying
 * the video frames and a StubServer standing in for the backend. Each test starts a fresh server
 * and logs in, then stops the server afterwards. The first test goes from the pet detail screen
 * through the picker, settings, ranges and extract steps to the upload, and checks that the pet's
 * photo count grows by the number of crops. The second builds the wizard from its own intent,
 * opens step 4 directly, and expects the no-model message with a manual button that leads back to
 * settings.
 */
package com.torrazo.app.video

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.annotation.AnnotationTestSupport
import com.torrazo.app.annotation.AnnotationTestSupport.answerPicker
import com.torrazo.app.annotation.AnnotationTestSupport.frame
import com.torrazo.app.annotation.AnnotationTestSupport.settle
import com.torrazo.app.annotation.AnnotationTestSupport.waitUntil
import com.torrazo.app.ui.pets.PetDetailFragment
import com.torrazo.app.ui.video.VideoStepConfirmFragment
import com.torrazo.app.ui.video.VideoStepSettingsFragment
import com.torrazo.app.ui.video.VideoTrainingWizardActivity
import com.torrazo.stub.StubServer
import com.torrazo.stub.robolectric.ShadowFrameSource
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboCursor

/**
 * The video training wizard: from a pet's upload-video row, a "video" of frames from the stand-in
 * (a bright pet-like shape on dark ground) goes through the five steps and its crops reach the
 * pet's photos on the stub. Then the rule the extract step rests on: no model is said as such and
 * "manual" returns to the settings, where the threshold is.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowFrameSource::class])
class VideoWizardTest {

    /**
     * Replaced in every setUp, so no state carries over from one test to the next.
     */
    private lateinit var server: StubServer

    @Before fun setUp() {
        server = AnnotationTestSupport.startServer()
        AnnotationTestSupport.login()
    }

    @After fun tearDown() { server.stop() }

    /**
     * The file only has to exist under the activity's cache dir: its content is 16 zero bytes.
     */
    private fun videoUri(activity: android.app.Activity): Uri =
        Uri.fromFile(File(activity.cacheDir, "walk.mp4").apply { writeBytes(ByteArray(16)) })

    /** A bright square (all of it "bright" to the detector) whose grey level falls left→right or right→left. */
    private fun shaded(flip: Boolean): android.graphics.Bitmap {
        // 320×240 frame with a 160×160 square at x 80..239, y 40..199.
        val bmp = frame(320, 240, 0, 0, 0, 0)
        for (x in 80 until 240) {
            // Integer math: x=80 gives 255 and x=239 gives 255 - 6360/160 = 255 - 39 = 216, so the
            // shade spans 255 down to 216.
            val v = 255 - (x - 80) * 40 / 160
            val c = android.graphics.Color.rgb(v, v, v)
            // Flipping maps x to 319-x, so column 80 lands at 239 and column 239 at 80, which
            // mirrors the gradient inside the same square.
            for (y in 40 until 200) bmp.setPixel(if (flip) 319 - x else x, y, c)
        }
        return bmp
    }

    /**
     * May return null while no step fragment is attached.
     */
    private fun step(w: VideoTrainingWizardActivity) = w.supportFragmentManager.findFragmentById(R.id.wizard_content)

    @Test
    fun uploadVideoRowOpensWizardAndCropsReachPetPhotos() {
        // single() throws unless the stub holds exactly one pet; reads of the stub's data go under
        // server.lock.
        val pet = synchronized(server.lock) { server.pets.single() }
        val photosBefore = synchronized(server.lock) { pet.photoUrls.size }
        // Six frames of 500 ms: the same bright shape, shaded one way or the other, so two crops
        // differ and the rest are near-duplicates
        ShadowFrameSource.frameIntervalMs = 500
        ShadowFrameSource.frames = (0 until 6).map { i -> shaded(i % 2 == 1) }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(main)
        // The detector is installed for this pet's id before navigating, so the extract step has a
        // model to run.
        AnnotationTestSupport.installDetector(main, pet.id)

        // Workspace → pets → the pet → upload-video row
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_workspace
        settle(main)
        main.findViewById<android.view.View>(R.id.entry_pet).performClick()
        val pets = { main.findViewById<RecyclerView>(R.id.pet_list) }
        // The list fills asynchronously, so the test polls until the first row has a view holder.
        waitUntil(main, what = "pet listed") { pets()?.findViewHolderForAdapterPosition(0) != null }
        pets().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil(main, what = "pet detail") { AnnotationTestSupport.current(main) is PetDetailFragment }
        main.findViewById<android.view.View>(R.id.upload_video_row).performClick()
        // Robolectric records the started intent instead of launching it, and that intent is used
        // to build the wizard, so its extras carry over.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(VideoTrainingWizardActivity::class.java.name, started.component?.className)

        val wizard = Robolectric.buildActivity(VideoTrainingWizardActivity::class.java, started).setup().get()
        settle(wizard)
        // 1. choose the video; its provider names it
        val picked = Uri.parse("content://media.test/video/7")
        // Registers a cursor for the picked URI, so a query for OpenableColumns.DISPLAY_NAME
        // returns "walk.mp4".
        shadowOf(wizard.contentResolver).setCursor(picked, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME)); setResults(arrayOf(arrayOf<Any>("walk.mp4")))
        })
        wizard.findViewById<android.view.View>(R.id.choose_video_btn).performClick()
        // Delivers the picked URI as the result of the picker that the button opened.
        answerPicker(wizard, picked)
        settle(wizard)
        assertEquals("walk.mp4", wizard.findViewById<TextView>(R.id.video_name).text.toString())
        // Six frames at 500 ms intervals make 3000 ms, which the step is expected to show as 0:03.
        assertEquals("0:03", wizard.findViewById<TextView>(R.id.video_duration).text.toString())
        wizard.findViewById<android.view.View>(R.id.next_btn).performClick()
        settle(wizard)
        // 2. settings as they are
        assertTrue(step(wizard) is VideoStepSettingsFragment)
        wizard.findViewById<android.view.View>(R.id.next_btn).performClick()
        settle(wizard)
        // 3. ranges: thumbnails at 0 and 2 s; first and last make one range
        val frames = wizard.findViewById<RecyclerView>(R.id.frame_list)
        // Both checks matter: thumbnails load in the background, and Next stays disabled until
        // they are ready.
        waitUntil(wizard, what = "thumbnails") { wizard.findViewById<android.view.View>(R.id.next_btn).isEnabled && (frames.adapter?.itemCount ?: 0) >= 2 }
        val last = frames.adapter!!.itemCount - 1
        frames.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(wizard)
        frames.findViewHolderForAdapterPosition(last)!!.itemView.performClick()
        settle(wizard)
        // Two taps yield a single range, not two.
        assertEquals(1, wizard.frameRanges.size)
        wizard.findViewById<android.view.View>(R.id.next_btn).performClick()
        // 4. extract → 5. confirm
        waitUntil(wizard, timeoutMs = 30000, what = "samples extracted") { step(wizard) is VideoStepConfirmFragment }
        val samples = wizard.extractResult!!.sampleFiles
        assertTrue("samples: $samples", samples.size >= 2)
        // No crop file may appear twice.
        assertEquals(samples.size, samples.distinct().size)
        wizard.findViewById<android.view.View>(R.id.upload_btn).performClick()
        waitUntil(wizard, what = "wizard finished") { wizard.isFinishing }
        val photos = synchronized(server.lock) { pet.photoUrls.size }
        // Each sample file must add exactly one photo to the pet.
        assertEquals(photosBefore + samples.size, photos)
    }

    @Test
    fun noModelIsSaidAndManualReturnsToSettings() {
        // Four identical frames; frameIntervalMs is not set here.
        ShadowFrameSource.frames = List(4) { shaded(false) }
        // Unlike the first test, installDetector is never called for pet "p1".
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoTrainingWizardActivity::class.java)
            .putExtra(VideoTrainingWizardActivity.EXTRA_PET_ID, "p1").putExtra(VideoTrainingWizardActivity.EXTRA_PET_NAME, "球球")
        val wizard = Robolectric.buildActivity(VideoTrainingWizardActivity::class.java, intent).setup().get()
        // Sets the video directly, bypassing the picker and the content resolver.
        wizard.setVideo(videoUri(wizard), "walk.mp4", 400)
        wizard.showStep(4)
        // The safe call covers the button not being in the layout yet.
        waitUntil(wizard, what = "no-model message") {
            wizard.findViewById<android.view.View>(R.id.manual_btn)?.visibility == android.view.View.VISIBLE
        }
        assertEquals(wizard.getString(R.string.monitor_no_model), wizard.findViewById<TextView>(R.id.progress_text).text.toString())
        wizard.findViewById<android.view.View>(R.id.manual_btn).performClick()
        settle(wizard)
        // Manual has to land on the settings step, where the threshold is set.
        assertTrue(step(wizard) is VideoStepSettingsFragment)

    }
}
