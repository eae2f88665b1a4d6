/*
 * Lets the user edit the video wizard's extraction settings, which live on the host
 * VideoTrainingWizardActivity rather than in this fragment. Each control is first set from the
 * activity's current values, so a freshly created fragment shows earlier choices. Each change is
 * written straight back to the activity. The Next button only advances when automatic extraction
 * is on, and it first discards any frame ranges and extraction result from an earlier pass.
 */
package com.torrazo.app.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.torrazo.app.R
import com.torrazo.app.databinding.FragmentVideoStepSettingsBinding

class VideoStepSettingsFragment : Fragment() {

    private var _binding: FragmentVideoStepSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because the backing field is null.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVideoStepSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if this fragment is hosted by any other activity.
        val wizard = requireActivity() as VideoTrainingWizardActivity

        // 初始化 UI 状态
        binding.autoExtractSwitch.isChecked = wizard.autoExtractPet
        binding.autoExtractDesc.visibility = if (wizard.autoExtractPet) View.VISIBLE else View.GONE
        binding.coarseIntervalSlider.value = wizard.coarseIntervalMs.toFloat()
        binding.coarseIntervalValue.text = formatCoarse(wizard.coarseIntervalMs)
        binding.fineIntervalSlider.value = wizard.fineIntervalMs.toFloat()
        binding.fineIntervalValue.text = formatFine(wizard.fineIntervalMs)
        // The wizard stores a fraction and the slider shows a percent, so 0.80 is shown as 80.
        binding.confSlider.value = wizard.confThreshold * 100f
        binding.confValue.text = String.format("%.0f%%", wizard.confThreshold * 100)

        // 自动提取开关
        binding.autoExtractSwitch.setOnCheckedChangeListener { _, checked ->
            wizard.autoExtractPet = checked
            binding.autoExtractDesc.visibility = if (checked) View.VISIBLE else View.GONE
        }

        // 粗扫间隔
        binding.coarseIntervalSlider.addOnChangeListener { _, v, _ ->
            val ms = (v / 500).toLong() * 500
            wizard.coarseIntervalMs = ms
            binding.coarseIntervalValue.text = formatCoarse(ms)
        }

        // 细扫间隔
        binding.fineIntervalSlider.addOnChangeListener { _, v, _ ->
            val ms = (v / 100).toLong() * 100
            wizard.fineIntervalMs = ms
            binding.fineIntervalValue.text = formatFine(ms)
        }

        // 置信度
        binding.confSlider.addOnChangeListener { _, v, _ ->
            val threshold = Math.round(v / 5f) * 5f / 100f
            // The slider works in percent, snapped to 5% steps, and the wizard stores a fraction,
            // e.g. 80 becomes 0.80.
            wizard.confThreshold = threshold
            binding.confValue.text = String.format("%.0f%%", threshold * 100)
        }

        binding.prevBtn.setOnClickListener { wizard.goPrev() }
        binding.nextBtn.setOnClickListener {
            // Setting the switch fires its listener, which turns autoExtractPet on, and the user
            // stays on this step.
            if (!wizard.autoExtractPet) {
                Toast.makeText(requireContext(), R.string.video_wizard_auto_required, Toast.LENGTH_SHORT).show()
                binding.autoExtractSwitch.isChecked = true
                return@setOnClickListener
            }
            // Clear previous range and extract data
            wizard.frameRanges.clear()
            wizard.extractResult = null
            wizard.goNext()
        }
    }

    /**
     * Uses integer division, so 2500 is shown as "2 秒" and any value below 1000 is shown in
     * milliseconds.
     */
    private fun formatCoarse(ms: Long) = if (ms >= 1000) "${ms / 1000} 秒" else "$ms 毫秒"
    private fun formatFine(ms: Long) = if (ms >= 1000) "${ms / 1000} 秒" else "$ms 毫秒"

    /**
     * Dropping the binding releases the view hierarchy while the fragment instance may still live.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
