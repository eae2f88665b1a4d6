package com.torrazo.app.ui.history

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.R
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentDetectionDetailBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * 检测详情页：
 *   - 检测框坐标叠加（BoxOverlayView，按 ImageView 渲染后真实 rect 映射）
 *   - 顶部「← 返回」按钮，底部「删除」按钮
 */
class DetectionDetailFragment : Fragment() {

    /**
     * Backing field for the view binding; it is non-null only between onCreateView and
     * onDestroyView, and async callbacks below check it before touching views.
     */
    private var _binding: FragmentDetectionDetailBinding? = null
    /**
     * Throws if read while _binding is null, so only use it while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentDetectionDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument falls back to 0L, which then goes through the same lookup as any
        // other id.
        val recordId = arguments?.getLong(ARG_RECORD_ID) ?: 0L

        // 顶部返回
        binding.backBtn.setOnClickListener { popSelf() }

        // Passing Int.MAX_VALUE as the limit lets the search by id cover as many records as
        // getDetections returns.
        val records = ModelStore.getDetections(Int.MAX_VALUE)
        val item = records.find { it.id == recordId }
        if (item == null) {
            Toast.makeText(requireContext(), R.string.detail_record_missing, Toast.LENGTH_SHORT).show()
            // Returning right after popping keeps the rest of setup from running with no record.
            popSelf()
            return
        }

        // 底部删除按钮：弹确认对话框
        binding.deleteBtn.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.history_delete_title)
                .setMessage(R.string.detail_delete_confirm_msg)
                .setPositiveButton(R.string.detail_delete) { _, _ ->
                    ModelStore.deleteDetection(item.id)
                    // Files are removed after the record, and runCatching swallows any IO error so
                    // the page still closes.
                    item.snapshotPath?.let { runCatching { File(it).delete() } }
                    item.cropPath?.let { runCatching { File(it).delete() } }
                    popSelf()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }

        // 一键加入训练集：上传当前记录的主体裁图到服务器，作为本宠物的新训练样本
        binding.addTrainBtn.setOnClickListener {
            // 选最优先的来源文件：cropPath（主体裁图） > snapshotPath（整帧）
            val f = (item.cropPath?.let { File(it).takeIf { f -> f.exists() } })
                ?: (item.snapshotPath?.let { File(it).takeIf { f -> f.exists() } })
            // The crop is preferred over the full snapshot, and a path only counts if the file
            // exists on disk.
            if (f == null) {
                Toast.makeText(requireContext(), "无可用截图可上传", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val tok = ModelStore.token
            if (tok == null) {
                Toast.makeText(requireContext(), "请先在「我的」页面登录", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button is disabled before the upload starts, so repeated taps cannot send the
            // same file twice at once.
            binding.addTrainBtn.isEnabled = false
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // The network call runs on the IO dispatcher, and the toasts after it run back
                    // on the main thread.
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                        com.torrazo.app.api.ApiClient.uploadPetPhotos(
                            tok, item.petId, listOf(f)
                        )
                    }
                    // Skips UI updates if the view was destroyed while the upload ran; on success
                    // the button stays disabled.
                    if (_binding != null) {
                        Toast.makeText(requireContext(), "已加入训练数据，下次升级自动纳入", Toast.LENGTH_LONG).show()
                        // 保持按钮禁用，避免同一张被重复上传
                        binding.addTrainBtn.text = "已加入 ✓"
                    }
                } catch (e: Exception) {
                    // Only failures re-enable the button, so the user can retry after an error.
                    if (_binding != null) {
                        binding.addTrainBtn.isEnabled = true
                        Toast.makeText(requireContext(), "上传失败：${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        // 加载原图 + 叠加 box
        if (item.snapshotPath != null) {
            val overlay = binding.boxOverlay
            Glide.with(this)
                .asBitmap()
                .load(File(item.snapshotPath))
                .fitCenter()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The image can arrive after the view is gone, so the callback returns
                        // early in that case.
                        if (_binding == null) return
                        binding.detailImage.setImageBitmap(resource)
                        // 等 layout 完成后再叠加
                        val boxes = parseBoxes(item.box)
                        if (boxes.isNotEmpty()) {
                            // post defers the mapping until the overlay has been laid out, since
                            // its width and height may still be zero here.
                            overlay.post {
                                if (_binding == null) return@post
                                // 计算真实渲染矩形（fitCenter）
                                val w = overlay.width.toFloat()
                                val h = overlay.height.toFloat()
                                if (w <= 0f || h <= 0f) return@post
                                val bw = resource.width.toFloat()
                                val bh = resource.height.toFloat()
                                // This mirrors fitCenter: overlay 1080x1920 and bitmap 4000x3000
                                // give scale min(0.27, 0.64) = 0.27, a drawn size of 1080x810,
                                // left 0 and top (1920-810)/2 = 555.
                                val scale = minOf(w / bw, h / bh)
                                val rw = bw * scale
                                val rh = bh * scale
                                val left = (w - rw) / 2f
                                val top = (h - rh) / 2f
                                // The overlay gets the on-screen image rect so it can map box
                                // coordinates onto the drawn picture.
                                overlay.setImageRect(RectF(left, top, left + rw, top + rh))
                                overlay.setBoxes(boxes)
                                overlay.visibility = View.VISIBLE
                                overlay.invalidate()
                            }
                        }
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        } else {
            // With no snapshot path, a placeholder is shown and no boxes are drawn.
            binding.detailImage.setImageResource(R.drawable.bg_pet_placeholder)
            Toast.makeText(requireContext(), R.string.detail_no_snapshot, Toast.LENGTH_SHORT).show()
        }

        // 文字信息
        binding.detailPetName.text = item.petName
        // For example, a confidence of 0.876 is shown as 88%.
        binding.detailConfidence.text =
            getString(R.string.detail_confidence) + " " + (item.confidence * 100).roundToInt() + "%"
        // The format uses a fixed locale, and the timestamp is read as epoch milliseconds.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        binding.detailTime.text = getString(R.string.detail_time) + "  " + sdf.format(Date(item.timestamp))
        binding.detailBoxes.text = formatBoxes(item.box)
    }

    /** 解析 "名:90%@(10,20,50,40)" 风格 → DrawBox 列表 */
    private fun parseBoxes(box: String?): List<BoxOverlayView.DrawBox> {
        // Null, blank or text without "@(" gives an empty list, so no overlay is shown.
        if (box.isNullOrBlank()) return emptyList()
        val trimmed = box.trim()
        if (!trimmed.contains("@(")) return emptyList()

        val out = mutableListOf<BoxOverlayView.DrawBox>()
        // Matches entries like "cat:90%@(10,20,50,40)". The name cannot contain ':' or ';', '%' is
        // optional, and only whole numbers match.
        val re = Regex("""([^:;]+):(\d+)%?@\((\d+),(\d+),(\d+),(\d+)\)""")
        re.findAll(trimmed).forEach { m ->
            try {
                // A digit run too large for Int makes toInt throw, and that entry is skipped.
                out.add(
                    BoxOverlayView.DrawBox(
                        m.groupValues[1].trim(),
                        m.groupValues[2].toInt(),
                        m.groupValues[3].toFloat(),
                        m.groupValues[4].toFloat(),
                        m.groupValues[5].toFloat(),
                        m.groupValues[6].toFloat()
                    )
                )
            } catch (e: Exception) { /* skip bad */ }
        }
        return out
    }

    /**
     * Builds the readable box text: "—" for empty input, a contour count for a JSON array, and
     * otherwise one block per ';' entry.
     */
    private fun formatBoxes(box: String?): String {
        if (box.isNullOrBlank()) return "—"
        val trimmed = box.trim()

        // 不含 "name:scale%@(x,y,w,h)" 标记且无分号分隔时
        if (!trimmed.contains("@(") && !trimmed.contains(";")) {
            // 按 JSON 数组解析，失败则原样显示
            return try {
                // Plain text that is not a JSON array makes this throw, and the raw text is shown
                // instead.
                val arr = org.json.JSONArray(trimmed)
                getString(R.string.detail_box_contour, arr.length())
            } catch (e: Exception) {
                trimmed
            }
        }

        // Each entry is split at its first colon. "dog:85%@(5,6,7,8)" becomes name "dog",
        // confidence 85 and x/y/w/h 5,6,7,8, shown as percentages.
        return trimmed.split(";")
            .filter { it.isNotBlank() }
            .joinToString("\n") { entry ->
                val parts = entry.split(":")
                // An entry with no colon is shown unchanged.
                if (parts.size < 2) return@joinToString entry
                val name = parts[0]
                // Later colons are joined back into the rest, so only the first colon separates
                // the name.
                val rest = parts.drop(1).joinToString(":")
                val m = Regex("""(\d+)%?@\((\d+),(\d+),(\d+),(\d+)\)""").find(rest)
                if (m != null) {
                    val conf = m.groupValues[1]
                    val xp = m.groupValues[2]
                    val yp = m.groupValues[3]
                    val wp = m.groupValues[4]
                    val hp = m.groupValues[5]
                    "$name  置信度 $conf%\n    位置 (x=$xp%, y=$yp%) 尺寸 (宽=$wp%, 高=$hp%)"
                } else {
                    // An entry whose rest does not match the pattern is shown as written.
                    entry
                }
            }
    }

    private fun popSelf() {
        // 返回上一页
        try {
            // popBackStack can throw an IllegalStateException after state is saved; in that case
            // the activity's back dispatcher is used instead.
            parentFragmentManager.popBackStack()
        } catch (e: Exception) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the views be collected, and it is the signal that the pending
        // callbacks above check.
        _binding = null
    }

    companion object {
        private const val ARG_RECORD_ID = "record_id"
        /**
         * The record id goes in the arguments Bundle, so onViewCreated can read it back when the
         * fragment is recreated.
         */
        fun newInstance(recordId: Long): DetectionDetailFragment =
            DetectionDetailFragment().apply {
                arguments = Bundle().apply { putLong(ARG_RECORD_ID, recordId) }
            }
    }
}
