/*
 * Shows the wizard's extracted sample images in a three-column grid where each can be selected,
 * then uploads the chosen ones for the wizard's pet. Every sample index starts selected. Tapping a
 * cell toggles its index in a LinkedHashSet that the fragment and the adapter share. The label
 * text is then refreshed. Upload turns the selected indices into files in ascending order and
 * sends them off the main thread. It then either finishes the wizard or re-enables the button and
 * shows an error.
 */
package com.torrazo.app.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentVideoStepConfirmBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoStepConfirmFragment : Fragment() {

    private var _binding: FragmentVideoStepConfirmBinding? = null
    private val binding get() = _binding!!
    /**
     * Holds indices into sampleFiles, not paths. The same instance is passed to SampleAdapter, so
     * cell taps and Select all change one shared set.
     */
    private val selected = LinkedHashSet<Int>()
    private lateinit var sampleFiles: List<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVideoStepConfirmBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val wizard = requireActivity() as VideoTrainingWizardActivity
        // With no extract result the list is empty, so the grid is empty and the upload button
        // stops at the empty-selection toast.
        sampleFiles = wizard.extractResult?.sampleFiles.orEmpty()
        // Selects indices 0 until size; for example, 4 samples give {0, 1, 2, 3}.
        selected.addAll(sampleFiles.indices)

        // The first label shows only the total. updateSelectedCount switches to the selected/total
        // form after the first change.
        binding.sampleCount.text = getString(R.string.video_wizard_sample_count, sampleFiles.size)

        binding.sampleGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.sampleGrid.adapter = SampleAdapter(sampleFiles, selected)

        binding.selectAllBtn.setOnClickListener {
            selected.clear()
            selected.addAll(sampleFiles.indices)
            // Refreshes the whole grid because any cell's checked state may have changed.
            binding.sampleGrid.adapter?.notifyDataSetChanged()
            updateSelectedCount()
        }

        binding.prevBtn.setOnClickListener { wizard.goPrev() }
        binding.uploadBtn.setOnClickListener {
            if (selected.isEmpty()) {
                Toast.makeText(requireContext(), R.string.video_wizard_no_selected, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            uploadSelected(wizard)
        }
    }

    private fun updateSelectedCount() {
        binding.sampleCount.text = getString(
            R.string.video_wizard_sample_selected, selected.size, sampleFiles.size,
        )
    }

    private fun uploadSelected(wizard: VideoTrainingWizardActivity) {
        binding.uploadBtn.isEnabled = false
        binding.uploadStatus.text = getString(R.string.video_wizard_uploading)
        binding.uploadStatus.visibility = View.VISIBLE

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // A missing token throws into the catch below, so "no token" becomes the status
                // text.
                val token = ModelStore.token ?: error("no token")
                val files = withContext(Dispatchers.IO) {
                    // sorted() uploads in grid order, not tap order; a selection of {2, 0} sends
                    // index 0 and then index 2.
                    selected.sorted().map { File(sampleFiles[it]) }
                }
                if (files.isEmpty()) error("no file")

                withContext(Dispatchers.IO) {
                    ApiClient.uploadPetPhotos(token, wizard.petId, files)
                }

                // The view may have been destroyed during the upload. Returning here avoids
                // binding's !! throwing.
                if (_binding == null) return@launch
                binding.uploadStatus.text = getString(R.string.video_wizard_upload_done)
                Toast.makeText(requireContext(), R.string.video_wizard_upload_done, Toast.LENGTH_SHORT).show()
                wizard.finishWizard()
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.uploadBtn.isEnabled = true
                // The exception's own message wins; the generic failure string is used only when
                // the message is null.
                binding.uploadStatus.text = e.message ?: getString(R.string.video_wizard_upload_fail)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws. The _binding null checks in the upload coroutine depend on
        // this.
        _binding = null
    }

    /**
     * An inner class so it can use the fragment's resources, requireContext and
     * updateSelectedCount.
     */
    private inner class SampleAdapter(
        private val files: List<String>,
        private val selectedSet: MutableSet<Int>,
    ) : RecyclerView.Adapter<SampleAdapter.VH>() {

        inner class VH(val root: FrameLayout) : RecyclerView.ViewHolder(root)

        /**
         * Builds each cell in code. onBindViewHolder finds the child views by index, so they must
         * stay in this order: image 0, overlay 1, badge 2.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val d = resources.displayMetrics.density
            val img = ImageView(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            val overlay = View(requireContext()).apply {
                setBackgroundResource(R.drawable.bg_photo_selected)
                visibility = View.GONE
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            }
            val check = TextView(requireContext()).apply {
                text = "✓"
                textSize = 13f
                setTextColor(requireContext().getColor(R.color.white))
                gravity = android.view.Gravity.CENTER
                setBackgroundResource(R.drawable.bg_check_badge)
                visibility = View.GONE
                // Makes a 26dp square badge; d converts dp to pixels, so a density of 3 gives
                // 78px.
                layoutParams = FrameLayout.LayoutParams((26 * d).toInt(), (26 * d).toInt()).apply {
                    gravity = android.view.Gravity.END or android.view.Gravity.TOP
                    setMargins(0, (6 * d).toInt(), (6 * d).toInt(), 0)
                }
            }
            /**
             * Row height is a third of the screen width, so cells are about square in the
             * three-column grid; a 1080px-wide screen gives 360px rows.
             */
            val root = FrameLayout(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.displayMetrics.widthPixels / 3,
                )
                addView(img)
                addView(overlay)
                addView(check)
            }
            return VH(root)
        }

        override fun getItemCount() = files.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val img = holder.root.getChildAt(0) as ImageView
            val overlay = holder.root.getChildAt(1)
            val check = holder.root.getChildAt(2) as TextView
            val isSelected = selectedSet.contains(position)

            Glide.with(requireContext()).load(File(files[position])).centerCrop().into(img)
            overlay.setBackgroundResource(
                if (isSelected) R.drawable.bg_photo_selected else R.drawable.bg_photo_normal,
            )
            // Creation hides the overlay, but binding always shows it and swaps between the
            // selected and normal drawables.
            overlay.visibility = View.VISIBLE
            check.visibility = if (isSelected) View.VISIBLE else View.GONE
            holder.root.setOnClickListener {
                // The listener uses the position from bind time. notifyItemChanged rebinds this
                // cell, and updateSelectedCount refreshes the label.
                if (selectedSet.contains(position)) selectedSet.remove(position) else selectedSet.add(position)
                notifyItemChanged(position)
                updateSelectedCount()
            }
        }
    }
}
