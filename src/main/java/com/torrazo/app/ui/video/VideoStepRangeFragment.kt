/*
 * Lets the user mark time ranges of a video by tapping thumbnails sampled at a fixed coarse
 * interval. When the view is created with no frames, an IO coroutine decodes frames with
 * MediaMetadataRetriever and scales them to at most 160 px wide. It appends each one on the main
 * thread, and each append redraws the grid. A first tap stores pendingStart, and a second tap adds
 * an ordered pair to the activity's frameRanges; the chip strip reads that same list and removes
 * entries by index. Both adapters hold the shared lists themselves, so every change must be
 * followed by renderFrameList/renderRanges to refresh them.
 */
package com.torrazo.app.ui.video

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.Gravity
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrazo.app.R
import com.torrazo.app.databinding.FragmentVideoStepRangeBinding
import com.torrazo.app.ota.DiagLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 视频接入向导 - 关键帧选区间
 *
 * 交互：点一帧设为区间起点 → 再点另一帧设为终点 → 自动生成一条区间
 * 已选区间在帧列表中高亮显示，点击区间标签可删除。
 *
 * frames 在视图存续期间缓存，视图销毁时回收。
 */
class VideoStepRangeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * code that runs after a suspension checks _binding first.
     */
    private var _binding: FragmentVideoStepRangeBinding? = null
    private val binding get() = _binding!!

    /** 已提取的粗采样缩略图，视图销毁时回收 */
    val frames = mutableListOf<Pair<Long, Bitmap>>()  // (timeMs, thumb)

    /** 第一次点击记录的起点 */
    private var pendingStart: Long? = null

    /**
     * Adapters are created on first render and dropped with the view, so a recreated view binds
     * fresh adapters to its new RecyclerViews.
     */
    private var frameAdapter: FrameAdapter? = null
    private var rangeAdapter: RangeAdapter? = null

    /**
     * extracting lets only one extraction start at a time; extractionDone gates frame taps and the
     * Next button until sampling has finished.
     */
    private val extracting = AtomicBoolean(false)
    private var extractionDone = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentVideoStepRangeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity.
        val activity = requireActivity() as VideoTrainingWizardActivity

        binding.frameList.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rangeList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        binding.prevBtn.setOnClickListener { activity.goPrev() }
        binding.nextBtn.setOnClickListener {
            // Next needs both a finished extraction and at least one range.
            if (!extractionDone) {
                Toast.makeText(requireContext(), R.string.video_wizard_loading_frames, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (activity.frameRanges.isEmpty()) {
                Toast.makeText(requireContext(), R.string.video_wizard_no_range, Toast.LENGTH_SHORT).show()
            } else activity.goNext()
        }

        // 若 frames 还是空，启动后台提取；否则直接展示
        renderRanges()
        updateHint()
        // A non-empty list is shown as is and treated as complete.
        if (frames.isEmpty()) {
            startExtractKeyFrames(activity)
        } else {
            extractionDone = true
            renderFrameList()
        }
    }

    // ── 后台提取关键帧 ──

    private fun startExtractKeyFrames(activity: VideoTrainingWizardActivity) {
        val uri = activity.videoUri
        // Without a video to read, the wizard steps back instead of extracting.
        if (uri == null) {
            Toast.makeText(requireContext(), R.string.video_wizard_need_video, Toast.LENGTH_SHORT).show()
            activity.goPrev()
            return
        }
        // compareAndSet admits one caller; the guard is lowered when the loop ends or in
        // onDestroyView.
        if (!extracting.compareAndSet(false, true)) return

        binding.framesLoading.visibility = View.VISIBLE
        binding.framesProgressText.text = getString(R.string.video_wizard_loading_frames)
        binding.nextBtn.isEnabled = false

        // The view lifecycle scope cancels this coroutine when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(requireContext(), uri)
                    // Duration comes from the activity if positive, otherwise from container
                    // metadata; 0 means unknown.
                    val durationMs = activity.videoDurationMs.takeIf { it > 0 }
                        ?: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                        ?: 0L
                    // The interval is at least 500 ms: a 10,000 ms video with interval 2000
                    // samples 0, 2000 … 10000 (six frames), while interval 300 becomes 500 and
                    // gives 21 frames.
                    val coarseIntervalMs = activity.coarseIntervalMs.coerceAtLeast(500L)
                    var timeMs = 0L
                    // With unknown duration the condition is always true, so the break after the
                    // first frame ends the loop.
                    while (durationMs <= 0 || timeMs <= durationMs) {
                        val bmp = try {
                            // getFrameAtTime takes microseconds, hence ×1000; OPTION_CLOSEST_SYNC
                            // returns the nearest sync frame, so neighbouring samples may show the
                            // same picture.
                            retriever.getFrameAtTime(
                                timeMs * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                            )
                        } catch (_: Exception) {
                            // A failed or null decode ends sampling, keeping the frames gathered
                            // so far.
                            null
                        } ?: break
                        val thumb = scaleThumb(bmp)
                        // The full-size source is recycled only when a scaled copy replaced it.
                        if (thumb !== bmp) bmp.recycle()
                        // 切到主线程更新 UI
                        withContext(Dispatchers.Main) {
                            // Once the view is gone, nothing is added or drawn.
                            if (_binding == null) return@withContext   // 已销毁
                            // frames is changed only on the main thread, the same thread the
                            // adapter reads it from.
                            frames.add(timeMs to thumb)
                            binding.framesProgressText.text = getString(
                                R.string.video_wizard_loading_frames_progress, frames.size,
                            )
                            renderFrameList()
                        }
                        // 时长未知时只取第一帧
                        if (durationMs <= 0) break
                        timeMs += coarseIntervalMs
                    }
                } catch (e: Exception) {
                    // Errors are logged and the step still completes with whatever frames were
                    // added.
                    DiagLogger.logError("VideoWizardRange", e)
                } finally {
                    // The finally block releases the retriever after errors and after cancellation
                    // as well; runCatching stops a release failure from hiding the earlier
                    // outcome.
                    runCatching { retriever.release() }
                }
            }
            // Back on the main thread, UI updates are skipped if the view was destroyed meanwhile.
            if (_binding == null) return@launch
            extractionDone = true
            extracting.set(false)
            binding.framesLoading.visibility = View.GONE
            binding.nextBtn.isEnabled = true
            binding.framesProgressText.text = getString(
                R.string.video_wizard_loading_frames_done, frames.size,
            )
            updateHint()
        }
    }

    /** 缩略图最宽 160px，避免占内存 */
    private fun scaleThumb(src: Bitmap): Bitmap {
        // A 1920×1080 frame gets ratio 0.0833 and becomes 160×90.
        if (src.width <= 160) return src
        val ratio = 160f / src.width
        return Bitmap.createScaledBitmap(src, 160, (src.height * ratio).toInt(), true)
    }

    // ── 帧点击处理 ──

    private fun onFrameClick(timeMs: Long) {
        val activity = requireActivity() as VideoTrainingWizardActivity
        // Taps are ignored until sampling is finished.
        if (!extractionDone) return
        if (pendingStart == null) {
            pendingStart = timeMs
        } else {
            // Tap order does not matter; tapping 6000 then 2000 stores (2000, 6000). Tapping one
            // frame twice stores a range whose start and end are equal.
            val start = minOf(pendingStart!!, timeMs)
            val end = maxOf(pendingStart!!, timeMs)
            activity.frameRanges.add(start to end)
            pendingStart = null
            Toast.makeText(
                requireContext(),
                getString(R.string.video_wizard_range_added, formatTime(start), formatTime(end)),
                Toast.LENGTH_SHORT,
            ).show()
        }
        // A new range can change the highlight of many cells, so the grid, chips and hint are all
        // redrawn.
        renderFrameList()
        renderRanges()
        updateHint()
    }

    // ── 帧列表 ──

    private fun renderFrameList() {
        if (frameAdapter == null) {
            // 首次创建 adapter
            val activity = requireActivity() as VideoTrainingWizardActivity
            // pendingStart is passed as a value, so later changes must be copied into pending.
            frameAdapter = FrameAdapter(frames, activity.frameRanges, pendingStart) { time -> onFrameClick(time) }
            binding.frameList.adapter = frameAdapter
        } else {
            // 更新 pendingStart 并刷新所有项
            frameAdapter!!.pending = pendingStart
            frameAdapter!!.notifyDataSetChanged()
        }
    }

    private inner class FrameAdapter(
        private val items: List<Pair<Long, Bitmap>>,
        private val ranges: List<Pair<Long, Long>>,
        var pending: Long?,
        private val click: (Long) -> Unit,
    ) : RecyclerView.Adapter<FrameAdapter.VH>() {

        inner class VH(val root: FrameLayout) : RecyclerView.ViewHolder(root)

        /**
         * Views are built in code; onBindViewHolder finds the image at child 0 and the time tag at
         * child 1, so the addView order matters.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val d = resources.displayMetrics.density
            // 1. 图片 ImageView 占满 FrameLayout
            val iv = ImageView(requireContext()).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
            }
            // 2. 时间标签 TextView 叠在右下角
            val tvTime = TextView(requireContext()).apply {
                textSize = 10f
                setTextColor(requireContext().getColor(R.color.white))
                setBackgroundResource(R.drawable.bg_time_tag)
                gravity = Gravity.CENTER
                setPadding((4 * d).toInt(), (2 * d).toInt(), (4 * d).toInt(), (2 * d).toInt())
            }
            val tvLp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                setMargins(0, 0, (4 * d).toInt(), (4 * d).toInt())
            }
            // 3. 容器 FrameLayout 包含 ImageView + TextView
            val container = FrameLayout(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (100 * d).toInt(),
                )
                isClickable = true
                isFocusable = true
            }
            container.addView(iv)
            container.addView(tvTime, tvLp)
            return VH(container)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val (time, bmp) = items[position]
            val iv = holder.root.getChildAt(0) as ImageView
            val tv = holder.root.getChildAt(1) as TextView
            iv.setImageBitmap(bmp)
            // The label shows a 1-based index and m:ss, e.g. "3 · 0:04".
            tv.text = "${position + 1} · " + formatTime(time)

            // Priority is start, then end, then covered, then pending; a frame that ends one range
            // and starts another shows as start. inRange is strict, so endpoints never count as
            // covered.
            val isPending = pending == time
            val isStart = ranges.any { it.first == time }
            val isEnd = ranges.any { it.second == time }
            val inRange = ranges.any { time > it.first && time < it.second }
            iv.setBackgroundResource(when {
                isStart -> R.drawable.bg_frame_start
                isEnd -> R.drawable.bg_frame_end
                inRange -> R.drawable.bg_frame_covered
                isPending -> R.drawable.bg_frame_pending
                else -> R.drawable.bg_frame_normal
            })
            // The listener is rebound on every bind, so a recycled holder reports its current
            // frame's time.
            holder.root.setOnClickListener { click(time) }
        }
    }

    // ── 区间收藏条 ──

    private fun renderRanges() {
        val activity = requireActivity() as VideoTrainingWizardActivity
        val list = activity.frameRanges
        val hasAny = list.isNotEmpty()
        // With no ranges the count is hidden and the strip's adapter is dropped.
        binding.rangeCount.visibility = if (hasAny) View.VISIBLE else View.GONE
        if (!hasAny) {
            rangeAdapter = null
            binding.rangeList.adapter = null
            return
        }
        // 总时长汇总
        val total = list.sumOf { it.second - it.first }
        binding.rangeCount.text = getString(R.string.video_wizard_range_count, list.size, formatDuration(total))
        if (rangeAdapter == null) {
            // Removal goes through the same list the adapter holds, and all three views are
            // redrawn afterwards.
            rangeAdapter = RangeAdapter(list) { idx ->
                activity.frameRanges.removeAt(idx)
                renderFrameList()
                renderRanges()
                updateHint()
            }
            binding.rangeList.adapter = rangeAdapter
        } else {
            // A full refresh keeps every chip's bound index in step with the list.
            rangeAdapter!!.notifyDataSetChanged()
        }
    }

    private inner class RangeAdapter(
        private val ranges: List<Pair<Long, Long>>,
        private val remove: (Int) -> Unit,
    ) : RecyclerView.Adapter<RangeAdapter.VH>() {

        inner class VH(val chip: TextView) : RecyclerView.ViewHolder(chip)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val d = resources.displayMetrics.density
            val chip = TextView(requireContext()).apply {
                textSize = 13f
                setTextColor(requireContext().getColor(R.color.primary))
                background = requireContext().getDrawable(R.drawable.bg_range_chip)
                gravity = Gravity.CENTER
                setPadding((12 * d).toInt(), (4 * d).toInt(), (12 * d).toInt(), (4 * d).toInt())
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.MATCH_PARENT,
                )
            }
            return VH(chip)
        }

        override fun getItemCount(): Int = ranges.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val (s, e) = ranges[position]
            holder.chip.text = formatTime(s) + "~" + formatTime(e) + " ✕"
            // position is captured at bind time; every removal triggers a full rebind, which
            // refreshes the indices.
            holder.chip.setOnClickListener { remove(position) }
        }
    }

    // ── 辅助 ──

    private fun updateHint() {
        if (_binding == null) return
        // The hint asks for an end once a start is pending, and for a start otherwise.
        binding.hintText.text = pendingStart?.let {
            getString(R.string.video_wizard_pick_end, formatTime(it))
        } ?: getString(R.string.video_wizard_pick_start)
    }

    private fun formatTime(ms: Long): String {
        // 125,400 ms becomes 125 s and then "2:05"; minutes are not folded into hours.
        val s = ms / 1000
        return "%d:%02d".format(s / 60, s % 60)
    }

    private fun formatDuration(ms: Long): String {
        // 999 gives "999 毫秒", 59,999 gives "59 秒", and 125,000 gives "2分5秒".
        if (ms < 1000) return "$ms 毫秒"
        val s = ms / 1000
        if (s < 60) return "$s 秒"
        return "%d分%d秒".format(s / 60, s % 60)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        frameAdapter = null
        rangeAdapter = null
        // Thumbnails are recycled and the list is cleared, so a recreated view extracts again.
        frames.forEach { it.second.recycle() }
        frames.clear()
        // An extraction still running is cancelled with the view before it lowers the guard, so
        // it is lowered here and the next view can extract.
        extracting.set(false)
        // Cleared last so that the code above can still run while views exist.
        _binding = null
    }
}
