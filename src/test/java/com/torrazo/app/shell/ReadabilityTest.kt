/*
 * Runs one walk through the app under Robolectric with native drawing, so that rendering a window
 * root yields real pixels. A stub server is started before each test and stopped after it. Between
 * clicks the test settles the looper and the layout, which lets dialogs, fragments and list rows
 * exist before they are looked up. Text passes when its colour against one background pixel
 * reaches a contrast of 4.5. A button passes when it is visible and its label fits on one line
 * inside its padded width.
 */
package com.torrazo.app.shell

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.torrazo.app.R
import com.torrazo.app.shell.ShellTestSupport.latestAlert
import com.torrazo.app.shell.ShellTestSupport.settle
import com.torrazo.app.shell.ShellTestSupport.waitUntil
import com.torrazo.app.ui.models.ModelsAdapter
import com.torrazo.stub.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * On a 360×720 dp phone the app's text can be read: an AppCompat dialog's title and message and the pet dialog's
 * spinners against what their window draws beneath them, and each action button of a model row on one line.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
class ReadabilityTest {

    /**
     * Assigned in setUp before each test, so reading it earlier throws.
     */
    private lateinit var server: StubServer

    /**
     * startServer also points ServerConfig at the stub, so the login and model-list calls in the
     * test reach it.
     */
    @Before fun setUp() { server = ShellTestSupport.startServer() }

    @After fun tearDown() { server.stop() }

    /** WCAG contrast ratio of [text]'s colour against the pixel its window draws just inside its top-left corner. */
    private fun contrast(text: TextView): Double {
        // The root is the dialog's or the activity's window, so the picture holds whatever that
        // window paints behind the text.
        val root = text.rootView
        // The root must already be laid out; createBitmap throws on a zero width or height.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // The root is drawn at its own origin, so window coordinates index straight into the
        // picture.
        val at = IntArray(2).also { text.getLocationInWindow(it) }
        // sRGB linearisation, then the weighted sum: white (255,255,255) gives 1.0 and black gives
        // 0.0.
        fun luminance(c: Int) = listOf(Color.red(c), Color.green(c), Color.blue(c))
            .map { (it / 255.0).let { v -> if (v <= 0.03928) v / 12.92 else Math.pow((v + 0.055) / 1.055, 2.4) } }
            .let { 0.2126 * it[0] + 0.7152 * it[1] + 0.0722 * it[2] }
        // Sorting puts the lighter luminance in the numerator whichever of text or background it
        // is; the pixel one step inside the corner is taken as background.
        val (light, dark) = listOf(luminance(text.currentTextColor), luminance(picture.getPixel(at[0] + 1, at[1] + 1)))
            .sortedDescending()
        // The ratio runs from 1 for equal colours to 21 for white on black: (1 + 0.05) / (0 +
        // 0.05).
        return (light + 0.05) / (dark + 0.05)
    }

    private fun assertReadable(what: String, text: TextView) {
        val ratio = contrast(text)
        // 4.5 is the WCAG AA minimum for normal-size text; the message carries the ratio rounded
        // to one decimal.
        assertTrue("$what: contrast %.1f".format(ratio), ratio >= 4.5)
    }

    @Test
    fun dialogsSpinnersAndModelRowButtonsCanBeRead() {
        // Login comes before launch, so the activity starts with the saved token.
        ShellTestSupport.login()
        val activity = ShellTestSupport.launch().get()

        // The scene switch's no-model dialog, built by AppCompat's AlertDialog.Builder
        activity.findViewById<Chip>(R.id.chip_kindergarten).performClick(); settle(activity)
        // The cast throws unless the latest dialog is AppCompat's AlertDialog, whose title uses
        // AppCompat's own view id.
        val noModel = latestAlert()
        assertReadable("dialog title", noModel.findViewById(androidx.appcompat.R.id.alertTitle)!!)
        assertReadable("dialog message", noModel.findViewById(android.R.id.message)!!)
        // Dismissing here leaves the pet dialog as the latest one when it is looked up below.
        noModel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); settle(activity)

        // The pet create dialog's spinners show their chosen item
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_profile
        // Settling commits the tab's fragment, so the pets card exists before it is clicked.
        settle(activity)
        activity.findViewById<View>(R.id.pets_entry_card).performClick(); settle(activity)
        activity.findViewById<View>(R.id.add_pet_btn).performClick(); settle(activity)
        // The pet dialog is only treated as a plain Dialog, since its class is not asserted.
        val create = ShadowDialog.getLatestDialog() as Dialog
        for (id in listOf(R.id.create_species, R.id.create_gender)) {
            // selectedView is what the spinner shows for its chosen item; the cast assumes that
            // item layout is a TextView.
            assertReadable("spinner", create.findViewById<Spinner>(id).selectedView as TextView)
        }
        create.dismiss()

        // A downloaded model's row shows 阈值, 策略, 升级 and 回滚, each on one line
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_models
        settle(activity)
        val list = activity.findViewById<RecyclerView>(R.id.models_list)
        // The list loads in the background; waitUntil settles each round until both rows are
        // bound.
        waitUntil(activity, what = "models listed") { list.adapter?.itemCount == 2 }
        val adapter = list.adapter as ModelsAdapter
        // The row is found by its pet name rather than a fixed index, so list order does not
        // matter; first throws if no row matches.
        val pos = (0 until adapter.itemCount).first { adapter.getState(it).cloud.petName == "豆豆" }
        // A lambda, so the holder is looked up again after the download rebinds the row.
        val row = { list.findViewHolderForAdapterPosition(pos) as ModelsAdapter.VH }
        row().binding.actionBtn.performClick()
        // Waits on the adapter's state; the views are read only after that state has changed.
        waitUntil(activity, what = "downloaded") { adapter.getState(pos).isDownloaded }
        val b = row().binding
        for (button in listOf(b.thresholdBtn, b.strategyBtn, b.upgradeBtn, b.rollbackBtn)) {
            // Needs a laid-out button: its width minus both paddings is the room the single line
            // must fit.
            assertTrue(button.text.toString(), button.visibility == View.VISIBLE && button.layout.lineCount == 1 &&
                button.layout.getLineWidth(0) <= button.width - button.totalPaddingLeft - button.totalPaddingRight)
        }
    }
}
