/*
 * Shows the stored detection records in a list and lets the user open, delete, clear or send one
 * to a remote training dataset. Each change to local records calls refresh, which reloads up to
 * 200 records from ModelStore and rebinds the adapter. Refresh also runs on resume and whenever
 * the back stack changes. Sending a record to training runs in steps. It checks the snapshot file,
 * fetches the datasets, asks the user to pick one or create one, uploads the image, and then tries
 * to attach one annotation built from the record's box. Network work runs on the IO dispatcher in
 * the view lifecycle scope and returns to Main for toasts and dialogs, checking isAdded first.
 */
package com.torrazo.app.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.DetectionRecord
import com.torrazo.app.data.ModelStore
import com.torrazo.app.data.training.TrainingDatabase
import com.torrazo.app.data.training.TrainingRepository
import com.torrazo.app.data.training.entity.TrainingDatasetEntity
import com.torrazo.app.databinding.FragmentDetectionHistoryBinding
import com.torrazo.app.inference.ImagePreprocessor
import com.torrazo.app.ota.DiagLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DetectionHistoryFragment : Fragment() {

    companion object {
        fun newInstance() = DetectionHistoryFragment()
    }

    private var _binding: FragmentDetectionHistoryBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; code that can run in those
     * windows, such as refresh, checks _binding directly instead.
     */
    private val binding get() = _binding!!
    /**
     * Nullable so the clear button can treat a missing adapter as an empty list.
     */
    private var adapter: Adapter? = null
    private lateinit var trainingRepo: TrainingRepository
    // 详情页叠加在本页之上，本页不会再经过 onResume；出栈返回时刷新，详情页里的删除才会反映到列表
    private val backStackListener = androidx.fragment.app.FragmentManager.OnBackStackChangedListener { refresh() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDetectionHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val db = TrainingDatabase.getInstance(requireContext())
        trainingRepo = TrainingRepository(db.trainingDao(), ApiClient)

        binding.backBtn.setOnClickListener { popSelf() }
        binding.clearBtn.setOnClickListener {
            // With nothing to clear, no confirmation dialog is shown.
            if ((adapter?.itemCount ?: 0) == 0) return@setOnClickListener
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.history_clear_title)
                .setMessage(R.string.history_clear_msg)
                .setPositiveButton(R.string.history_clear) { _, _ ->
                    ModelStore.clearDetections()
                    // The list is reloaded from ModelStore rather than cleared in memory, so the
                    // UI matches whatever the store kept.
                    refresh()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        binding.detectionList.layoutManager = LinearLayoutManager(requireContext())
        adapter = Adapter(
            onView = { openDetail(it) },
            onDelete = { deleteRecord(it) },
            onAddToTraining = { addToTraining(it) }
        )
        binding.detectionList.adapter = adapter
        // The first load runs before the back stack listener is added; onResume will load again
        // right after.
        refresh()
        // Registered per view and removed in onDestroyView, so a recreated view does not stack
        // duplicate listeners on the parent manager.
        parentFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun popSelf() {
        try {
            parentFragmentManager.popBackStack()
        } catch (e: Exception) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun openDetail(record: DetectionRecord) {
        try {
            // The detail fragment is added, not replaced, with the same animations for push and
            // pop. A failed commit is only logged, and the user stays on the list.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.fragment_enter, R.anim.fragment_exit,
                    R.anim.fragment_enter, R.anim.fragment_exit
                )
                .add(R.id.fragment_container, DetectionDetailFragment.newInstance(record.id))
                .addToBackStack(null)
                .commit()
        } catch (e: Exception) {
            DiagLogger.logError("OpenDetail", e)
        }
    }

    private fun deleteRecord(record: DetectionRecord) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.history_delete_title)
            .setMessage(R.string.history_delete_msg)
            .setPositiveButton(R.string.detail_delete) { _, _ ->
                ModelStore.deleteDetection(record.id)
                // The snapshot file is removed after the store entry; a missing or undeletable
                // file is ignored, and the result of delete is discarded.
                record.snapshotPath?.let {
                    runCatching { File(it).delete() }
                }
                refresh()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun addToTraining(record: DetectionRecord) {
        // Guards in this order: fragment attached, record has a snapshot path, file still exists
        // on disk; each failure ends with a toast and no network call.
        if (!isAdded) return
        val snapPath = record.snapshotPath ?: run {
            Toast.makeText(requireContext(), "该记录无截图，无法加入训练集", Toast.LENGTH_SHORT).show()
            return
        }
        val snapshotFile = File(snapPath)
        if (!snapshotFile.exists()) {
            Toast.makeText(requireContext(), "截图文件已丢失，无法加入训练集", Toast.LENGTH_SHORT).show()
            return
        }

        // Tied to the view lifecycle, so the job is cancelled when the view is destroyed. The
        // isAdded checks after each switch to Main cover the case where it finishes after the
        // fragment has detached.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val datasets = trainingRepo.fetchDatasets()
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    if (datasets.isEmpty()) {
                        // An empty dataset list skips the picker and goes straight to creating
                        // one.
                        showCreateDatasetDialog(record, snapshotFile)
                    } else {
                        showDatasetPickerDialog(record, snapshotFile, datasets)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    Toast.makeText(requireContext(), "获取数据集列表失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showDatasetPickerDialog(record: DetectionRecord, snapshotFile: File, datasets: List<TrainingDatasetEntity>) {
        // Names keep the order of datasets, so the tapped index which maps directly back to the
        // matching dataset id.
        val names = datasets.map { it.name }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("选择训练数据集")
            .setItems(names) { _, which ->
                uploadToTraining(record, snapshotFile, datasets[which].id)
            }
            .setPositiveButton("新建数据集") { _, _ ->
                showCreateDatasetDialog(record, snapshotFile)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showCreateDatasetDialog(record: DetectionRecord, snapshotFile: File) {
        val layout = com.google.android.material.textfield.TextInputLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            hint = "数据集名称"
            setPadding(48, 24, 48, 8)
        }
        val input = com.google.android.material.textfield.TextInputEditText(requireContext())
        // The hint only appears if the user clears the prefilled text set on the next line.
        input.hint = "例如：宠物训练集_" + SimpleDateFormat("MMdd", Locale.CHINA).format(Date())
        input.setText("检测历史训练集")
        layout.addView(input)

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("新建训练数据集")
            .setView(layout)
            .setPositiveButton("创建并加入") { _, _ ->
                val name = input.text?.toString()?.trim()?.takeIf { it.isNotBlank() } ?: "检测历史训练集"
                createDatasetThenUpload(record, snapshotFile, name)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun createDatasetThenUpload(record: DetectionRecord, snapshotFile: File, name: String) {
        Toast.makeText(requireContext(), "正在创建数据集...", Toast.LENGTH_SHORT).show()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A null result is turned into an exception so it reaches the same failure toast
                // as a network error.
                val dataset = trainingRepo.createDataset(name, "从检测历史创建", "pet")
                    ?: throw Exception("创建失败")
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    // Chains into the upload on Main, which shows its own toast and launches a new
                    // IO coroutine.
                    uploadToTraining(record, snapshotFile, dataset.id)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    Toast.makeText(requireContext(), "创建数据集失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun uploadToTraining(record: DetectionRecord, snapshotFile: File, datasetId: String) {
        Toast.makeText(requireContext(), "正在上传图片到训练集...", Toast.LENGTH_SHORT).show()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The returned path is later matched against each dataset image's imageUrl to find
                // the image id for the annotation.
                val remotePath = ApiClient.uploadTrainingImage(
                    datasetId, snapshotFile, "monitor", record.id.toString()
                )
                // Any failure inside this block, whether box parsing, the image fetch or saving,
                // is swallowed, and the user still sees the success toast.
                try {
                    val boxStr = record.box
                    if (boxStr != null) {
                        val boxJson = boxToJson(boxStr)
                        val images = trainingRepo.fetchDatasetImages(datasetId)
                        // If no image URL equals the upload path exactly, no annotation is saved.
                        val matchedImage = images.find { it.imageUrl == remotePath }
                        if (matchedImage != null) {
                            // One auto annotation per upload with category 0. Missing keys default
                            // to a half-size box at the top-left corner.
                            val ann = com.torrazo.app.data.training.AnnotationCreate(
                                label = record.petName,
                                categoryId = 0,
                                bboxX = boxJson.optDouble("x", 0.0),
                                bboxY = boxJson.optDouble("y", 0.0),
                                bboxW = boxJson.optDouble("w", 0.5),
                                bboxH = boxJson.optDouble("h", 0.5),
                                confidence = record.confidence,
                                isAuto = true
                            )
                            trainingRepo.saveAnnotations(datasetId, matchedImage.id, listOf(ann))
                        }
                    }
                } catch (e: Exception) {
                    // Annotation is best-effort; the image upload itself already succeeded
                }

                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    Toast.makeText(
                        requireContext(),
                        "已加入训练数据集",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    Toast.makeText(
                        requireContext(),
                        "上传失败: ${e.message}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * 记录的检测框 → {"x","y","w","h"}（截图的 0–1 比例，左上角与宽高），取第一个框。
     * - "名:90%@(x,y,w,h)"：图片百分比。
     * - 轮廓 [[x,y],...]（监控截图，224 坐标系）：截图按轮廓包围盒四周外扩 20% 宽度裁出（限于 224 画面内），
     *   框即包围盒在该裁剪区中的位置。
     * 两种都不是时抛出，标注步骤随之跳过。
     */
    private fun boxToJson(box: String): JSONObject {
        // Only integer percentages match, so "Cat:90%@(10,20,30,40)" gives x=0.1, y=0.2, w=0.3,
        // h=0.4. A decimal value like 10.5 fails the match and falls through to the JSON path,
        // which then throws.
        val m = Regex("""@\((\d+),(\d+),(\d+),(\d+)\)""").find(box)
        if (m != null) {
            val (x, y, w, h) = m.destructured
            return JSONObject()
                .put("x", x.toDouble() / 100.0).put("y", y.toDouble() / 100.0)
                .put("w", w.toDouble() / 100.0).put("h", h.toDouble() / 100.0)
        }
        // Throws on non-JSON input. An empty array also throws at max(), and the caller treats
        // both as no annotation.
        val arr = org.json.JSONArray(box)
        val xs = (0 until arr.length()).map { arr.getJSONArray(it).getDouble(0) }
        val ys = (0 until arr.length()).map { arr.getJSONArray(it).getDouble(1) }
        // Padding is 20% of the contour width, used on all four sides, including vertically.
        val pad = (xs.max() - xs.min()) * 0.2
        val left = (xs.min() - pad).coerceIn(0.0, ImagePreprocessor.INPUT_SIZE.toDouble())
        val top = (ys.min() - pad).coerceIn(0.0, ImagePreprocessor.INPUT_SIZE.toDouble())
        // The lower bound left + 1 keeps the crop width at least 1, so the divisions below never
        // divide by zero. Example with a 224 frame, xs 50–150, ys 60–100: pad 20, left 30, top 40,
        // cw 140, ch 80.
        val cw = (xs.max() + pad).coerceIn(left + 1, ImagePreprocessor.INPUT_SIZE.toDouble()) - left
        val ch = (ys.max() + pad).coerceIn(top + 1, ImagePreprocessor.INPUT_SIZE.toDouble()) - top
        // Continuing the example: x = 20/140 ≈ 0.143 and y = 20/80 = 0.25.
        val x = ((xs.min() - left) / cw).coerceIn(0.0, 1.0)
        val y = ((ys.min() - top) / ch).coerceIn(0.0, 1.0)
        // Width and height are clamped so x+w and y+h stay within 1. The example gives w ≈
        // 0.857−0.143 = 0.714 and h = 0.75−0.25 = 0.5.
        return JSONObject().put("x", x).put("y", y)
            .put("w", ((xs.max() - left) / cw).coerceIn(x, 1.0) - x)
            .put("h", ((ys.max() - top) / ch).coerceIn(y, 1.0) - y)
    }

    private fun refresh() {
        // Dialog callbacks and the back stack listener can fire with no view; those calls are
        // skipped.
        if (_binding == null) return
        val items = ModelStore.getDetections(200)
        adapter?.submit(items)
        binding.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // The count shown is the loaded list size, so it never exceeds the 200 limit passed above.
        binding.historyCount.text = getString(R.string.history_count, items.size)
    }

    override fun onDestroyView() {
        // The listener is removed before the view is torn down, and _binding is cleared last.
        parentFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
        _binding = null
    }

    private class Adapter(
        private val onView: (DetectionRecord) -> Unit,
        private val onDelete: (DetectionRecord) -> Unit,
        private val onAddToTraining: (DetectionRecord) -> Unit
    ) : RecyclerView.Adapter<Adapter.VH>() {

        /**
         * Replaced wholesale on each submit; the adapter does not copy or diff the list.
         */
        private var items: List<DetectionRecord> = emptyList()

        fun submit(list: List<DetectionRecord>) {
            items = list
            // Rebinds every row; there are no item ids or diffing.
            notifyDataSetChanged()
        }

        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val thumb: ImageView = view.findViewById(R.id.thumb)
            val petName: TextView = view.findViewById(R.id.pet_name)
            val meta: TextView = view.findViewById(R.id.meta)
            val trainBtn: View = view.findViewById(R.id.train_btn)
            val deleteBtn: View = view.findViewById(R.id.delete_btn)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_detection, parent, false)
            return VH(v)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            val ctx = holder.itemView.context
            holder.petName.text = item.petName
            // Formats the timestamp as epoch milliseconds in month-day time form, with a new
            // formatter per bind.
            val time = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(Date(item.timestamp))
            // Confidence is treated as a 0–1 fraction: 0.873 shows as 87%.
            holder.meta.text = "$time · 置信度 ${(item.confidence * 100).roundToInt()}%"

            // Glide loads the file path as stored; a deleted file is left to Glide's own failure
            // handling.
            if (item.snapshotPath != null) {
                Glide.with(ctx)
                    .load(File(item.snapshotPath))
                    .centerCrop()
                    .into(holder.thumb)
            } else {
                // Explicitly reset so a recycled holder does not keep the previous row's
                // thumbnail.
                holder.thumb.setImageResource(R.drawable.bg_pet_placeholder)
            }

            // Listeners are set on every bind so they capture this position's record, not the one
            // the recycled holder showed before.
            holder.itemView.setOnClickListener { onView(item) }
            holder.thumb.setOnClickListener { onView(item) }
            holder.trainBtn.setOnClickListener { onAddToTraining(item) }
            holder.deleteBtn.setOnClickListener { onDelete(item) }
        }
    }
}
