/*
 * Exercises the pets screens under Robolectric against a stub server that is started fresh for
 * each test. The tests cover creating a pet through the dialog with a map-picked address, the
 * detail page and its edit dialog, the photo grid, AI creation from a picked image, and deletion.
 * They also check that a late image does not appear on the wrong row, that an open dialog does not
 * survive recreation, that the pets page needs a login, and how MapPickerActivity uses its WebView
 * bridge and location fixes. Activity results are faked by taking the next started intent from
 * Robolectric's shadow and feeding a result back. The stub's state is read under server.lock, and
 * UI changes that depend on network calls are awaited with waitUntil.
 */
package com.torrazo.app.shell

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torrazo.app.MainActivity
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.shell.ShellTestSupport.current
import com.torrazo.app.shell.ShellTestSupport.latestAlert
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.shell.ShellTestSupport.waitUntil
import com.torrazo.app.ui.pets.MapPickerActivity
import com.torrazo.app.ui.pets.PetDetailFragment
import com.torrazo.app.ui.pets.PetPhotosFragment
import com.torrazo.app.ui.pets.PetsFragment
import com.torrazo.app.ui.profile.ProfileFragment
import com.torrazo.app.ui.video.VideoTrainingWizardActivity
import com.torrazo.app.ui.workspace.WorkspaceFragment
import com.torrazo.stub.StubServer
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PetsTest {

    /**
     * A new stub is made in setUp and stopped in tearDown.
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
     * The pets entry opens PetsFragment only when logged in. Without a login the profile page
     * stays, as the login test checks.
     */
    private fun openPetsFromProfile(activity: MainActivity): RecyclerView {
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        settle(activity)
        activity.findViewById<View>(R.id.pets_entry_card).performClick()
        settle(activity)
        assertTrue(current(activity) is PetsFragment)
        return activity.findViewById(R.id.pet_list)
    }

    /** The shown page's own views: the pets list stays beneath the pages it adds. */
    private fun shown(activity: MainActivity): android.view.View = current(activity)!!.requireView()

    /**
     * Returns null when no stub pet has the name, which the creation and deletion waits rely on.
     */
    private fun stubPet(name: String) = locked { server.pets.find { it.name == name } }

    /**
     * Settles first so the holders are bound, then scans only the rows that are laid out, skipping
     * positions that have no holder. It throws AssertionError when no visible row shows the name.
     */
    private fun rowOf(activity: Activity, list: RecyclerView, name: String): RecyclerView.ViewHolder {
        settle(activity)
        for (i in 0 until list.adapter!!.itemCount) {
            val vh = list.findViewHolderForAdapterPosition(i) ?: continue
            if (vh.itemView.findViewById<TextView>(R.id.pet_name).text.toString() == name) return vh
        }
        throw AssertionError("no row $name")
    }

    @Test
    fun createsAPetAddsAndDeletesAPhotoAndEditsIt() {
        ShellTestSupport.login()
        val activity = ShellTestSupport.launch().get()
        val list = openPetsFromProfile(activity)
        // The stub seeds one pet.
        waitUntil(activity, what = "the stub's pet listed") { list.adapter?.itemCount == 1 }

        // create, with a lost address picked on the map
        activity.findViewById<View>(R.id.add_pet_btn).performClick(); settle(activity)
        val dlg = ShadowDialog.getLatestDialog() as Dialog
        dlg.findViewById<EditText>(R.id.pet_name_input).setText("球球")
        // The assertions below show that species position 1 is stored as "cat" and gender position
        // 2 as "female".
        dlg.findViewById<Spinner>(R.id.create_species).setSelection(1)
        dlg.findViewById<Spinner>(R.id.create_gender).setSelection(2)
        dlg.findViewById<EditText>(R.id.create_weight).setText("4.5")
        dlg.findViewById<View>(R.id.lost_address_row).performClick()
        // The address row starts MapPickerActivity for a result. The test answers with RESULT_OK
        // and the picker's latitude, longitude and address extras.
        val map = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MapPickerActivity::class.java.name, map.intent.component!!.className)
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, Intent()
            .putExtra(MapPickerActivity.EXTRA_LAT, 31.23).putExtra(MapPickerActivity.EXTRA_LNG, 121.47)
            .putExtra(MapPickerActivity.EXTRA_ADDRESS, "人民广场"))
        settle(activity)
        assertTrue(dlg.findViewById<TextView>(R.id.lost_address_value).text.contains("人民广场"))
        dlg.findViewById<View>(R.id.create_btn).performClick()
        // The test waits for both the stub record and the list to show two rows, because the list
        // reloads after the server call.
        waitUntil(activity, what = "pet created") { stubPet("球球") != null && list.adapter?.itemCount == 2 }
        val created = stubPet("球球")!!
        assertEquals("cat", created.species)
        assertEquals("female", created.fields["gender"])
        // The weight is read through Number, so the check holds whether the stub stores 4.5 as any
        // numeric type.
        assertEquals(4.5, (created.fields["weight_kg"] as Number).toDouble(), 1e-9)
        assertEquals("人民广场", created.fields["lost_address"])
        assertFalse(dlg.isShowing)

        // detail page: four sections, then edit
        rowOf(activity, list, "球球").itemView.performClick(); settle(activity)
        assertTrue(current(activity) is PetDetailFragment)
        val base = activity.findViewById<LinearLayout>(R.id.base_container)
        // The detail page fills its sections asynchronously. Once the base section has rows, all
        // four sections must have rows.
        waitUntil(activity, what = "detail loaded") { base.childCount > 0 }
        for (id in listOf(R.id.base_container, R.id.health_container, R.id.life_container, R.id.contact_container)) {
            assertTrue(activity.findViewById<LinearLayout>(id).childCount > 0)
        }
        // Each section row is a LinearLayout whose second child holds the value. Row 0 of the base
        // section is the species, and row 2 is the breed.
        val species = (base.getChildAt(0) as LinearLayout).getChildAt(1) as TextView
        assertEquals(activity.getString(R.string.pets_species_cat), species.text.toString())
        shown(activity).findViewById<View>(R.id.edit_btn).performClick(); settle(activity)
        val edit = ShadowDialog.getLatestDialog() as Dialog
        assertEquals("球球", edit.findViewById<EditText>(R.id.pet_edit_name).text.toString())
        edit.findViewById<EditText>(R.id.pet_edit_breed).setText("英短")
        edit.findViewById<EditText>(R.id.pet_edit_vaccine).setText("2027-01-01")
        edit.findViewById<View>(R.id.save_btn).performClick()
        // The wait also checks that the edit dialog has closed. The gender check after it shows
        // that saving keeps the fields the edit left untouched.
        waitUntil(activity, what = "pet updated") { stubPet("球球")!!.fields["breed"] == "英短" && !edit.isShowing }
        assertEquals("2027-01-01", stubPet("球球")!!.fields["vaccine_due"])
        assertEquals("female", stubPet("球球")!!.fields["gender"])
        assertEquals("英短", ((base.getChildAt(2) as LinearLayout).getChildAt(1) as TextView).text.toString())

        // the upload-video row starts the video wizard for this pet
        shown(activity).findViewById<View>(R.id.upload_video_row).performClick()
        // The wizard is started as a plain activity, not for a result, so nextStartedActivity is
        // the call that sees it.
        assertEquals(VideoTrainingWizardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // photos: add one through the picker, then delete it
        shown(activity).findViewById<View>(R.id.manage_photos_btn).performClick(); settle(activity)
        assertTrue(current(activity) is PetPhotosFragment)
        val grid = shown(activity).findViewById<RecyclerView>(R.id.photo_grid)
        shown(activity).findViewById<View>(R.id.add_photo_btn).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picked image is uploaded. The wait needs the stub's photo list and the grid to both
        // show one photo.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(ShellTestSupport.jpeg(activity, "a.jpg")))
        waitUntil(activity, what = "photo uploaded") { stubPet("球球")!!.photoUrls.size == 1 && grid.adapter?.itemCount == 1 }
        assertTrue(shown(activity).findViewById<TextView>(R.id.photo_count_text).text.contains("1"))
        settle(activity)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete_photo_btn).performClick()
        settle(activity)
        // Deleting a photo asks for confirmation, and its positive button performs the delete.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(activity, what = "photo deleted") { stubPet("球球")!!.photoUrls.isEmpty() && grid.adapter?.itemCount == 0 }

        activity.onBackPressedDispatcher.onBackPressed(); settle(activity)
        assertTrue(current(activity) is PetDetailFragment)
    }

    @Test
    fun aiCreateFillsTheDialogAndDeleteRemovesThePet() {
        ShellTestSupport.login()
        // The controller is kept so the activity can be recreated at the end of the test.
        val controller = ShellTestSupport.launch()
        val activity = controller.get()
        val list = openPetsFromProfile(activity)
        waitUntil(activity, what = "list") { list.adapter?.itemCount == 1 }

        activity.findViewById<View>(R.id.ai_create_btn).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().setData(ShellTestSupport.jpeg(activity, "ai.jpg", android.graphics.Color.WHITE)))
        waitUntil(activity, what = "create dialog from the analysis") {
            (ShadowDialog.getLatestDialog() as? Dialog)?.findViewById<EditText>(R.id.pet_name_input) != null
        }
        val dlg = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dlg.isShowing)
        val color = dlg.findViewById<EditText>(R.id.create_color).text.toString()
        assertTrue("analysis fills the colour", color.isNotBlank())
        if (dlg.findViewById<EditText>(R.id.pet_name_input).text.isNullOrBlank()) {
            dlg.findViewById<EditText>(R.id.pet_name_input).setText("小白")
        }
        val name = dlg.findViewById<EditText>(R.id.pet_name_input).text.toString()
        dlg.findViewById<View>(R.id.create_btn).performClick()
        waitUntil(activity, what = "AI pet created") { stubPet(name) != null && list.adapter?.itemCount == 2 }
        // The analysed colour is sent to the server unchanged when the pet is created.
        assertEquals(color, stubPet(name)!!.fields["color"])

        rowOf(activity, list, name).itemView.findViewById<View>(R.id.delete_pet_btn).performClick()
        settle(activity)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(activity, what = "pet deleted") { stubPet(name) == null && list.adapter?.itemCount == 1 }

        // a photo still loading when its row passes to a pet without photos does not show up there
        val photo = File(ShellTestSupport.jpeg(activity, "slow.jpg").path!!).readBytes()
        val slow = ServerSocket(0)
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        thread {
            slow.accept().use {
                asked.countDown(); answer.await()
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: ${photo.size}\r\nConnection: close\r\n\r\n".toByteArray() + photo)
            }
        }
        // single throws unless the stub has exactly one pet. That pet gets the slow photo URL, a
        // second pet without photos is created, and the list is reloaded.
        locked { server.pets.single().photoUrls.add("http://127.0.0.1:${slow.localPort}/slow.jpg") }
        runBlocking { ApiClient.createPet(ModelStore.token!!, "无图", "cat") }
        (current(activity) as PetsFragment).loadPets()
        // The test waits until the slow server has received the request, so the image load is in
        // flight before the row's pet is deleted.
        waitUntil(activity, what = "photo asked for") { list.adapter?.itemCount == 2 && asked.count == 0L }
        // After this delete, the remaining pet without photos may be bound to the holder whose
        // image load is still pending.
        rowOf(activity, list, "豆豆").itemView.findViewById<View>(R.id.delete_pet_btn).performClick()
        settle(activity)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil(activity, what = "photo pet deleted") { list.adapter?.itemCount == 1 }
        // The response is released, and then the main looper is settled repeatedly for 1.5 seconds
        // so that any late image callback runs before the avatar is checked.
        answer.countDown()
        val until = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < until) { settle(activity); Thread.sleep(50) }
        slow.close()
        assertEquals(null, rowOf(activity, list, "无图").itemView.findViewById<ImageView>(R.id.pet_avatar).drawable)

        // a create dialog still open when the screen turns goes with the old page
        activity.findViewById<View>(R.id.add_pet_btn).performClick(); settle(activity)
        val open = ShadowDialog.getLatestDialog() as Dialog
        controller.recreate()
        settle(controller.get())
        assertFalse(open.isShowing)
    }

    @Test
    fun petsNeedALogin() {
        // There is no login in this test.
        val activity = ShellTestSupport.launch().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        settle(activity)
        activity.findViewById<View>(R.id.pets_entry_card).performClick(); settle(activity)
        // The profile page stays, and a toast asks the user to log in.
        assertTrue(current(activity) is ProfileFragment)
        assertEquals(activity.getString(R.string.pets_need_login), ShadowToast.getTextOfLatestToast())

        // from the workspace the pets page opens and then leaves again
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_workspace
        settle(activity)
        // Without a login, the workspace entry opens the pets page, which then returns to the
        // workspace.
        activity.findViewById<View>(R.id.entry_pet).performClick(); settle(activity)
        assertTrue(current(activity) is WorkspaceFragment)
    }

    @Test
    fun mapPickerCentresOnTheLocationAndReturnsThePickedPoint() {
        val app = RuntimeEnvironment.getApplication()
        // The location permission is granted, GPS is enabled, and a current fix at 30.5, 114.3 is
        // simulated before the picker starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.5; longitude = 114.3; time = System.currentTimeMillis()
        })
        val picker = Robolectric.buildActivity(MapPickerActivity::class.java).setup()
        val activity = picker.get()
        val web = shadowOf(activity.findViewById<android.webkit.WebView>(R.id.map_webview))
        // The page must define the JavaScript names that the activity calls or expects, and the
        // AndroidBridge interface must be registered on the WebView.
        assertEquals("file:///android_asset/map_picker.html", web.lastLoadedUrl)
        val page = app.assets.open("map_picker.html").bufferedReader().readText()
        for (contract in listOf("window.setCenter", "window.getCenter", "AndroidBridge.onMapReady")) {
            assertTrue(contract, page.contains(contract))
        }
        assertTrue(web.getJavascriptInterface("AndroidBridge") != null)
        // The check matches a prefix because setCenter may take more arguments after the
        // coordinates.
        waitUntil(activity, what = "map centred") { web.lastEvaluatedJavascript?.startsWith("window.setCenter(30.5, 114.3") == true }

        // the page answers getCenter only once it has loaded; before that confirm says so
        activity.findViewById<View>(R.id.confirm_btn).performClick()
        assertEquals("window.getCenter();", web.lastEvaluatedJavascript)
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertFalse(activity.isFinishing)
        activity.findViewById<EditText>(R.id.address_input).setText("江汉路")
        activity.findViewById<View>(R.id.confirm_btn).performClick()
        // A JSON object with lat and lng finishes the picker with RESULT_OK. The result carries
        // those coordinates and the typed address.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("{\"lat\":30.51,\"lng\":114.29}")
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(30.51, result.resultIntent.getDoubleExtra(MapPickerActivity.EXTRA_LAT, 0.0), 1e-9)
        assertEquals(114.29, result.resultIntent.getDoubleExtra(MapPickerActivity.EXTRA_LNG, 0.0), 1e-9)
        assertEquals("江汉路", result.resultIntent.getStringExtra(MapPickerActivity.EXTRA_ADDRESS))
        picker.pause().stop().destroy()

        // with only an old fix the lookup waits for a new one; when it comes after the picker closed, nothing crashes
        val fix = { age: Long -> Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.6; longitude = 114.2; time = System.currentTimeMillis() - age } }
        shadowOf(lm).simulateLocation(fix(120_000))
        val crashes = mutableListOf<String>()
        // The default uncaught-exception handler is swapped so that crashes on any thread are
        // collected, and it is restored before the assertion.
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> crashes += "${t.name}: $e" }
        // The picker is destroyed right away. Fresh fixes are then pushed for 1.5 seconds while
        // the main looper is idled, so any late location callback runs after the activity is gone.
        Robolectric.buildActivity(MapPickerActivity::class.java).setup().pause().stop().destroy()
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) {
            shadowOf(lm).simulateLocation(fix(0))
            shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50)
        }
        Thread.setDefaultUncaughtExceptionHandler(appHandler)
        assertEquals(listOf<String>(), crashes)
    }
}
