/*
 * Lets a user annotate one image with automatic segmentation. An image comes either from the
 * system picker (local mode) or from a URL passed in the arguments (data-set mode). It is decoded
 * into a bitmap and given to a segmentation model, whose regions become selectable annotations on
 * an overlay view. Long presses add circular exclusion zones that deselect annotations whose
 * contour centre falls inside them, and taps toggle annotations or remove zones. Saving writes the
 * session, its annotations and its zones locally, and in data-set mode it also sends the selected
 * annotations as bounding boxes to the training repository. Background coroutines on the view
 * lifecycle scope share the annotation lists and the image fields with the main thread, and they
 * switch to the main thread for view updates.
 */
package com.torrazo.app.ui.annotation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.data.annotation.AnnotationRepository
import com.torrazo.app.data.annotation.entity.AnnotationObject
import com.torrazo.app.data.annotation.entity.AnnotationSession
import com.torrazo.app.data.annotation.entity.ExclusionZone
import com.torrazo.app.data.training.AnnotationCreate
import com.torrazo.app.data.training.TrainingRepository
import com.torrazo.app.databinding.FragmentAnnotationBinding
import com.torrazo.app.inference.segmentation.SegmentationModelFactory
import com.torrazo.app.ui.annotation.AnnotationOverlayView.DisplayAnnotation
import com.torrazo.app.ui.annotation.AnnotationOverlayView.DisplayExclusion
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * onViewCreated must run before any member that touches repository, trainingRepository or prefs,
 * because those lateinit fields are assigned only there.
 */
class AnnotationFragment : Fragment() {

    companion object {
        private const val ARG_DATASET_ID = "dataset_id"
        private const val ARG_DATASET_IMAGE_ID = "dataset_image_id"
        private const val ARG_IMAGE_URL = "image_url"
        /**
         * Measured in units of image width, because applyExclusionZones scales vertical distances
         * by height over width. On a 1000 px wide image, 0.05 gives a radius of 50 px in both
         * directions.
         */
        private val EXCLUSION_RADIUS_NORM = 0.05f
        private const val PREFS_NAME = "annotation_prefs"
        /**
         * The stored value is a model name passed to SegmentationModelFactory. It defaults to
         * "sam" when nothing is stored.
         */
        private const val PREF_KEY_MODEL = "selected_model"

        /**
         * 创建空实例（未定向到特定 dataset 图片，独立标注）
         */
        fun newInstance(): AnnotationFragment {
            // With no arguments, onViewCreated takes the standalone path and shows the placeholder
            // picker.
            return AnnotationFragment()
        }

        /**
         * 通过 Bundle 创建带 dataset 定向信息的实例
         */
        fun newInstanceForDataset(
            imageUrl: String,
            datasetId: String,
            datasetImageId: String
        ): AnnotationFragment {
            // All three values are needed together: onViewCreated loads the URL only when the URL
            // is non-empty and both ids are present.
            return AnnotationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_IMAGE_URL, imageUrl)
                    putString(ARG_DATASET_ID, datasetId)
                    putString(ARG_DATASET_IMAGE_ID, datasetImageId)
                }
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Reading binding outside that window
     * throws through the !! operator.
     */
    internal var _binding: FragmentAnnotationBinding? = null
    internal val binding get() = _binding!!

    /**
     * Created per view in onViewCreated, not per fragment instance.
     */
    private lateinit var repository: AnnotationRepository
    private lateinit var trainingRepository: TrainingRepository
    private lateinit var prefs: android.content.SharedPreferences

    // Dataset 标注定向（可为空，表示独立标注模式）
    private var currentDatasetId: String? = null
    /**
     * Both ids must be non-null for existing annotations to be fetched and for the remote save.
     * Picking a local image clears both.
     */
    private var currentDatasetImageId: String? = null

    // State
    private var currentSessionId: Long = 0L
    /**
     * Holds the content URI string or the URL first, then the path of the private copy once
     * copyImageToPrivateDir returns one. It is saved as the session's imagePath, or "unknown" when
     * null.
     */
    internal var currentImageUri: String? = null
    /**
     * Pixel size of the loaded bitmap. It sets the aspect correction in applyExclusionZones and is
     * stored with the session.
     */
    internal var imageWidth: Int = 0
    internal var imageHeight: Int = 0

    // Current loaded image bitmap (for model inference)
    internal var imageBitmap: Bitmap? = null
    // The running segmentation, which reads imageBitmap until it ends
    private var segmentationJob: Job? = null

    // Annotations & exclusions
    internal val annotations = mutableListOf<DisplayAnnotation>()
    /**
     * Zones are matched by id when one is tapped. Ids count up from nextExclusionId, which
     * runSegmentation resets to 1 together with the list.
     */
    private val exclusions = mutableListOf<DisplayExclusion>()
    private var nextExclusionId = 1L

    /**
     * Registered as a property initializer so the launcher exists before the fragment starts. A
     * null URI, as when the picker is cancelled, changes nothing.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { loadImageFromUri(it) } }

    /**
     * Read from preferences on every call, so a choice made in the selector is seen at once by
     * later segmentations and saves.
     */
    private fun getCurrentModelName(): String =
        prefs.getString(PREF_KEY_MODEL, "sam") ?: "sam"

    internal val currentModelName: String get() = getCurrentModelName()

    private fun setCurrentModelName(value: String) {
        // apply() writes to disk in the background, but the in-memory preferences update
        // immediately, so the next getCurrentModelName call returns the new value.
        prefs.edit().putString(PREF_KEY_MODEL, value).apply()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = FragmentAnnotationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()
        repository = AnnotationRepository(ctx)

        val trainingDao = com.torrazo.app.data.training.TrainingDatabase
            .getInstance(ctx).trainingDao()
        // Reads the remote data-set annotations and saves to them through ApiClient. The local
        // annotation repository is separate.
        trainingRepository = TrainingRepository(trainingDao, com.torrazo.app.api.ApiClient)

        prefs = requireContext().getSharedPreferences(
            PREFS_NAME, android.content.Context.MODE_PRIVATE
        )

        // Read dataset targeting info from arguments (if present)
        arguments?.let { args ->
            currentDatasetId = args.getString(ARG_DATASET_ID)
            currentDatasetImageId = args.getString(ARG_DATASET_IMAGE_ID)
            val imageUrl = args.getString(ARG_IMAGE_URL)

            // The setup calls are repeated in each branch because this branch returns early and
            // skips the standalone setup below.
            setupClickListeners()
            setupOverlayCallbacks()
            updateModelButtonText()

            // 如果有图片 URL，直接加载
            if (!imageUrl.isNullOrEmpty() && currentDatasetId != null && currentDatasetImageId != null) {
                loadImageFromUrl(imageUrl)
            } else {
                showPlaceholder(true)
            }
            return
        }

        // 无参数（独立标注模式）
        setupClickListeners()
        setupOverlayCallbacks()
        updateModelButtonText()
        showPlaceholder(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the bitmap makes runSegmentation and saveAnnotations see no image after the view
        // is gone. A segmentation still running reads it, so it is then left to the garbage
        // collector instead of being recycled.
        if (segmentationJob?.isCompleted != false) imageBitmap?.recycle()
        imageBitmap = null
        _binding = null
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            if (isAdded) {
                // Any exception from popping the back stack is ignored, and the tap then has no
                // effect.
                try { parentFragmentManager.popBackStack() }
                catch (_: Exception) {}
            }
        }
        binding.btnPickImage.setOnClickListener { showImagePicker() }
        binding.btnModel.setOnClickListener { showModelSelector() }
        binding.btnSave.setOnClickListener { saveAnnotations() }
        // Re-running discards the current annotations and all exclusion zones before the model
        // runs again.
        binding.btnReannotate.setOnClickListener { runSegmentation() }
        binding.btnPickFromPlaceholder.setOnClickListener { showImagePicker() }
        binding.placeholderPicker.setOnClickListener { showImagePicker() }
    }

    private fun setupOverlayCallbacks() {
        binding.overlayView.listener = object : AnnotationOverlayView.OnAnnotationInteractionListener {

            override fun onAnnotationClicked(annotation: DisplayAnnotation) {
                val index = annotations.indexOfFirst { it.id == annotation.id }
                if (index >= 0) {
                    // DisplayAnnotation is replaced by a copy with the flag flipped, so the
                    // overlay must be handed the list again to redraw.
                    annotations[index] = annotations[index].copy(isSelected = !annotations[index].isSelected)
                    binding.overlayView.setAnnotations(annotations)
                    updateInfoBar()
                }
            }

            override fun onAnnotationLongPress(viewX: Float, viewY: Float) {
                // viewToNorm maps view pixels into the 0..1 image space. Clamping moves a press
                // outside the image to its edge, so a normalized x of -0.1 becomes 0.
                val normPt = binding.overlayView.viewToNorm(viewX, viewY)
                val normX = normPt[0].coerceIn(0f, 1f)
                val normY = normPt[1].coerceIn(0f, 1f)

                val exclusion = DisplayExclusion(
                    id = nextExclusionId++,
                    centerX = normX,
                    centerY = normY,
                    radius = EXCLUSION_RADIUS_NORM
                )
                exclusions.add(exclusion)
                binding.overlayView.setExclusions(exclusions)

                // Auto-exclude annotations whose centroid is inside the zone
                applyExclusionZones()
                // Must follow applyExclusionZones, which replaces deselected entries in the list
                // with new copies.
                binding.overlayView.setAnnotations(annotations)
                updateInfoBar()
            }

            override fun onExclusionClicked(exclusion: DisplayExclusion) {
                val index = exclusions.indexOfFirst { it.id == exclusion.id }
                if (index >= 0) {
                    // Annotations that this zone deselected keep isSelected false; only the zone
                    // list and the counts change.
                    exclusions.removeAt(index)
                    binding.overlayView.setExclusions(exclusions)
                    updateInfoBar()
                }
            }
        }
    }

    private fun showImagePicker() {
        imagePickerLauncher.launch("image/*")
    }

    internal fun showPlaceholder(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden placeholder takes no layout space.
        binding.placeholderPicker.visibility = if (show) View.VISIBLE else View.GONE
    }

    // ---------- Image loading from Uri ----------

    private fun loadImageFromUri(uri: Uri) {
        // requireContext below would throw on a detached fragment, so such calls return early.
        if (!isAdded) return
        val ctx = requireContext()
        showLoading(true)
        showPlaceholder(false)
        // The session id is reset so the next save is not tied to the previous image's session, and
        // a picked picture is annotated as a local one: the data-set image keeps its own annotation.
        currentSessionId = 0L
        currentDatasetId = null
        currentDatasetImageId = null

        // The context is captured before launching, so the background block never calls
        // requireContext.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            try {
                // Decode bitmap for preview and model inference
                val inputStream = ctx.contentResolver.openInputStream(uri)
                // A null bitmap means the stream data could not be decoded, which is handled below
                // with a toast and the placeholder.
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream?.close()

                if (bitmap == null) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(ctx, "无法加载图片", Toast.LENGTH_LONG).show()
                        showLoading(false)
                        showPlaceholder(true)
                    }
                    return@launch
                }

                // These fields are written on the background thread before the main-thread block
                // below reads them.
                imageBitmap = bitmap
                imageWidth = bitmap.width
                imageHeight = bitmap.height
                currentImageUri = uri.toString()

                withContext(Dispatchers.Main) {
                    binding.overlayView.setImageBitmap(bitmap)
                    binding.tvImageInfo.text = "${imageWidth}×${imageHeight}"
                    binding.tvExclusionHint.visibility = View.VISIBLE
                    updateInfoBar()
                    showLoading(false)
                    // runSegmentation reads imageBitmap and touches views, so it is called here on
                    // the main thread after the bitmap is stored.
                    runSegmentation()
                }

                // 异步复制到私有目录（后台）
                val persistedPath = repository.copyImageToPrivateDir(uri)
                if (persistedPath != null) {
                    currentImageUri = persistedPath
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(ctx, "加载图片失败: ${e.message}", Toast.LENGTH_LONG).show()
                    showLoading(false)
                    showPlaceholder(true)
                }
            }
        }
    }

    // ---------- Image loading from URL ----------

    private fun loadImageFromUrl(url: String) {
        if (!isAdded) return
        val ctx = requireContext()
        showLoading(true)
        showPlaceholder(false)
        // Unlike loadImageFromUri, the data-set ids are kept, because this path exists to annotate
        // that data-set image.
        currentSessionId = 0L

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // The latch links Glide's main-thread callbacks to this background coroutine. Either
            // callback counts it down once.
            val latch = CountDownLatch(1)
            var bitmap: Bitmap? = null
            var loadError: Exception? = null

            try {
                // 使用 Glide 异步加载图片（在主线程发起请求）
                withContext(Dispatchers.Main) {
                    com.bumptech.glide.Glide.with(ctx)
                        .asBitmap()
                        .load(url)
                        .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                // Glide owns resource (its memory cache may hand it out again), so
                                // the fragment keeps its own copy, which onDestroyView may recycle.
                                bitmap = resource.copy(resource.config ?: Bitmap.Config.ARGB_8888, false)
                                latch.countDown()
                            }
                            override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                                loadError = Exception("Glide 加载失败")
                                latch.countDown()
                            }
                        })
                }

                // 在后台线程等待加载结果，最多 15 秒
                latch.await(15L, TimeUnit.SECONDS)
            } catch (e: Exception) {
                // Counting down a latch that is already released, or that nobody waits on, has no
                // effect.
                loadError = e
                latch.countDown()
            }

            // Copied into a local val because a captured var cannot be smart-cast to non-null.
            val loadedBitmap = bitmap
            if (loadedBitmap == null || loadError != null) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(ctx, "图片加载失败: ${loadError?.message ?: "未知错误"}", Toast.LENGTH_LONG).show()
                    showLoading(false)
                    showPlaceholder(true)
                }
                return@launch
            }

            imageBitmap = loadedBitmap
            imageWidth = loadedBitmap.width
            imageHeight = loadedBitmap.height
            currentImageUri = url

            // 加载已有标注
            val existingAnnots = loadExistingAnnotations()

            withContext(Dispatchers.Main) {
                binding.overlayView.setImageBitmap(loadedBitmap)
                binding.tvImageInfo.text = "${imageWidth}×${imageHeight}"

                if (existingAnnots.isNotEmpty()) {
                    // 已有标注，显示已有标注
                    annotations.addAll(existingAnnots)
                    binding.overlayView.setAnnotations(annotations)
                    updateInfoBar()
                    // Shows the button that discards the loaded annotations and runs the model
                    // instead.
                    binding.btnReannotate.visibility = View.VISIBLE
                    Toast.makeText(ctx, "已加载 ${existingAnnots.size} 个已有标注", Toast.LENGTH_LONG).show()
                } else {
                    // 无标注，运行分割模型
                    showLoading(false)
                    // runSegmentation shows the loading overlay again for the model run. The
                    // return skips the showLoading(false) below, which was already done.
                    runSegmentation()
                    return@withContext
                }

                showLoading(false)
            }
        }
    }

    /**
     * 从远程 API 加载已有标注（阻塞当前线程）
     */
    private fun loadExistingAnnotations(): List<DisplayAnnotation> {
        // Without both ids there is nothing to fetch. An exception also yields an empty list, so a
        // failed fetch falls through to running the model.
        val datasetId = currentDatasetId ?: return emptyList()
        val imageId = currentDatasetImageId ?: return emptyList()

        return try {
            // runBlocking turns the suspend fetch into a blocking call, so this function must not
            // be called from the main thread.
            val dtos = runBlocking { trainingRepository.fetchAnnotations(datasetId, imageId) }
            // Ids run from 1 in response order. Every loaded annotation starts selected, and a
            // null confidence becomes 0.
            dtos.mapIndexed { idx, dto ->
                DisplayAnnotation(
                    id = (idx + 1).toLong(),
                    label = dto.label,
                    confidence = (dto.confidence ?: 0.0).toFloat(),
                    contourPoints = buildBboxContour(
                        dto.bboxX, dto.bboxY, dto.bboxW, dto.bboxH
                    ),
                    isSelected = true,
                    colorIndex = idx
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 将 bbox 坐标转换为轮廓点列表（用于 canvas 绘制）
     */
    private fun buildBboxContour(
        x: Double, y: Double, w: Double, h: Double
    ): List<FloatArray> {
        // Builds four corners, clockwise from top-left, in the bbox's own coordinate space. For
        // example, x 0.1, y 0.2, w 0.3, h 0.4 gives (0.1,0.2), (0.4,0.2), (0.4,0.6) and (0.1,0.6).
        val left = x.toFloat()
        val top = y.toFloat()
        val right = (x + w).toFloat()
        val bottom = (y + h).toFloat()

        return listOf(
            floatArrayOf(left, top),
            floatArrayOf(right, top),
            floatArrayOf(right, bottom),
            floatArrayOf(left, bottom)
        )
    }

    // ---------- Segmentation ----------

    internal fun runSegmentation() {
        // Returns silently when detached or when no image is loaded yet.
        if (!isAdded) return
        val ctx = requireContext()
        val bitmap = imageBitmap ?: return

        showLoading(true)
        // Clearing happens before the launch, so earlier results disappear even if the model then
        // returns no regions.
        annotations.clear()
        exclusions.clear()
        nextExclusionId = 1L
        binding.overlayView.setAnnotations(emptyList())
        binding.overlayView.setExclusions(emptyList())
        updateInfoBar()

        // The job is kept so onDestroyView knows whether the bitmap may still be in use. The
        // bitmap is also captured locally for the model.
        segmentationJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // The model is chosen by the name stored at launch time, so a later change of model
            // does not affect this run.
            val segmentationModel = SegmentationModelFactory.getModel(ctx, getCurrentModelName())

            // The model (an ONNX session) is released after each run; a failed run gives no regions.
            val regions = try { segmentationModel.segment(bitmap) } catch (e: Exception) { emptyList() } finally { segmentationModel.release() }

            // Ids run from 1 in region order, each region starts selected, and its list position
            // doubles as its colour index.
            val displayAnnots = regions.mapIndexed { idx, region ->
                DisplayAnnotation(
                    id = (idx + 1).toLong(),
                    label = region.label,
                    confidence = region.confidence,
                    contourPoints = region.contourPoints,
                    isSelected = true,
                    colorIndex = idx
                )
            }

            withContext(Dispatchers.Main) {
                // Appended after the earlier clear. Exclusion zones are not applied here because
                // runSegmentation emptied them.
                annotations.addAll(displayAnnots)
                binding.overlayView.setAnnotations(annotations)
                updateInfoBar()
                showLoading(false)
            }
        }
    }

    /**
     * Only deselects annotations and never reselects them. The x difference is a fraction of image
     * width, and the y difference is scaled by height over width so it is in the same unit. On a
     * 1000×500 image, a zone at (0.5,0.5) with radius 0.05 catches a centre at (0.5,0.58): dy
     * becomes 0.08×0.5 = 0.04, which is no more than 0.05.
     */
    private fun applyExclusionZones() {
        if (exclusions.isEmpty()) return
        for (i in annotations.indices) {
            val a = annotations[i]
            val (cx, cy) = computeContourCenter(a.contourPoints)
            val isExcluded = exclusions.any { ex ->
                val dist = kotlin.math.sqrt(
                    (cx - ex.centerX).pow(2) +
                    ((cy - ex.centerY) * (imageHeight.toFloat() / imageWidth)).pow(2)
                )
                dist <= ex.radius
            }
            if (isExcluded) {
                annotations[i] = a.copy(isSelected = false)
            }
        }
    }

    private fun computeContourCenter(contour: List<FloatArray>): Pair<Float, Float> {
        // A closed contour repeats its first point at the end (YoloSegmentation does); the repeat
        // is left out so it does not pull the mean toward that corner.
        val points = if (contour.size > 1 && contour.first().contentEquals(contour.last())) contour.dropLast(1) else contour
        // For a square closed as (0,0),(1,0),(1,1),(0,1),(0,0), dropping the repeat gives a centre
        // of (0.5,0.5). Keeping it would give (0.4,0.4). An empty contour returns (0,0).
        if (points.isEmpty()) return 0f to 0f
        var sumX = 0f
        var sumY = 0f
        for (p in points) {
            sumX += p[0]
            sumY += p[1]
        }
        return sumX / points.size to sumY / points.size
    }

    // ---------- Model selector ----------

    private fun showModelSelector() {
        if (!isAdded) return
        val ctx = requireContext()
        // Each pair's first value is the name stored in preferences, and its second is the label
        // shown in the dialog.
        val availableModels = SegmentationModelFactory.getAvailableModels(ctx)

        if (availableModels.isEmpty()) {
            Toast.makeText(ctx, "暂无可用模型", Toast.LENGTH_SHORT).show()
            return
        }

        val names = availableModels.map { it.second }.toTypedArray()
        // A stored name that is not in the list gives -1, which becomes 0. The first entry is then
        // pre-checked, but nothing is saved until a choice is tapped.
        val selectedIndex = availableModels.indexOfFirst {
            it.first == getCurrentModelName()
        }.coerceAtLeast(0)

        MaterialAlertDialogBuilder(ctx)
            .setTitle("选择分割模型")
            .setSingleChoiceItems(names, selectedIndex) { dialog, which ->
                setCurrentModelName(availableModels[which].first)
                updateModelButtonText()
                dialog.dismiss()
                runSegmentation()
            }
            .show()
    }

    private fun updateModelButtonText() {
        // Only the names "sam" and "yolo" have a label; any other stored name shows the
        // unknown-model text.
        val text = when (getCurrentModelName()) {
            "sam" -> "SAM 分割"
            "yolo" -> "YOLO 检测"
            else -> "未知模型"
        }
        binding.btnModel.text = text
    }

    // ---------- Save annotations ----------

    private fun saveAnnotations() {
        if (!isAdded) return
        val ctx = requireContext()
        // Only an image is required; saving with zero annotations still writes a session.
        if (imageBitmap == null) {
            Toast.makeText(ctx, "无图片可保存", Toast.LENGTH_SHORT).show()
            return
        }

        showLoading(true, "保存中...")

        // Runs on the IO dispatcher and reads the annotation and exclusion lists from this
        // background thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 1. 保存 session
                val sessionEntity = AnnotationSession(
                    id = currentSessionId,
                    imagePath = currentImageUri ?: "unknown",
                    imageWidth = imageWidth,
                    imageHeight = imageHeight,
                    segModel = getCurrentModelName()
                )

                // Every annotation is stored, selected or not, with its isSelected flag and its
                // list position as sortOrder. sessionId is passed as 0 alongside the session
                // entity, and saveFullSession receives the objects and zones together with it.
                val objectEntities = annotations.mapIndexed { idx, a ->
                    AnnotationObject(
                        sessionId = 0,
                        label = a.label,
                        confidence = a.confidence,
                        contourPoints = contourPointsToJson(a.contourPoints),
                        isSelected = a.isSelected,
                        colorIndex = a.colorIndex,
                        sortOrder = idx
                    )
                }

                val exclusionEntities = exclusions.map { ex ->
                    ExclusionZone(
                        sessionId = 0,
                        centerX = ex.centerX,
                        centerY = ex.centerY,
                        radius = ex.radius
                    )
                }

                // 保存到本地 Room
                currentSessionId = repository.saveFullSession(
                    sessionEntity, objectEntities, exclusionEntities
                )

                // 2. 如果有 dataset 定向信息，同时保存到远程 API
                val datasetId = currentDatasetId
                val datasetImageId = currentDatasetImageId
                var remoteSaveOk = true
                if (datasetId != null && datasetImageId != null) {
                    // Only selected annotations go to the remote set, each reduced to the bounding
                    // box of its contour.
                    val annotationsToSave = annotations
                        .filter { it.isSelected }
                        .map { a ->
                            val bbox = computeBBox(a.contourPoints)
                            // categoryId is always 0 and the boxes count as automatic (not manually edited).
                            AnnotationCreate(
                                label = a.label,
                                categoryId = 0,
                                bboxX = bbox.first,
                                bboxY = bbox.second,
                                bboxW = bbox.third,
                                bboxH = bbox.fourth,
                                confidence = a.confidence.toDouble(),
                                isAuto = true
                            )
                        }
                    // The local save has already finished here, so a remote failure still leaves
                    // the local copy and is reported as partial.
                    remoteSaveOk = trainingRepository.saveAnnotations(
                        datasetId, datasetImageId, annotationsToSave
                    )
                }

                withContext(Dispatchers.Main) {
                    showLoading(false)
                    // The message depends only on datasetId. A local-save exception goes to the
                    // catch below and skips the remote save entirely.
                    if (datasetId != null) {
                        val msg = if (remoteSaveOk) "标注已保存到本地和远程，共 ${annotations.count { it.isSelected }} 个对象"
                        else "标注已保存到本地，远程保存失败"
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(ctx, "标注已保存，共 ${annotations.count { it.isSelected }} 个对象", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    Toast.makeText(ctx, "保存失败: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** 从轮廓点计算归一化边界框 (x, y, w, h) */
    private fun computeBBox(points: List<FloatArray>): Quadruple<Double, Double, Double, Double> {
        // An empty contour gives an all-zero box. Otherwise, each value is clamped to 0..1. For
        // example, points (0.2,0.3) and (0.6,0.9) give x 0.2, y 0.3, w about 0.4 and h about 0.6.
        if (points.isEmpty()) return Quadruple(0.0, 0.0, 0.0, 0.0)
        var minX = Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        var maxX = Float.MIN_VALUE
        var maxY = Float.MIN_VALUE
        for (p in points) {
            minX = minOf(minX, p[0])
            minY = minOf(minY, p[1])
            maxX = maxOf(maxX, p[0])
            maxY = maxOf(maxY, p[1])
        }
        // 轮廓点已经是归一化坐标 (0~1)
        return Quadruple(
            minX.toDouble().coerceIn(0.0, 1.0),
            minY.toDouble().coerceIn(0.0, 1.0),
            (maxX - minX).toDouble().coerceIn(0.0, 1.0),
            (maxY - minY).toDouble().coerceIn(0.0, 1.0)
        )
    }

    /**
     * Produces [[x0,y0],[x1,y1],…] from the first two values of each point. Floats are widened to
     * double, so printed values can carry float rounding digits.
     */
    private fun contourPointsToJson(points: List<FloatArray>): String {
        val arr = org.json.JSONArray()
        for (p in points) {
            val pair = org.json.JSONArray()
            pair.put(p[0].toDouble())
            pair.put(p[1].toDouble())
            arr.put(pair)
        }
        return arr.toString()
    }

    // ---------- UI helpers ----------

    private data class Quadruple<A, B, C, D>(
        val first: A, val second: B, val third: C, val fourth: D
    )

    /**
     * Must be called after each change to either list, because the counts are not bound to the
     * lists.
     */
    internal fun updateInfoBar() {
        val selectedCount = annotations.count { it.isSelected }
        binding.tvSelectedCount.text = "已选中 ${selectedCount} 个对象"
        binding.tvExclusionCount.text = "排除区 ${exclusions.size} 个"
    }

    /**
     * The text is set even when hiding, so a later call without text shows the default
     * segmentation message again.
     */
    internal fun showLoading(show: Boolean, text: String = "智能标注中...") {
        binding.loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
        binding.tvLoading.text = text
    }
}
