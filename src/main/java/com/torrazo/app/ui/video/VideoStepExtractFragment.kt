/*
 * Runs the extraction step of a video training wizard. When the view is created, it reads the
 * video URI and the settings from the hosting VideoTrainingWizardActivity. On the IO dispatcher it
 * samples frames at a fixed interval, runs an ONNX detection model on each frame, crops the first
 * detection with padding, drops near-duplicate crops by hash distance and writes the rest as JPEGs
 * to the cache directory. A non-empty result is stored on the activity and the wizard advances; an
 * empty one shows retry and settings buttons instead.
 */
package com.torrazo.app.ui.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torrazo.app.R
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentVideoStepExtractBinding
import com.torrazo.app.inference.ImageHash
import com.torrazo.app.inference.ImagePreprocessor
import com.torrazo.app.inference.OnnxInference
import com.torrazo.app.ota.DiagLogger
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * video training wizard - extraction loading page.
 */
class VideoStepExtractFragment : Fragment() {

   private var _binding: FragmentVideoStepExtractBinding? = null
   /**
    * Throws once onDestroyView has cleared _binding, so code that runs after the background work
    * reads _binding directly.
    */
   private val binding get() = _binding!!

   /** Set by extractSamples when no usable detection model exists, so the UI can say so. */
   @Volatile
   private var noModel = false

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
       _binding = FragmentVideoStepExtractBinding.inflate(inflater, container, false)
       return binding.root
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
       super.onViewCreated(view, savedInstanceState)
       // Extraction starts on every view creation, so a recreated view runs the whole extraction
       // again.
       startExtract()
   }

   private fun startExtract() {
       // Requires the fragment to be hosted by VideoTrainingWizardActivity; any other host makes
       // this cast throw.
       val wizard = requireActivity() as VideoTrainingWizardActivity
       val uri = wizard.videoUri
       if (uri == null) {
           Toast.makeText(requireContext(), R.string.video_wizard_need_video, Toast.LENGTH_SHORT).show()
           wizard.goPrev()
           return
       }

       // show progress
       binding.progressText.setText(R.string.video_wizard_extract_loading)
       binding.progressBar.visibility = View.VISIBLE

       // The extraction result is handled in the view lifecycle scope, back on the main thread
       // after withContext returns, where noModel, written on the IO thread, is read.
       viewLifecycleOwner.lifecycleScope.launch {
           val result = withContext(Dispatchers.IO) { extractSamples(wizard) }
           // The view may have been destroyed while frames were being processed; in that case the
           // result is dropped.
           val currentBinding = _binding ?: return@launch

           currentBinding.progressBar.visibility = View.GONE

           // An empty list covers several cases: no model, no detections, every save failing, or
           // an exception that stopped extraction early.
           if (result.sampleFiles.isEmpty()) {
               // no pets detected (or no detection model at all) -> show error
               currentBinding.progressText.setText(if (noModel) R.string.monitor_no_model else R.string.video_wizard_no_pet)
               currentBinding.retryBtn.apply {
                   visibility = View.VISIBLE
                   setOnClickListener {
                       visibility = View.GONE
                       // Retry re-reads the URI and settings and runs the full extraction from the
                       // start.
                       startExtract()
                   }
               }
               currentBinding.manualBtn.apply {
                   visibility = View.VISIBLE
                   setOnClickListener {
                       Toast.makeText(requireContext(), R.string.video_wizard_lower_conf_hint, Toast.LENGTH_SHORT).show()
                       // The confidence threshold is set on the settings step (2).
                       wizard.showStep(2)
                   }
               }
           } else {
               // extractResult is set before goNext so that the next step can read it.
               wizard.extractResult = result
               wizard.goNext()
           }
       }
   }

   /**
    * extract frames from video, detect pets, deduplicate and save.
    */
   fun extractSamples(wizard: VideoTrainingWizardActivity): VideoTrainingWizardActivity.ExtractResult {
       val retriever = MediaMetadataRetriever()
       val sampleFiles = mutableListOf<String>()
       // Every accepted crop's hash is kept, and each new crop is compared against all of them.
       val acceptedHashes = mutableListOf<Long>()
       var totalFrames = 0

       try {
           // startExtract has already checked videoUri; if it is null here anyway, the outer catch
           // handles it.
           retriever.setDataSource(requireContext(), wizard.videoUri!!)

           val engine = loadDetectionEngine()
           // Written on every run, so a retry after a model becomes available clears a stale
           // no-model message.
           noModel = engine == null
           if (engine == null) {
               DiagLogger.logWarning("VideoWizard", "no detection model available")
               return VideoTrainingWizardActivity.ExtractResult(0, sampleFiles)
           }

           try {
               // The 50 ms floor caps sampling at 20 frames per second of video.
               val fineIntervalMs = wizard.fineIntervalMs.coerceAtLeast(50L)
               val ranges = if (wizard.frameRanges.isNotEmpty()) {
                   wizard.frameRanges.toList()
               } else {
                   // Duration falls back from the wizard value, to container metadata, to 0; with
                   // 0 the loop reads one frame at time 0.
                   val dur = wizard.videoDurationMs.takeIf { it > 0 }
                       ?: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                       ?: 0L
                   listOf(0L to dur)
               }
               // Matches the loop count: a range of 0..1000 ms at 200 ms gives 1000/200+1 = 6
               // frames (0, 200, … 1000). Frames that fail to decode are not counted, so
               // totalFrames can stay below this.
               val estimatedFrames = ranges.sumOf { ((it.second - it.first) / fineIntervalMs).toInt() + 1 }

               for ((startMs, endMs) in ranges) {
                   var timeMs = startMs
                   while (timeMs <= endMs) {
                       val frame = try {
                           // getFrameAtTime takes microseconds, hence the ×1000; OPTION_CLOSEST
                           // asks for the exact frame rather than the nearest sync frame.
                           retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                       } catch (e: Exception) { null }

                       if (frame != null) {
                           totalFrames++
                           val cropped = detectPet(engine, frame, wizard.confThreshold)
                           // Each decoded frame is recycled as soon as detection is done, so
                           // memory does not build up over a long video. A crop covering the
                           // whole frame is the frame itself and is recycled below instead.
                           if (cropped !== frame) frame.recycle()

                           if (cropped != null) {
                               val hash = ImageHash.dHash(cropped)
                               // skip near-duplicates (hamming distance <= 20)
                               val isDup = acceptedHashes.any { ImageHash.hamming(it, hash) <= 20 }
                               if (!isDup) {
                                   acceptedHashes.add(hash)
                                   val file = saveSample(cropped)
                                   // The hash is recorded even if the save fails, so later similar
                                   // crops are still skipped.
                                   if (file != null) sampleFiles.add(file.absolutePath)
                               }
                               cropped.recycle()
                           }

                           // Progress is posted at 10, 20, 30… decoded frames; a final count that
                           // is not a multiple of 10 is never shown.
                           if (totalFrames % 10 == 0) {
                               updateProgress(totalFrames, estimatedFrames)
                           }
                       }
                       timeMs += fineIntervalMs
                   }
               }
           } finally {
               // The engine is closed here even when the frame loop throws.
               engine.close()
           }
       } catch (e: Exception) {
           // Any failure ends extraction but still returns the frames and samples gathered so far.
           DiagLogger.logError("VideoWizardExtract", e)
       } finally {
           // runCatching keeps a failing release from replacing the normal return.
           runCatching { retriever.release() }
       }

       return VideoTrainingWizardActivity.ExtractResult(totalFrames, sampleFiles)
   }

   /** run detection on a frame, return cropped pet bitmap or null */
   private fun detectPet(engine: OnnxInference, frame: Bitmap, confThreshold: Float): Bitmap? {
       return try {
           // Letterboxing fits the frame to the model input. padX, padY and ratio let
           // predictDetect map boxes back to the original frame size.
           val lb = ImagePreprocessor.letterbox(frame)
           val input = ImagePreprocessor.toTensor01(lb.canvas)
           val detections = engine.predictDetect(
               input, lb.padX, lb.padY, lb.ratio,
               frame.width, frame.height, confThreshold
           )
           // The letterbox canvas is recycled only when it is a separate bitmap from the frame.
           if (lb.canvas != frame) lb.canvas.recycle()

           if (detections.isEmpty()) return null

           val best = detections.first()
           // Box values are read as centre-based fractions of the frame and clamped to 0..1.
           val left = (best.cx - best.w / 2f).coerceIn(0f, 1f)
           val top = (best.cy - best.h / 2f).coerceIn(0f, 1f)
           val outW = best.w.coerceIn(0f, 1f - left)
           val outH = best.h.coerceIn(0f, 1f - top)

           // expand the box by 10% on each side
           val pad = 0.1f
           // Example: left .4, top .3, w .2, h .4 gives padLeft .38, padTop .26, cropW .24, cropH
           // .48; on a 1000×500 frame this yields pixels 380..620 × 130..370.
           val padLeft = (left - outW * pad).coerceIn(0f, 1f)
           val padTop = (top - outH * pad).coerceIn(0f, 1f)
           val cropW = (outW * (1 + 2 * pad)).coerceAtMost(1f - padLeft)
           val cropH = (outH * (1 + 2 * pad)).coerceAtMost(1f - padTop)

           val leftPx = (frame.width * padLeft).toInt().coerceIn(0, frame.width - 1)
           val topPx = (frame.height * padTop).toInt().coerceIn(0, frame.height - 1)
           // The lower bounds keep width and height at least 1 pixel, which createBitmap requires.
           val rightPx = ((padLeft + cropW) * frame.width).toInt().coerceIn(leftPx + 1, frame.width)
           val bottomPx = ((padTop + cropH) * frame.height).toInt().coerceIn(topPx + 1, frame.height)

           Bitmap.createBitmap(frame, leftPx, topPx, rightPx - leftPx, bottomPx - topPx)
       } catch (e: Exception) {
           DiagLogger.logWarning("VideoWizardDetect", e.message ?: "detect failed")
           null
       }
   }

   /** load per-pet local model first, fallback to any available local model */
   private fun loadDetectionEngine(): OnnxInference? {
       val wizard = requireActivity() as VideoTrainingWizardActivity
       val candidates = mutableListOf<File>()
       // The pet's own model is tried first, then every local model, so the pet model can be tried
       // twice.
       val pm = ModelStore.getLocalModelByPet(wizard.petId)
       if (pm != null) candidates.add(pm.filePath(ModelStore.modelsDirectory))
       for (m in ModelStore.getLocalModels()) candidates.add(m.filePath(ModelStore.modelsDirectory))

       for (file in candidates) {
           if (!file.exists()) continue
           try {
               val engine = OnnxInference.loadAndValidate(file)
               // verify it's a detect model by running dummy test
               val test = runCatching {
                   // The probe uses a blank YOLO_SIZE square with no padding, ratio 1 and
                   // threshold 0.9. Only whether predictDetect throws matters; any detections it
                   // returns are ignored.
                   val t = Bitmap.createBitmap(ImagePreprocessor.YOLO_SIZE, ImagePreprocessor.YOLO_SIZE, Bitmap.Config.ARGB_8888)
                   t.eraseColor(0)
                   engine.predictDetect(ImagePreprocessor.toTensor01(t), 0, 0, 1f, ImagePreprocessor.YOLO_SIZE, ImagePreprocessor.YOLO_SIZE, 0.9f)
               }.getOrNull()
               // A model that fails the probe is closed before the next candidate is tried.
               if (test == null) { engine.close(); continue }
               return engine
           } catch (e: Exception) {
               DiagLogger.logWarning("VideoWizardLoadModel", e.message ?: "load failed")
           }
       }
       return null
   }

   /** save cropped bitmap to cache, return file */
   private fun saveSample(bitmap: Bitmap): File? {
       return try {
           val dir = File(requireContext().cacheDir, "video_samples")
           dir.mkdirs()
           // nanoTime gives each sample a distinct name within a run; files build up in the cache
           // directory and are not removed here.
           val file = File(dir, "sample_${System.nanoTime()}.jpg")
           // use closes the stream even if compress throws; JPEG quality is 90.
           FileOutputStream(file).use { out ->
               bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
           }
           file
       } catch (e: Exception) {
           DiagLogger.logWarning("VideoWizardSave", e.message ?: "save failed")
           null
       }
   }

   private fun updateProgress(current: Int, total: Int) {
       // Called from the IO thread; the lifecycle scope runs the text update on the main thread,
       // and skips it if the view is gone.
       viewLifecycleOwner.lifecycleScope.launch {
           val b = _binding ?: return@launch
           b.progressText.text = getString(R.string.video_wizard_extract_progress, current, total)
       }
   }

   override fun onDestroyView() {
       super.onDestroyView()
       // Cleared so the destroyed view is not retained; the _binding null checks above depend on
       // this.
       _binding = null
   }
}
