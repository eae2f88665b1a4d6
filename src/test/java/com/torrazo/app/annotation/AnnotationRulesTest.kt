/*
 * Checks three behaviours of the annotation and data-set layer against a StubServer started fresh
 * for each test. AnnotationRepository must store a session with its objects and exclusion zones,
 * and replace those children on a re-save. TrainingRepository must keep saved boxes in the Room
 * cache so they can still be read after the server stops. A data-set row in MainActivity must
 * start training and be deletable by long press. setUp starts the server and logs in before every
 * test, so ApiClient calls carry a token, and datasetWithImage builds the server-side data the
 * cache and UI tests need.
 */
package com.torrazo.app.annotation

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.annotation.AnnotationTestSupport.settle
import com.torrazo.app.annotation.AnnotationTestSupport.waitUntil
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.annotation.AnnotationRepository
import com.torrazo.app.data.annotation.entity.AnnotationObject
import com.torrazo.app.data.annotation.entity.AnnotationSession
import com.torrazo.app.data.annotation.entity.ExclusionZone
import com.torrazo.app.data.training.AnnotationCreate
import com.torrazo.app.data.training.TrainingDatabase
import com.torrazo.app.data.training.TrainingRepository
import com.torrazo.stub.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Rules the annotation and data-set jobs rest on: local stores, the box cache, list actions. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnnotationRulesTest {

    /**
     * Recreated in each setUp; every read of its collections here happens inside
     * synchronized(server.lock).
     */
    private lateinit var server: StubServer

    /**
     * Order matters: startServer points ServerConfig at the new server's URL before login sends
     * its request there.
     */
    @Before fun setUp() {
        server = AnnotationTestSupport.startServer()
        AnnotationTestSupport.login()
    }

    @After fun tearDown() { server.stop() }

    /** A data set with one uploaded picture, made through the app's client. */
    private fun datasetWithImage(name: String): Pair<String, String> = runBlocking {
        // Created through ApiClient, so the data set exists on the server that the UI and
        // repository later query.
        val ds = ApiClient.createDataset(name, "", "pet")
        // A 64×48 picture with a bright rectangle from (10,10) to (40,30), written to the app's
        // cache directory; its file Uri path is turned back into a File for upload.
        val uri = AnnotationTestSupport.picture(RuntimeEnvironment.getApplication(), "$name.png", 64, 48, 10, 10, 40, 30)
        ApiClient.uploadTrainingImage(ds.id, File(uri.path!!))
        // The image id is taken as the last image the server holds, which relies on no other
        // upload happening in between; the pair is (datasetId, imageId).
        ds.id to synchronized(server.lock) { server.images.last().id }
    }

    @Test
    fun annotationSessionsFollowTheStoredSchema() = runBlocking {
        val repo = AnnotationRepository(RuntimeEnvironment.getApplication())
        val session = AnnotationSession(imagePath = "/x/a.png", imageWidth = 640, imageHeight = 480, segModel = "yolo")
        // Listed out of sortOrder (dog is 1, cat is 0), so the read-back order checks that objects
        // come back sorted by sortOrder, not by insertion order.
        val objects = listOf(
            AnnotationObject(sessionId = 0, label = "dog", confidence = 0.9f, contourPoints = "[[0.1,0.1]]", isSelected = false, sortOrder = 1),
            AnnotationObject(sessionId = 0, label = "cat", confidence = 0.8f, contourPoints = "[[0.2,0.2]]", sortOrder = 0),
        )
        // The children are built with sessionId 0; the assertions below show they are still found
        // under the id this call returns.
        val id = repo.saveFullSession(session, objects, listOf(ExclusionZone(sessionId = 0, centerX = 0.5f, centerY = 0.5f, radius = 0.05f)))
        val full = repo.getFullSession(id)!!
        assertEquals(listOf("cat", "dog"), full.objects.map { it.label })
        // After sorting, index 1 is dog, whose explicit isSelected=false must survive the round
        // trip.
        assertEquals(false, full.objects[1].isSelected)
        assertEquals(1, full.exclusionZones.size)
        // A lookup by imagePath must lead to the same session row.
        assertEquals(id, repo.getSessionByImagePath("/x/a.png")?.id)

        // Saving again under the same id replaces the children
        repo.saveFullSession(full.session, objects.take(1), emptyList())
        val again = repo.getFullSession(id)!!
        // Only the first object of the original list, dog, was passed to the second save.
        assertEquals(listOf("dog"), again.objects.map { it.label })
        assertTrue(again.exclusionZones.isEmpty())
        repo.deleteSessionById(id)
        // After deleteSessionById, getFullSession returns null rather than throwing.
        assertNull(repo.getFullSession(id))
    }

    @Test
    fun savedBoxesAreAllCachedForOfflineUse() {
        val (datasetId, imageId) = datasetWithImage("离线")
        val dao = TrainingDatabase.getInstance(RuntimeEnvironment.getApplication()).trainingDao()
        // Built over the singleton database, so rows left by other tests in this process may also
        // be present.
        val repo = TrainingRepository(dao, ApiClient)
        runBlocking {
            // Run first so the image row exists in the local cache; its hasAnnotation flag is
            // checked after the save.
            repo.fetchDatasetImages(datasetId)
            val boxes = listOf(
                AnnotationCreate(label = "dog", bboxX = 0.1, bboxY = 0.1, bboxW = 0.2, bboxH = 0.2, confidence = 0.9),
                AnnotationCreate(label = "cat", bboxX = 0.5, bboxY = 0.5, bboxW = 0.3, bboxH = 0.3, isAuto = true),
            )
            // saveAnnotations must report true, and the server must then hold exactly these two
            // boxes.
            assertTrue(repo.saveAnnotations(imageId, boxes))
            assertEquals(2, synchronized(server.lock) { server.annotations.size })
            assertTrue(dao.getImageById(imageId)!!.hasAnnotation)
            // Stopped mid-test so the next read can only be answered from the cache; tearDown
            // stops it again.
            server.stop()
            // The server is gone: the cache answers with both boxes
            assertEquals(setOf("dog", "cat"), repo.fetchAnnotations(datasetId, imageId).map { it.label }.toSet())
        }
    }

    @Test
    fun listRowTrainsAReadySetAndLongPressDeletesIt() {
        // One millisecond per epoch, so the training started from the row finishes almost at once.
        server.millisPerEpoch = 1
        val (datasetId, imageId) = datasetWithImage("待训练")
        runBlocking {
            // The box is saved directly through ApiClient before the activity starts, so the list
            // loads the set already annotated.
            ApiClient.saveImageAnnotations(datasetId, imageId,
                listOf(com.torrazo.app.api.ImageAnnotationPayload(label = "dog", bbox_x = 0.1, bbox_y = 0.1, bbox_w = 0.3, bbox_h = 0.3)))
        }
        // setup() drives the activity to resumed; settle then drains the main looper and lays the
        // window out.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(activity)
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_workspace
        settle(activity)
        activity.findViewById<android.view.View>(R.id.entry_annotation).performClick()
        settle(activity)
        val list = activity.findViewById<RecyclerView>(R.id.dataset_list)
        // Polls until row 0's source text ends with the ready suffix, which shows the set can be
        // trained.
        waitUntil(activity, what = "ready set listed") {
            list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.source)?.text?.endsWith("可用") == true
        }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // One image and one annotated image, coming from datasetWithImage and the box saved above.
        assertEquals("1 张图片 · 1 已标注", row.findViewById<TextView>(R.id.stats).text.toString())

        row.findViewById<android.view.View>(R.id.train_btn).performClick()
        waitUntil(activity, what = "task started") {
            // Polls the server's task list until the task for this data set has a start time.
            synchronized(server.lock) { server.tasks.singleOrNull { it.datasetId == datasetId }?.startedAt != null }
        }
        Thread.sleep(150) // 50 epochs × 1 ms: no longer training, so the set may be deleted

        // The long press opens a confirmation dialog, which ShadowDialog returns as the latest
        // dialog.
        row.performLongClick()
        settle(activity)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both the server's list and the adapter must reach zero before the empty view is checked.
        waitUntil(activity, what = "set deleted") { synchronized(server.lock) { server.datasets.isEmpty() } && list.adapter?.itemCount == 0 }
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.empty_view).visibility)
    }
}
