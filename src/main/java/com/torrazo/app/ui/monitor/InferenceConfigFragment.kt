/*
 * Lets the user choose between the HEATMAP and SLIDING_WINDOW locate modes and saves the choice
 * through InferenceConfigManager. onViewCreated binds the views, shows the saved mode, and then
 * wires the clicks, in that order because the later steps use the bound views. Tapping an option
 * only changes the radio buttons; only the save button writes the mode. The hint line compares the
 * pending radio state with the saved mode on every change and marks it as applied or unsaved.
 */
package com.torrazo.app.ui.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.torrazo.app.R
import com.torrazo.app.inference.OnnxInference

/**
 * 推理配置界面（双模式入口）。
 * 当前配置在底部提示栏显示；切换后点「保存」才真正生效。
 */
class InferenceConfigFragment : Fragment() {

    private lateinit var heatmapOption: LinearLayout
    private lateinit var slidingOption: LinearLayout
    private lateinit var heatmapRadio: RadioButton
    private lateinit var slidingRadio: RadioButton

    private lateinit var currentModeText: TextView
    private lateinit var saveBtn: MaterialButton

    /**
     * This is read from the arguments in onCreate and is an empty string when no sceneId was
     * passed.
     */
    private var sceneId: String = ""

    companion object {
        private var inferenceRef: OnnxInference? = null
        fun setInference(engine: OnnxInference?) { inferenceRef = engine }

        /**
         * Putting sceneId into the arguments Bundle lets the fragment get it back after the system
         * recreates it.
         */
        fun newInstance(sceneId: String): InferenceConfigFragment =
            InferenceConfigFragment().apply { arguments = Bundle().apply { putString("sceneId", sceneId) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sceneId = arguments?.getString("sceneId") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inference_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must come first, because loadCurrentConfig and setupInteractions both use the
        // lateinit views it assigns.
        initViews(view)
        loadCurrentConfig()
        setupInteractions()
    }

    private fun initViews(view: View) {
        heatmapOption = view.findViewById(R.id.heatmap_option)
        slidingOption = view.findViewById(R.id.sliding_option)
        heatmapRadio = view.findViewById(R.id.heatmap_radio)
        slidingRadio = view.findViewById(R.id.sliding_radio)
        currentModeText = view.findViewById(R.id.current_mode_text)
        saveBtn = view.findViewById(R.id.save_btn)

        view.findViewById<TextView>(R.id.close_btn).setOnClickListener {
            // Closing pops the back stack without saving, so an unsaved selection is lost.
            parentFragmentManager.popBackStack()
        }
    }

    private fun loadCurrentConfig() {
        val mode = InferenceConfigManager.getLocateMode(requireContext())

        applySelection(mode)
        updateModeHint()
    }

    private fun setupInteractions() {
        // The option row and its radio button set the same mode. applySelection sets both radios
        // explicitly, so exactly one ends up checked whichever view was tapped.
        heatmapOption.setOnClickListener {
            applySelection(InferenceConfigManager.LocateMode.HEATMAP)
        }
        slidingOption.setOnClickListener {
            applySelection(InferenceConfigManager.LocateMode.SLIDING_WINDOW)
        }
        heatmapRadio.setOnClickListener {
            applySelection(InferenceConfigManager.LocateMode.HEATMAP)
        }
        slidingRadio.setOnClickListener {
            applySelection(InferenceConfigManager.LocateMode.SLIDING_WINDOW)
        }

        saveBtn.setOnClickListener {
            // The saved mode comes only from heatmapRadio; any state in which it is unchecked is
            // saved as SLIDING_WINDOW.
            val mode = if (heatmapRadio.isChecked)
                InferenceConfigManager.LocateMode.HEATMAP
            else InferenceConfigManager.LocateMode.SLIDING_WINDOW

            InferenceConfigManager.setLocateMode(requireContext(), mode)
            // After setLocateMode, the hint reads the mode back from the config, so the pending
            // and saved modes match and it shows the applied marker.
            updateModeHint()

            Toast.makeText(requireContext(), "已保存：${mode.label}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applySelection(mode: InferenceConfigManager.LocateMode) {
        heatmapRadio.isChecked = (mode == InferenceConfigManager.LocateMode.HEATMAP)
        slidingRadio.isChecked = (mode == InferenceConfigManager.LocateMode.SLIDING_WINDOW)
        updateModeHint()
    }

    private fun updateModeHint() {
        // The saved mode is read again on each call and is not cached. For example, if HEATMAP is
        // saved and the user taps the sliding option, pending is SLIDING_WINDOW, which differs
        // from saved, so the unsaved marker appears; tapping the heatmap option again restores the
        // applied marker without saving anything.
        val saved = InferenceConfigManager.getLocateMode(requireContext())
        val pending = if (heatmapRadio.isChecked)
            InferenceConfigManager.LocateMode.HEATMAP
        else InferenceConfigManager.LocateMode.SLIDING_WINDOW
        val hint = if (pending == saved) "（已生效）" else "（未保存）"
        currentModeText.text = "当前配置：${pending.label} $hint"
    }
}
