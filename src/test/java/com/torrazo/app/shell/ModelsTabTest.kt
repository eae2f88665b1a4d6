/*
 * Drives the models tab of the app under Robolectric against a stub HTTP server that is started
 * fresh for each test. The tests cover the listing and scene filtering of the stub's active
 * models, downloading and selecting a model, the per-model threshold, upgrading through training,
 * rollback, the strategy page, negative samples, the monitor's scene switch, and the MD5 checks in
 * OtaManager. The helpers read the stub's state under its lock and poll the UI with
 * ShellTestSupport's settle and waitUntil, so the assertions wait for background network work
 * instead of sleeping for fixed times.
 */
package com.torrazo.app.shell

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.slider.Slider
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.CloudModel
import com.torrazo.app.data.ModelStore
import com.torrazo.app.ota.DownloadException
import com.torrazo.app.ota.OtaManager
import com.torrazo.app.shell.ShellTestSupport.current
import com.torrazo.app.shell.ShellTestSupport.latestAlert
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.shell.ShellTestSupport.waitUntil
import com.torrazo.app.ui.models.ModelsAdapter
import com.torrazo.app.ui.models.ModelsFragment
import com.torrazo.app.ui.models.StrategyFragment
import com.torrazo.app.ui.monitor.MonitorFragment
import com.torrazo.app.ui.training.TrainingCenterFragment
import com.torrazo.stub.StubServer
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ModelsTabTest {

    /**
     * A new stub is made in setUp and stopped in tearDown, so no test sees another test's server.
     */
    private lateinit var server: StubServer

    @Before fun setUp() { server = ShellTestSupport.startServer() }
    /**
     * Every read or write of the stub's collections in this class goes through this helper, so the
     * test thread always holds server.lock while it touches them.
     */
    private fun <T> locked(block: () -> T): T = synchronized(server.lock, block)

    @After fun tearDown() { server.stop() }

    /**
     * Selects the models item in the bottom navigation and checks that the models fragment is
     * shown. It then waits until the adapter has one row for each active stub model, which means
     * the adapter is expected to list active versions only. The returned adapter is the same
     * instance the list keeps, so the first test can go on reading it after it changes filters.
     */
    private fun openModelsTab(activity: MainActivity): ModelsAdapter {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_models
        settle(activity)
        assertTrue(current(activity) is ModelsFragment)
        val list = activity.findViewById<RecyclerView>(R.id.models_list)
        // The expected count comes from the stub's own data, so the helper keeps working if the
        // seeded models change.
        val expected = locked { server.models.count { it.isActive } }
        waitUntil(activity, what = "the stub's models listed") { list.adapter?.itemCount == expected }
        return list.adapter as ModelsAdapter
    }

    /**
     * Finds the adapter position whose cloud model has this pet name, then settles so the
     * RecyclerView lays the row out. first throws NoSuchElementException when no row has that
     * name. If the row is not laid out, findViewHolderForAdapterPosition returns null and the cast
     * throws.
     */
    private fun row(activity: Activity, petName: String): ModelsAdapter.VH {
        val list = activity.findViewById<RecyclerView>(R.id.models_list)
        val adapter = list.adapter as ModelsAdapter
        val pos = (0 until adapter.itemCount).first { adapter.getState(it).cloud.petName == petName }
        settle(activity)
        return list.findViewHolderForAdapterPosition(pos) as ModelsAdapter.VH
    }

    /**
     * Returns the newest active version by version number, for example v2 over v1. maxBy throws
     * when no active model has the name.
     */
    private fun stubModel(petName: String) = locked {
        server.models.filter { it.petName == petName && it.isActive }.maxBy { it.version }
    }

    /**
     * Taps the row's action button and waits for two things: a ModelStore record under the stub
     * model's id, and an adapter row for that id that reports isDownloaded. Later steps read both
     * the store and the row, so both must be updated before this returns.
     */
    private fun download(activity: MainActivity, petName: String): String {
        val id = stubModel(petName).id
        row(activity, petName).binding.actionBtn.performClick()
        waitUntil(activity, what = "$petName downloaded") {
            ModelStore.getLocalModel(id) != null &&
                (activity.findViewById<RecyclerView>(R.id.models_list).adapter as ModelsAdapter).let { a ->
                    (0 until a.itemCount).any { a.getState(it).cloud.modelId == id && a.getState(it).isDownloaded }
                }
        }
        return id
    }

    /**
     * Reads the whole file into memory and formats each digest byte as two lowercase hex digits,
     * so a byte 0x0a becomes "0a". The comparison at the first download assertion therefore needs
     * the stub's md5 to be in lowercase.
     */
    private fun md5(f: File) = MessageDigest.getInstance("MD5").digest(f.readBytes()).joinToString("") { "%02x".format(it) }

    @Test
    fun listsFiltersDownloadsAndUsesTheStubModels() {
        ShellTestSupport.login()
        val activity = ShellTestSupport.launch().get()
        val adapter = openModelsTab(activity)
        val names = (0 until adapter.itemCount).map { adapter.getState(it).cloud.petName }.toSet()
        // The stub seeds exactly two active models, one per pet name. A set is used so the row
        // order does not matter.
        assertEquals(setOf("豆豆", "幼儿园"), names)

        // scene filter
        activity.findViewById<Chip>(R.id.filter_kindergarten).performClick(); settle(activity)
        // Each scene chip leaves exactly one row, and that row has the chip's scene. The all chip
        // brings both rows back.
        assertEquals(listOf("kindergarten"), (0 until adapter.itemCount).map { adapter.getState(it).cloud.scene })
        activity.findViewById<Chip>(R.id.filter_pet).performClick(); settle(activity)
        assertEquals(listOf("pet"), (0 until adapter.itemCount).map { adapter.getState(it).cloud.scene })
        activity.findViewById<Chip>(R.id.filter_all).performClick(); settle(activity)
        assertEquals(2, adapter.itemCount)

        // download: the .onnx lands in the models folder with the stub's md5 and keeps its scene
        val petId = download(activity, "豆豆")
        val local = ModelStore.getLocalModel(petId)!!
        val file = local.filePath(ModelStore.modelsDirectory)
        assertTrue(file.exists())
        // The downloaded file matches the stub's checksum, and the local record keeps the cloud
        // model's scene.
        assertEquals(stubModel("豆豆").md5, md5(file))
        assertEquals("pet", local.scene)
        val kgId = download(activity, "幼儿园")
        assertEquals("kindergarten", ModelStore.getLocalModel(kgId)!!.scene)

        // use the kindergarten model
        val kgRow = row(activity, "幼儿园")
        // Once a model is downloaded, the row's action button offers to use it. Tapping it makes
        // this model the current one in ModelStore, and the label changes to the in-use text.
        assertEquals(activity.getString(R.string.models_use), kgRow.binding.actionBtn.text.toString())
        kgRow.binding.actionBtn.performClick(); settle(activity)
        assertEquals(kgId, ModelStore.getCurrentModelId())
        assertEquals(activity.getString(R.string.models_using), row(activity, "幼儿园").binding.actionBtn.text.toString())

        // the monitor runs it once the kindergarten scene is chosen
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_monitor
        settle(activity)
        // A kindergarten model is downloaded and current here, so this chip switches the scene
        // directly and no dialog appears, unlike in the scene-switch test.
        activity.findViewById<Chip>(R.id.chip_kindergarten).performClick()
        settle(activity)
        assertTrue(current(activity) is MonitorFragment)
        assertEquals("kindergarten", ModelStore.sceneId)
        val status = activity.findViewById<TextView>(R.id.model_status)
        val tag = ModelStore.getLocalModel(kgId)!!.versionTag
        // Passes once the status text names the loaded model's versionTag together with the
        // separator character.
        waitUntil(activity, what = "monitor loads $tag") { status.text.contains(tag) && status.text.contains("·") }
    }

    @Test
    fun thresholdUpgradeRollbackStrategyAndNegatives() {
        ShellTestSupport.login()
        // the stub trains a new version from the pet's photos, so the pet gets one first
        val photo = File(ShellTestSupport.jpeg(RuntimeEnvironment.getApplication(), "pet.jpg").path!!)
        val petId = locked { server.pets.first().id }
        // The upload uses the token that login stored, and runBlocking runs the suspend call on
        // the test thread.
        runBlocking { ApiClient.uploadPetPhotos(ModelStore.token!!, petId, listOf(photo)) }
        val activity = ShellTestSupport.launch().get()
        openModelsTab(activity)
        val v1 = download(activity, "豆豆")

        // the pet's photo is its avatar; the kindergarten's row, bound to the holder that showed it, shows none
        val avatar = { name: String -> row(activity, name).binding.petAvatar.drawable }
        waitUntil(activity, what = "豆豆's avatar") { avatar("豆豆") is android.graphics.drawable.BitmapDrawable }
        activity.findViewById<Chip>(R.id.filter_pet).performClick(); settle(activity)
        activity.findViewById<Chip>(R.id.filter_kindergarten).performClick(); settle(activity)
        assertNull(avatar("幼儿园"))
        activity.findViewById<Chip>(R.id.filter_all).performClick(); settle(activity)

        // threshold: slider value saved locally and on the server, reset clears both
        row(activity, "豆豆").binding.thresholdBtn.performClick(); settle(activity)
        var dlg = latestAlert()
        // The label shows the slider value as a whole percentage: 0.57 becomes "57%".
        dlg.findViewById<Slider>(R.id.threshold_slider)!!.value = 0.57f
        assertEquals("57%", dlg.findViewById<TextView>(R.id.threshold_value)!!.text.toString())
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle(activity)
        assertEquals(0.57, ModelStore.getLocalModel(v1)!!.confThreshold!!, 1e-9)
        assertTrue(row(activity, "豆豆").binding.modelMeta.text.toString(), row(activity, "豆豆").binding.modelMeta.text.endsWith("阈值 57%"))
        // The local value is checked right away, but the server copy is written in the background,
        // so it is polled.
        waitUntil(activity, what = "threshold on the server") { locked { server.models.first { it.id == v1 }.confThreshold } == 0.57 }
        row(activity, "豆豆").binding.thresholdBtn.performClick(); settle(activity)
        // Reset clears the local value at once, as the next assertion checks without waiting. The
        // server's value is cleared asynchronously.
        latestAlert().findViewById<TextView>(R.id.reset_btn)!!.performClick()
        assertNull(ModelStore.getLocalModel(v1)!!.confThreshold)
        waitUntil(activity, what = "threshold reset on the server") { locked { server.models.first { it.id == v1 }.confThreshold } == null }

        // upgrade: the row shows the training, which fails with the pet's one photo; 详情 gives the reason
        fun upgrade() {
            row(activity, "豆豆").binding.upgradeBtn.performClick(); settle(activity)
            latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        val refresh = activity.findViewById<View>(R.id.refresh_btn)
        // Each poll taps refresh only when the button is enabled, so a refresh that is still
        // running is not started again, and then the poll checks the condition.
        fun refreshUntil(what: String, cond: () -> Boolean) =
            waitUntil(activity, what = what) { if (refresh.isEnabled) refresh.performClick(); cond() }
        // At 60 seconds per epoch, training stays in progress long enough to see the in-progress
        // status and the disabled upgrade button. Setting 1 ms afterwards lets it finish, and
        // fail, quickly.
        server.millisPerEpoch = 60_000
        upgrade()
        refreshUntil("training shown") { row(activity, "豆豆").binding.trainStatus.text.toString() == "● 训练中 · 请稍候" }
        assertFalse(row(activity, "豆豆").binding.upgradeBtn.isEnabled)
        server.millisPerEpoch = 1
        refreshUntil("training failed") { row(activity, "豆豆").binding.trainStatus.text.toString() == "● 训练失败" }
        assertTrue(row(activity, "豆豆").binding.upgradeBtn.isEnabled)
        row(activity, "豆豆").binding.trainDetailBtn.performClick(); settle(activity)
        // With one photo, the stub rejects training because it needs at least 3 photos. The detail
        // dialog shows that reason as its message.
        assertEquals("照片不足：1 张，至少需要 3 张", latestAlert().findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestAlert().dismiss()
        // with enough photos a new version becomes the listed one, and the status area goes
        runBlocking { ApiClient.uploadPetPhotos(ModelStore.token!!, petId, listOf(photo, photo)) }
        upgrade()
        refreshUntil("v2 listed") {
            val a = activity.findViewById<RecyclerView>(R.id.models_list).adapter as ModelsAdapter
            (0 until a.itemCount).any { a.getState(it).cloud.petName == "豆豆" && a.getState(it).cloud.version == 2 }
        }
        assertEquals(View.GONE, row(activity, "豆豆").binding.trainStatusArea.visibility)

        // rollback: choose v1 among the versions
        val before = ShellTestSupport.latestAlert()
        row(activity, "豆豆").binding.rollbackBtn.performClick()
        waitUntil(activity, what = "version list") { latestAlert() !== before && latestAlert().listView != null }
        dlg = latestAlert()
        // The list holds both versions, and index 1 is v1, so the newest version comes first.
        // Tapping index 1 makes v1 active on the server.
        assertEquals(2, dlg.listView.adapter.count)
        assertTrue(dlg.listView.adapter.getItem(1).toString().startsWith("v1"))
        dlg.listView.performItemClick(null, 1, 0)
        waitUntil(activity, what = "v1 active again") { locked { server.models.first { it.id == v1 }.isActive } }

        // strategy page: one chip per version, text copied
        waitUntil(activity, what = "v1 listed") {
            val a = activity.findViewById<RecyclerView>(R.id.models_list).adapter as ModelsAdapter
            (0 until a.itemCount).any { a.getState(it).cloud.modelId == v1 }
        }
        row(activity, "豆豆").binding.strategyBtn.performClick(); settle(activity)
        assertTrue(current(activity) is StrategyFragment)
        val chips = activity.findViewById<android.widget.LinearLayout>(R.id.chips_container)
        // There is one chip per version. The first chip selects v2, and copying puts v2's strategy
        // text on the clipboard.
        waitUntil(activity, what = "version chips") { chips.childCount == 2 }
        val v2 = locked { server.models.first { it.petName == "豆豆" && it.version == 2 } }
        (chips.getChildAt(0) as Chip).performClick(); settle(activity)
        assertTrue(activity.findViewById<TextView>(R.id.version_badge).text.contains("v2"))
        activity.findViewById<View>(R.id.copy_btn).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertEquals(v2.strategy, clip!!.getItemAt(0).text.toString())
        activity.findViewById<View>(R.id.back_btn).performClick(); settle(activity)
        assertTrue(current(activity) is ModelsFragment)

        // negatives: add from a URL, upload a picked image, stats follow
        waitUntil(activity, what = "list back") { activity.findViewById<RecyclerView>(R.id.models_list).adapter!!.itemCount == 2 }
        // The file is placed in the stub's upload folder so the stub can serve it under
        // /files/neg_source.jpg. copyTo does not overwrite, so it throws if the file already
        // exists.
        val served = File(server.uploadDir, "neg_source.jpg")
        File(ShellTestSupport.jpeg(activity, "neg_source.jpg").path!!).copyTo(served)
        activity.findViewById<View>(R.id.negatives_btn).performClick(); settle(activity)
        dlg = latestAlert()
        val stats = dlg.findViewById<TextView>(R.id.neg_stats)!!
        // The stats text starts with the total count. The test waits for 0, then 1 after the URL
        // is added, then 2 after the upload.
        waitUntil(activity, what = "negative stats") { stats.text.startsWith("共 0") }
        dlg.findViewById<TextView>(R.id.neg_url_input)!!.text = "${server.url}/files/neg_source.jpg"
        dlg.findViewById<View>(R.id.add_url_btn)!!.performClick()
        waitUntil(activity, what = "negative from URL") { locked { server.negatives.size } == 1 && stats.text.startsWith("共 1") }
        dlg.findViewById<View>(R.id.upload_img_btn)!!.performClick()
        // Robolectric records the picker intent instead of starting it, and the test delivers a
        // result that carries the image's Uri.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().setData(ShellTestSupport.jpeg(activity, "neg_pick.jpg")))
        waitUntil(activity, what = "uploaded negative") { locked { server.negatives.size } == 2 }
        waitUntil(activity, what = "stats refreshed") { stats.text.startsWith("共 2") }
        // Both negatives, the one added by URL and the uploaded one, are stored with the category
        // "other".
        assertEquals(listOf("other", "other"), locked { server.negatives.map { it.category } })
    }

    @Test
    fun sceneSwitchWithoutModelOffersDownloadOrCancel() {
        // There is no login, and no kindergarten model is stored, so choosing kindergarten shows
        // the dialog.
        val activity = ShellTestSupport.launch().get()
        val pet = activity.findViewById<Chip>(R.id.chip_pet)
        val kg = activity.findViewById<Chip>(R.id.chip_kindergarten)

        kg.performClick(); settle(activity)
        var dlg = latestAlert()
        assertTrue(dlg.isShowing)
        // Cancelling keeps the pet scene, keeps the pet chip checked, and stays on the monitor.
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle(activity)
        assertTrue(pet.isChecked)
        assertEquals("pet", ModelStore.sceneId)
        assertTrue(current(activity) is MonitorFragment)

        kg.performClick(); settle(activity)
        dlg = latestAlert()
        assertEquals("去下载", dlg.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // Accepting the download offer opens the models tab and selects its navigation item. It
        // also switches the scene to kindergarten and checks that chip, before any model is
        // downloaded.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); settle(activity)
        assertTrue(current(activity) is ModelsFragment)
        assertEquals(R.id.nav_models, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertEquals("kindergarten", ModelStore.sceneId)
        assertTrue(kg.isChecked)

        // the training-centre button opens the training centre
        activity.findViewById<View>(R.id.train_center_btn).performClick(); settle(activity)
        assertTrue(current(activity) is TrainingCenterFragment)
    }

    @Test
    fun downloadChecksMd5AndReusesAVerifiedFile() {
        ShellTestSupport.login()
        val m = stubModel("豆豆")
        // The URL points at the stub's real model file, but the md5 given does not match that
        // file, so the download must fail.
        val cloud = CloudModel(modelId = m.id, petId = m.petId, petName = m.petName, version = m.version, isActive = true,
            onnxUrl = "${server.url}/files/models/${m.file.name}", onnxMd5 = "0".repeat(32))
        try {
            runBlocking { OtaManager.downloadModel(cloud) }
            fail("a wrong md5 must fail")
        } catch (e: DownloadException) {
            assertTrue(e.message!!.contains("MD5"))
        }
        // After the failure, neither the file named id_vVersion.onnx (for example m1_v1.onnx) nor
        // a local record remains.
        assertFalse(File(ModelStore.modelsDirectory, "${m.id}_v${m.version}.onnx").exists())
        assertNull(ModelStore.getLocalModel(m.id))

        // the stub's md5 in upper case passes; a second call reuses the file without a request
        val good = cloud.copy(onnxMd5 = m.md5.uppercase())
        // The upper-case md5 is accepted, so the checksum comparison ignores case.
        assertTrue(runBlocking { OtaManager.downloadModel(good) }.success)
        // The model-file request count is taken after the first successful download. The second
        // call reports the file's size while this count stays the same, which shows that the
        // verified file was reused without a request.
        val requests = locked { server.requestLog.count { it.contains("/files/models/") } }
        assertEquals(m.file.length(), runBlocking { OtaManager.downloadModel(good) }.sizeBytes)
        assertEquals(requests, locked { server.requestLog.count { it.contains("/files/models/") } })

        // a JSON null md5 means "no md5", not the text "null"
        val parsed = ApiClient.parseCloudModel(JSONObject()
            .put("model_id", "m").put("pet_id", "p").put("pet_name", "n").put("version", 1)
            .put("onnx_url", "u").put("onnx_md5", JSONObject.NULL))
        assertNull(parsed.onnxMd5)
    }
}
