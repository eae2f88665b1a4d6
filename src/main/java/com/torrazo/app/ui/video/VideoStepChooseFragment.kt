/*
 * Lets the user pick a local video as one step of VideoTrainingWizardActivity, reads the video's
 * display name and duration, and shows them in an info card. A picked video is stored on the host
 * activity through setVideo, and onViewCreated renders from that activity state, so the choice
 * survives the fragment's view being recreated. The Next button advances the wizard only when the
 * activity already holds a video URI. The fragment must be hosted by VideoTrainingWizardActivity,
 * because it casts requireActivity() to that type.
 */
package com.torrazo.app.ui.video

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.activity.result.contract.ActivityResultContracts

import com.torrazo.app.R
import com.torrazo.app.databinding.FragmentVideoStepChooseBinding

class VideoStepChooseFragment : Fragment() {

    private var _binding: FragmentVideoStepChooseBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Registered in a property initializer because result launchers must be registered before the
     * fragment reaches STARTED.
     */
    private val videoPicker =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri ?: return@registerForActivityResult
            onVideoPicked(uri)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVideoStepChooseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as VideoTrainingWizardActivity

        // Restores the info card when the user returns to this step with a video already chosen.
        activity.videoUri?.let { uri ->
            renderVideoInfo(uri, activity.videoName, activity.videoDurationMs)
        }

        binding.chooseVideoBtn.setOnClickListener {
            try {
                // Filters the picker to video MIME types; if the launch throws, a toast is shown
                // instead of crashing.
                videoPicker.launch("video/*")
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "无法打开相册", Toast.LENGTH_SHORT).show()
            }
        }

        binding.nextBtn.setOnClickListener {
            val wizardActivity = requireActivity() as VideoTrainingWizardActivity
            // Checks the activity's state rather than anything local, so a video restored through
            // onViewCreated also satisfies this check.
            if (wizardActivity.videoUri == null) {
                Toast.makeText(
                    requireContext(),
                    R.string.video_wizard_need_video,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            wizardActivity.goNext()
        }
    }

    private fun onVideoPicked(uri: Uri) {
        val name = queryVideoName(uri)
        val durationMs = queryVideoDuration(uri)
        val wizardActivity = requireActivity() as VideoTrainingWizardActivity
        // The activity is updated before the card is rendered, so the Next check sees the new
        // video.
        wizardActivity.setVideo(uri, name, durationMs)
        renderVideoInfo(uri, name, durationMs)
    }

    private fun renderVideoInfo(uri: Uri, name: String, durationMs: Long) {
        binding.videoInfoCard.visibility = View.VISIBLE
        binding.videoName.text = name.ifBlank { "本地视频" }
        binding.videoDuration.text = formatDuration(durationMs)
    }

    /**
     * Returns "" when there is no cursor, no display-name column, no row, or an error. renderVideoInfo
     * then shows a fallback label.
     */
    private fun queryVideoName(uri: Uri): String {
        return try {
            // A null projection asks for all columns; a null cursor yields "".
            val cursor = requireContext().contentResolver.query(uri, null, null, null, null)
                ?: return ""
            cursor.use {
                val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (nameIndex < 0 || !it.moveToFirst()) return ""
                it.getString(nameIndex) ?: ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    private fun queryVideoDuration(uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(requireContext(), uri)
            val raw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // The duration metadata is a millisecond string; a missing or non-numeric value
            // becomes 0, which formatDuration shows as the placeholder.
            raw?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            // Wrapped in runCatching so that a failure in release cannot throw out of finally and
            // replace the returned duration.
            runCatching { retriever.release() }
        }
    }

    private fun formatDuration(ms: Long): String {
        // For 125000 ms: 125 s gives "2:05". Leftover milliseconds are truncated, and minutes are
        // never split into hours, so 3725000 ms gives "62:05".
        if (ms <= 0) return "--:--"
        val totalSec = ms / 1000
        val m = totalSec / 60
        val s = totalSec % 60
        return String.format("%d:%02d", m, s)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding because the fragment can outlive its view; after this, any use of
        // binding throws.
        _binding = null
    }
}
