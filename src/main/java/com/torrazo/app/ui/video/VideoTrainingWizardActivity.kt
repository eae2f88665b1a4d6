/*
 * Hosts a five-step video training wizard and holds the state that its step fragments read and
 * change directly through the activity instance. showStep records the current step, restyles the
 * step bar and replaces the content container with a new fragment for that step. goNext, goPrev
 * and the back button move through steps within 1..5, and the back button only leaves the activity
 * from step 1. Callers launch it through start, which passes the pet id and name as extras.
 * finishWizard ends it with RESULT_OK.
 */
package com.torrazo.app.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torrazo.app.R
import com.torrazo.app.databinding.ActivityVideoWizardBinding

class VideoTrainingWizardActivity : AppCompatActivity() {

    private var _binding: ActivityVideoWizardBinding? = null
    private val binding get() = _binding!!

    // Wizard state shared across fragments
    lateinit var petId: String
    lateinit var petName: String
    /**
     * The video fields can only be changed together through setVideo.
     */
    var videoUri: Uri? = null
        private set
    var videoName: String = ""
        private set
    var videoDurationMs: Long = 0L
        private set

    // Settings
    var autoExtractPet: Boolean = true
    var coarseIntervalMs: Long = 2000L
    var fineIntervalMs: Long = 200L
    var confThreshold: Float = 0.80f

    // Range segments (start, end pairs)
    val frameRanges = mutableListOf<Pair<Long, Long>>()

    // Extract result
    data class ExtractResult(val totalFrames: Int, val sampleFiles: List<String>)
    var extractResult: ExtractResult? = null

    companion object {
        const val EXTRA_PET_ID = "extra_pet_id"
        const val EXTRA_PET_NAME = "extra_pet_name"

        fun start(context: Context, petId: String, petName: String) {
            context.startActivity(Intent(context, VideoTrainingWizardActivity::class.java).apply {
                putExtra(EXTRA_PET_ID, petId)
                putExtra(EXTRA_PET_NAME, petName)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityVideoWizardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string rather than null.
        petId = intent.getStringExtra(EXTRA_PET_ID) ?: ""
        petName = intent.getStringExtra(EXTRA_PET_NAME) ?: ""

        binding.wizardBackBtn.setOnClickListener { onBackPressed() }

        // Runs on every onCreate, whether or not there is saved state, so the wizard starts again
        // at step 1.
        showStep(1)
    }

    // ── Navigation ────────────────────────────────────────────────────────

    fun showStep(step: Int) {
        // Must be set before the fragment is shown because goNext, goPrev and onBackPressed work
        // from it.
        currentStep = step
        updateStepBar(step)

        val fragment: Fragment = when (step) {
            1 -> VideoStepChooseFragment()
            2 -> VideoStepSettingsFragment()
            3 -> VideoStepRangeFragment()
            4 -> VideoStepExtractFragment()
            5 -> VideoStepConfirmFragment()
            else -> VideoStepConfirmFragment()
        }

        // The transaction is not added to the back stack, so onBackPressed handles back navigation
        // between steps.
        supportFragmentManager.beginTransaction()
            .replace(R.id.wizard_content, fragment, "step_$step")
            .commit()
    }

    fun goNext() {
        // Does nothing on step 5, and goPrev does nothing on step 1.
        if (currentStep < 5) showStep(currentStep + 1)
    }

    fun goPrev() {
        if (currentStep > 1) showStep(currentStep - 1)
    }

    /**
     * Initialized when the activity is constructed, even though it is declared after the methods
     * that use it.
     */
    private var currentStep = 1

    fun finishWizard() {
        setResult(RESULT_OK)
        finish()
    }

    // ── Step bar ──────────────────────────────────────────────────────────

    private fun updateStepBar(step: Int) {
        val boxes = listOf(binding.step1, binding.step2, binding.step3, binding.step4, binding.step5)
        val labels = listOf(binding.step1Label, binding.step2Label, binding.step3Label, binding.step4Label, binding.step5Label)
        // For step 3, boxes 1 and 2 show "✓" with the done style, box 3 is active, and boxes 4 and
        // 5 are idle.
        boxes.forEachIndexed { i, tv ->
            val s = i + 1
            val done = s < step
            val active = s == step
            tv.setBackgroundResource(when {
                active -> R.drawable.bg_step_active
                done -> R.drawable.bg_step_done
                else -> R.drawable.bg_step_idle
            })
            tv.setTextColor(getColor(when {
                active -> R.color.primary
                done -> R.color.accent
                else -> R.color.text_secondary
            }))
            tv.text = if (done) "✓" else "$s"
            // Only the active label gets the primary color, and every label is set to bold.
            labels[i].setTextColor(getColor(if (active) R.color.primary else R.color.text_secondary))
            labels[i].setTypeface(Typeface.DEFAULT_BOLD)
        }
    }

    override fun onBackPressed() {
        // Leaves the activity only from step 1; otherwise it goes back one step.
        if (currentStep > 1) goPrev() else super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    // ── Exposed state for fragments ──────────────────────────────────────
    fun setVideo(uri: Uri, name: String, durationMs: Long) {
        videoUri = uri; videoName = name; videoDurationMs = durationMs
    }
}
