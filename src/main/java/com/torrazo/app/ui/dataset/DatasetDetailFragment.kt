/*
 * Shows one training dataset's images in a three-column grid that can be filtered to all,
 * annotated or pending images, opens the annotation screen for a tapped image, and lets the user
 * add a local image. loadData first shows the locally cached images, then replaces them with the
 * server's list and refreshes the header counts from the server's dataset list. uploadImage copies
 * the picked content to a cache file on the IO dispatcher, uploads it, deletes the file and then
 * reloads. updateList refills the shared images list that the grid adapter was built on, and
 * applyFilter derives the visible subset from that list and currentFilter.
 */
package com.torrazo.app.ui.dataset

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.training.TrainingDatabase
import com.torrazo.app.data.training.TrainingRepository
import com.torrazo.app.data.training.entity.DatasetImageEntity
import com.torrazo.app.databinding.FragmentDatasetDetailBinding
import com.torrazo.app.ui.annotation.AnnotationFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DatasetDetailFragment : Fragment() {
    private var _binding: FragmentDatasetDetailBinding? = null
    /**
     * Throws if it is read outside the span from onCreateView to onDestroyView, so async code
     * checks _binding first.
     */
    private val binding get() = _binding!!

    /**
     * Stays empty if the argument is missing, and every repository call then uses "" as the id.
     */
    private var datasetId: String = ""
    private lateinit var repository: TrainingRepository
    /**
     * The same list instance is passed to ImageGridAdapter; updateList changes it in place rather
     * than replacing it.
     */
    private val images = mutableListOf<DatasetImageEntity>()
    private lateinit var adapter: ImageGridAdapter
    /**
     * Expected values are "all", "annotated" or "pending"; any other value shows every image.
     */
    private var currentFilter = "all"

    /** 添加图片：选择本地图片后上传到本数据集（取消选择时为 null，忽略） */
    private val imagePicker = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> uri?.let { uploadImage(it) } }

    companion object {
        private const val ARG_DATASET_ID = "dataset_id"
        fun newInstance(datasetId: String): DatasetDetailFragment {
            return DatasetDetailFragment().apply {
                // The id is kept in arguments rather than in a constructor parameter, so it
                // survives when the framework recreates the fragment.
                arguments = Bundle().apply { putString(ARG_DATASET_ID, datasetId) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        datasetId = arguments?.getString(ARG_DATASET_ID) ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDatasetDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dao = TrainingDatabase.getInstance(requireContext()).trainingDao()
        repository = TrainingRepository(dao, ApiClient)

        // Order matters: loadData leads to applyFilter, which needs both adapter and repository to
        // be initialised already.
        setupRecyclerView()
        setupListeners()
        loadData()
    }

    private fun setupRecyclerView() {
        adapter = ImageGridAdapter(images) { item ->
            if (!isAdded) return@ImageGridAdapter
            parentFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    AnnotationFragment.newInstanceForDataset(item.imageUrl, datasetId, item.id)
                )
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
        binding.imageGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.imageGrid.adapter = adapter
    }

    private fun setupListeners() {
        binding.backBtn.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.uploadImgBtn.setOnClickListener { imagePicker.launch("image/*") }

        binding.filterAll.setOnClickListener {
            currentFilter = "all"
            applyFilter()
        }
        binding.filterAnnotated.setOnClickListener {
            currentFilter = "annotated"
            applyFilter()
        }
        binding.filterPending.setOnClickListener {
            currentFilter = "pending"
            applyFilter()
        }
    }

    private fun loadData() {
        // Runs in the view's lifecycle scope, so the work is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loading.visibility = View.VISIBLE
            val localImages = repository.getLocalImages(datasetId)
            // Cached images appear at once, before the network round trip finishes.
            updateList(localImages)

            val remoteImages = repository.fetchDatasetImages(datasetId)
            // The spinner is hidden once the images arrive, but the grid is updated only after the
            // dataset header fetch below completes.
            binding.loading.visibility = View.GONE

            // 更新标题统计（从服务端刷新，离线时用缓存，这样添加图片后计数也是新的）
            val datasets = repository.fetchDatasets()
            // If no dataset matches the id, the header counts and status keep their previous
            // text.
            val dataset = datasets.firstOrNull { it.id == datasetId }
            if (dataset != null) {
                binding.imageCount.text = dataset.imageCount.toString()
                binding.annotatedCount.text = dataset.annotatedCount.toString()
                binding.statusText.text = when (dataset.status) {
                    "building" -> "构建中"
                    "ready" -> "可用"
                    "in_use" -> "训练中"
                    else -> dataset.status
                }
            }

            updateList(remoteImages)
        }
    }

    /**
     * 复制所选图片到缓存后上传到数据集，成功后刷新图片列表。
     */
    private fun uploadImage(uri: Uri) {
        // Application context is captured before launching, so the IO work and the toast do not
        // need the fragment to remain attached.
        val ctx = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loading.visibility = View.VISIBLE
            val ok = withContext(Dispatchers.IO) {
                // A nanoTime suffix keeps file names apart when several uploads run at the same
                // time.
                val file = File(ctx.cacheDir, "dataset_upload_${System.nanoTime()}.jpg")
                try {
                    // If no stream can be opened, the upload counts as failed; the finally block
                    // still runs.
                    val input = ctx.contentResolver.openInputStream(uri) ?: return@withContext false
                    input.use { src -> file.outputStream().use { src.copyTo(it) } }
                    ApiClient.uploadTrainingImage(datasetId, file, "upload")
                    true
                } catch (e: Exception) {
                    false
                } finally {
                    // Deletes the temporary file on success, on exception and on the early return
                    // alike.
                    file.delete()
                }
            }
            // Skips all UI updates if the view was destroyed while the upload was running.
            if (_binding == null) return@launch
            binding.loading.visibility = View.GONE
            Toast.makeText(ctx, if (ok) "图片已添加" else "添加图片失败，请检查网络", Toast.LENGTH_SHORT).show()
            // A full reload refreshes both the grid and the header counts so they include the new
            // image.
            if (ok) loadData()
        }
    }

    private fun updateList(list: List<DatasetImageEntity>) {
        images.clear()
        images.addAll(list)
        applyFilter()
    }

    private fun applyFilter() {
        // The total covers every image, whatever the filter; with 10 images of which 4 are
        // annotated, the "annotated" filter titles the screen "数据集 · 4/10".
        val total = images.size
        val filtered = when (currentFilter) {
            "annotated" -> images.filter { it.hasAnnotation }
            "pending" -> images.filter { !it.hasAnnotation }
            else -> images
        }

        adapter.submit(filtered)
        // The empty view and the grid are toggled together, so exactly one of them is visible.
        binding.emptyView.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        binding.imageGrid.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE

        binding.title.text = "数据集 · ${filtered.size}/$total"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed view hierarchy, and pending coroutines can
        // detect it through _binding.
        _binding = null
    }
}
