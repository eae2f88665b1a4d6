/*
 * Lists recording sessions from ApiClient, lets the user expand a session to fetch its segments,
 * and plays a chosen segment in a VideoView from a local cache file. The activity owns the
 * sessions list, and the adapter holds a copy of that list that points at the same SessionItem
 * objects. Click handlers therefore flip expanded or fill in segments in place, then ask the
 * adapter to rebind that index. Playing a segment first looks for a cached file; otherwise it asks
 * the API for a download URL, downloads into the cache and plays from disk. Network and file work
 * run on the IO dispatcher inside a Main-bound scope that onDestroy cancels before the binding is
 * released.
 */
package com.torrazo.app.ui.monitor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.RecordingSegmentResponse
import com.torrazo.app.api.RecordingSessionResponse
import com.torrazo.app.databinding.ActivityRecordingPlaybackBinding

import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecordingPlaybackActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "RecordingPlayback"
        private const val CACHE_DIR = "recording_cache"

        /**
         * Opens the screen with a bare intent; the activity reads no extras, so no arguments are
         * needed.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RecordingPlaybackActivity::class.java))
        }
    }

    private var _binding: ActivityRecordingPlaybackBinding? = null
    /**
     * Throws IllegalStateException if touched after onDestroy has set _binding to null, which is
     * why the scope is cancelled before that happens there.
     */
    private val binding get() = checkNotNull(_binding)
    /**
     * SupervisorJob keeps one failed request from cancelling sibling launches, and
     * Dispatchers.Main means code after each withContext runs back on the UI thread and may touch
     * views.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Source of truth for the list; because the adapter always receives a copy of this list
     * holding the same SessionItem objects, index idx here is position idx in the adapter.
     */
    private val sessions = mutableListOf<SessionItem>()
    private lateinit var adapter: SessionAdapter

    /**
     * Mirrors the play/pause icon; it is set by onPrepared, onCompletion, togglePlayPause and
     * hidePlayer.
     */
    private var isPlaying = false
    /**
     * Kept so the play button can restart a segment that never got prepared; hidePlayer clears it.
     */
    private var currentSegment: RecordingSegmentResponse? = null
    private var currentSessionId: String? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run reposts itself 250 ms later, so the ticker stops only through removeCallbacks,
     * which togglePlayPause, hidePlayer and onDestroy call.
     */
    private val updateRunnable = object : Runnable {
        override fun run() {
            updatePlayerProgress()
            handler.postDelayed(this, 250)
        }
    }

    /**
     * Setup order matters: setupRecyclerView must create the adapter before loadSessions, whose
     * result calls adapter.submitList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityRecordingPlaybackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupPlayerControls()
        loadSessions()
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Refresh replaces the whole list, dropping every expanded flag and fetched
                // segment list.
                R.id.action_refresh -> { loadSessions(); true }
                R.id.action_cache -> { showCacheManager(); true }
                else -> false
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = SessionAdapter(
            onSessionClick = { session ->
                // Expand/collapse session to show segments
                val idx = sessions.indexOfFirst { it.session.id == session.id }
                if (idx >= 0) {
                    // The flag is flipped on the shared SessionItem, so the adapter sees it on its
                    // next bind of this row.
                    sessions[idx].expanded = !sessions[idx].expanded
                    // Segments are requested only while segments is still null, so a successful
                    // load is reused when the session is reopened; when a request starts, the row
                    // is rebound only once loadSegments succeeds.
                    if (sessions[idx].expanded && sessions[idx].segments == null) {
                        loadSegments(session)
                    } else {
                        adapter.notifyItemChanged(idx)
                    }
                }
            },
            onSegmentClick = { sessionId, segment ->
                playSegment(sessionId, segment)
            }
        )
        binding.sessionList.adapter = adapter
        binding.sessionList.layoutManager = LinearLayoutManager(this)
    }

    private fun setupPlayerControls() {
        binding.playPauseBtn.setOnClickListener { togglePlayPause() }

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val duration = binding.videoView.duration
                    if (duration > 0) {
                        // This maps the 0–1000 bar back to milliseconds. Example: progress 500 on
                        // a 120,000 ms video seeks to 60,000 ms. Only user drags seek, so the bar
                        // updates made by updatePlayerProgress do not loop back into seekTo.
                        // The multiply is done in Long, as in updatePlayerProgress.
                        val newPos = (duration.toLong() * progress / 1000).toInt()
                        binding.videoView.seekTo(newPos)
                    }
                }
            }
            override fun onStartTrackingTouch(seek: SeekBar) {}
            override fun onStopTrackingTouch(seek: SeekBar) {}
        })

        binding.videoView.setOnCompletionListener {
            isPlaying = false
            binding.playPauseBtn.setImageResource(android.R.drawable.ic_media_play)
        }

        // Playback state switches to playing here, after the file set in playLocalFile is
        // prepared, rather than right after start(), and the progress ticker begins polling.
        binding.videoView.setOnPreparedListener { mp ->
            mp.isLooping = false
            binding.totalTime.text = formatTime(mp.duration)
            binding.seekBar.progress = 0
            isPlaying = true
            binding.playPauseBtn.setImageResource(android.R.drawable.ic_media_pause)
            handler.post(updateRunnable)
        }

        // Returning true marks the error as handled, so VideoView does not also call the
        // completion listener.
        binding.videoView.setOnErrorListener { _, _, _ ->
            showToast("播放失败")
            hidePlayer()
            true
        }
    }

    private fun loadSessions() {
        binding.loadingBar.visibility = View.VISIBLE
        binding.emptyText.visibility = View.GONE
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                // At most 100 sessions are requested; nothing pages beyond that.
                ApiClient.listRecordings(limit = 100)
            }
            binding.loadingBar.visibility = View.GONE
            result.onSuccess { response ->
                sessions.clear()
                // Each response becomes a collapsed SessionItem with no segments yet.
                sessions.addAll(response.sessions.map { SessionItem(it) })
                // toList gives the adapter its own list, so a later clear here does not change
                // what it shows, while the elements themselves stay shared.
                adapter.submitList(sessions.toList())
                binding.emptyText.visibility = if (sessions.isEmpty()) View.VISIBLE else View.GONE
            }
            result.onFailure { e ->
                showToast("加载失败: ${e.message}")
                // On failure the previous items stay in sessions and in the adapter; only the
                // empty text is shown.
                binding.emptyText.visibility = View.VISIBLE
            }
        }
    }

    private fun loadSegments(session: RecordingSessionResponse) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                ApiClient.fetchRecordingDetail(session.id)
            }
            result.onSuccess { detailResponse ->
                val idx = sessions.indexOfFirst { it.session.id == session.id }
                if (idx >= 0) {
                    sessions[idx].segments = detailResponse.segments
                    adapter.notifyItemChanged(idx)
                }
            }
            result.onFailure { e ->
                showToast("加载分段失败: ${e.message}")
            }
        }
    }

    /**
     * Records the segment first so togglePlayPause can retry it, then tries the cache before the
     * network.
     */
    private fun playSegment(sessionId: String, segment: RecordingSegmentResponse) {
        currentSessionId = sessionId
        currentSegment = segment

        showToast("正在加载视频...")
        binding.loadingBar.visibility = View.VISIBLE

        scope.launch {
            // Check cache first
            val cacheFile = getCachedFile(segment)
            if (cacheFile != null && cacheFile.exists()) {
                playLocalFile(cacheFile)
                binding.loadingBar.visibility = View.GONE
                return@launch
            }

            // Get download URL
            val urlResult = withContext(Dispatchers.IO) {
                ApiClient.getSegmentDownloadUrl(sessionId, segment.id)
            }

            if (urlResult.isSuccess) {
                // getOrThrow cannot throw here, since isSuccess was checked.
                val downloadResp = urlResult.getOrThrow()

                // Download to cache
                val destFile = getCacheFile(segment)
                // downloadFile returns false instead of throwing, so both network and file errors
                // end in the toast below.
                val downloaded = downloadFile(downloadResp.url, destFile)

                binding.loadingBar.visibility = View.GONE

                if (downloaded) {
                    playLocalFile(destFile)
                } else {
                    showToast("下载失败")
                }
            } else {
                binding.loadingBar.visibility = View.GONE
                showToast("获取下载链接失败: ${urlResult.exceptionOrNull()?.message}")
            }
        }
    }

    /**
     * start is called before the media is prepared; VideoView begins once preparation completes,
     * and onPrepared then updates the controls.
     */
    private fun playLocalFile(file: File) {
        showPlayer()
        binding.videoView.setVideoPath(file.absolutePath)
        binding.videoView.start()
        binding.cacheStatus.text = "本地"
    }

    // ──────── Video Playback ────────

    private fun togglePlayPause() {
        if (isPlaying) {
            binding.videoView.pause()
            isPlaying = false
            binding.playPauseBtn.setImageResource(android.R.drawable.ic_media_play)
            handler.removeCallbacks(updateRunnable)
        } else {
            // A duration of zero or less means nothing is prepared, for example while a download
            // is still running, so play restarts the whole load of the remembered segment instead
            // of calling start.
            if (binding.videoView.duration <= 0 && currentSegment != null) {
                playSegment(currentSessionId ?: "", currentSegment!!)
                return
            }
            binding.videoView.start()
            isPlaying = true
            binding.playPauseBtn.setImageResource(android.R.drawable.ic_media_pause)
            handler.post(updateRunnable)
        }
    }

    /**
     * Converts the position to the seek bar's 0–1000 scale; for example, 30,000 ms of a 120,000 ms
     * video gives 250. Long is needed because current times 1000 passes Int.MAX_VALUE beyond
     * 2,147,483 ms, about 36 minutes.
     */
    private fun updatePlayerProgress() {
        val duration = binding.videoView.duration
        val current = binding.videoView.currentPosition
        // Before preparation VideoView reports -1 or 0, and skipping then avoids a division by
        // zero.
        if (duration > 0) {
            binding.seekBar.progress = (current.toLong() * 1000 / duration).toInt()
            binding.currentTime.text = formatTime(current)
        }
    }

    // ──────── Cache Management ────────

    private fun getRecordingCacheDir(): File {
        // The folder sits under the app cache dir, so the system may also clear it when storage
        // runs low.
        val dir = File(cacheDir, CACHE_DIR)
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun getCachedFile(segment: RecordingSegmentResponse): File? {
        val cacheDir = getRecordingCacheDir()
        // The trailing underscore keeps sequence 3 from matching sequence 31: for session abc the
        // prefix abc_3_ matches abc_3_x.mp4 but not abc_31_x.mp4. A null from listFiles gives null
        // here.
        val files = cacheDir.listFiles { _, name -> name.startsWith("${segment.sessionId}_${segment.sequence}_") }
        return files?.firstOrNull()
    }

    private fun getCacheFile(segment: RecordingSegmentResponse): File {
        val dir = getRecordingCacheDir()
        // Names follow sessionId_sequence_id.mp4, the pattern getCachedFile searches by prefix.
        return File(dir, "${segment.sessionId}_${segment.sequence}_${segment.id}.mp4")
    }

    private suspend fun downloadFile(url: String, dest: File): Boolean = withContext(Dispatchers.IO) {
        // Written to a file of its own outside the recording cache and moved in once complete, so
        // getCachedFile never takes a download still running for a cached recording.
        val part = File(cacheDir, "${dest.name}.${System.nanoTime()}.part")
        try {
            val connection = URL(url).openConnection()
            // Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.connect()

            connection.getInputStream().use { input ->
                part.outputStream().use { output ->
                    input.copyTo(output, 8192)
                }
            }
            // The function's result is whatever renameTo returns, so a failed move also reports
            // false.
            part.renameTo(dest)
        } catch (e: Exception) {
            // Drop a partial file so it is not taken for a cached recording later
            part.delete()
            false
        }
    }

    private fun showCacheManager() {
        val cacheDir = getRecordingCacheDir()
        // Only the recording cache folder is counted; part files sit one level up and are not
        // included.
        val totalSize = cacheDir.listFiles()?.sumOf { it.length() } ?: 0L
        val fileCount = cacheDir.listFiles()?.size ?: 0
        // Sizes below 1 MiB show as whole KB, e.g. 524,288 bytes gives "512 KB"; larger ones show
        // one decimal of MB, e.g. 1,572,864 bytes gives "1.5 MB".
        val sizeStr = if (totalSize < 1024 * 1024) "${totalSize / 1024} KB" else "%.1f MB".format(totalSize / (1024.0 * 1024.0))

        AlertDialog.Builder(this)
            .setTitle("缓存管理")
            .setMessage("缓存视频: $fileCount 个\n占用空间: $sizeStr")
            .setPositiveButton("清除缓存") { _, _ ->
                scope.launch {
                    withContext(Dispatchers.IO) {
                        // Deletes only the files directly in the folder; this runs on IO, and the
                        // toast follows on Main.
                        cacheDir.listFiles()?.forEach { it.delete() }
                    }
                    showToast("缓存已清除")
                }
            }
            .setNegativeButton("关闭", null)
            .show()
    }

    // ──────── UI Helpers ────────

    private fun showPlayer() {
        binding.playerPanel.visibility = View.VISIBLE
    }

    /**
     * Clearing currentSegment means a later play press does not reload the failed segment.
     */
    private fun hidePlayer() {
        binding.playerPanel.visibility = View.GONE
        handler.removeCallbacks(updateRunnable)
        binding.videoView.stopPlayback()
        isPlaying = false
        currentSegment = null
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Milliseconds are cut to whole seconds, so 125,900 ms gives 125 s and "02:05"; minutes are
     * not wrapped into hours, so 100 minutes shows as 100:00.
     */
    private fun formatTime(ms: Int): String {
        val s = ms / 1000
        return "%02d:%02d".format(s / 60, s % 60)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests still in flight are cancelled, so none resumes into the views released below.
        scope.cancel()
        // The ticker reads binding, so it must stop before _binding becomes null.
        handler.removeCallbacks(updateRunnable)
        binding.videoView.stopPlayback()
        _binding = null
    }

    // ──────── Data Model + Adapter ────────

    data class SessionItem(
        val session: RecordingSessionResponse,
        var expanded: Boolean = false,
        var segments: List<RecordingSegmentResponse>? = null
    )

    /**
     * requireViewById throws when the inflated layout lacks an id, so a layout mismatch fails when
     * the holder is created, not during bind.
     */
    class SessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.requireViewById(R.id.session_title)
        val date: TextView = itemView.requireViewById(R.id.session_date)
        val duration: TextView = itemView.requireViewById(R.id.session_duration)
        val segmentCount: TextView = itemView.requireViewById(R.id.session_segment_count)
        val statusDot: View = itemView.requireViewById(R.id.session_status_dot)
        val segmentContainer: ViewGroup = itemView.requireViewById(R.id.segment_container)
    }

    /**
     * Binds whole session rows; segment rows are built by hand into segmentContainer instead of
     * through a nested adapter.
     */
    class SessionAdapter(
        private val onSessionClick: (RecordingSessionResponse) -> Unit,
        private val onSegmentClick: (String, RecordingSegmentResponse) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items = listOf<SessionItem>()
        private val dateFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        private val inputFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        fun submitList(list: List<SessionItem>) {
            items = list
            // Rebinds every row; single-row changes come from the activity through
            // notifyItemChanged.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recording_session, parent, false)
            val holder = SessionViewHolder(v)
            // The listener is set once per holder and reads the position at click time;
            // NO_POSITION (-1) during a layout change fails the indices check.
            holder.itemView.setOnClickListener {
                val pos = holder.bindingAdapterPosition
                if (pos in items.indices) {
                    onSessionClick(items[pos].session)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val vh = holder as SessionViewHolder
            val session = item.session

            // Only the first 8 characters of the id are shown.
            vh.title.text = "会话 ${session.id.take(8)}..."
            vh.date.text = try {
                // inputFmt has no zone part, so it parses in the device time zone; an unparsable
                // string or a null result shows the raw startedAt.
                val d = inputFmt.parse(session.startedAt)
                if (d != null) dateFmt.format(d) else session.startedAt
            } catch (_: Exception) {
                session.startedAt
            }
            // Total seconds are split into minutes and seconds, e.g. 3725 gives 62 minutes and 5
            // seconds, and minutes are not wrapped into hours.
            vh.duration.text = "时长 ${session.totalDurationSec / 60}分${session.totalDurationSec % 60}秒"
            vh.segmentCount.text = "${session.segmentCount} 段"

            // Status indicator
            vh.statusDot.setBackgroundResource(
                if (session.status == "recording") android.R.drawable.presence_online
                else android.R.drawable.presence_offline
            )

            // Show/hide segments
            vh.segmentContainer.removeAllViews()
            // The container was emptied just above because holders are reused; without that, rows
            // from a previously bound session would pile up. An expanded item whose segments are
            // still null shows a loading text instead.
            if (item.expanded) {
                val segs = item.segments
                if (segs != null) {
                    for (seg in segs) {
                        val row = createSegmentView(vh.segmentContainer.context, session.id, seg)
                        vh.segmentContainer.addView(row)
                    }
                } else {
                    // Loading indicator
                    val tv = TextView(vh.segmentContainer.context)
                    tv.text = "加载中..."
                    tv.textSize = 12f
                    tv.setPadding(24, 8, 8, 8)
                    vh.segmentContainer.addView(tv)
                }
            }
        }

        private fun createSegmentView(ctx: Context, sessionId: String, seg: RecordingSegmentResponse): View {
            val inflater = LayoutInflater.from(ctx)
            // Inflated with no parent; the caller adds the row to the container.
            val row = inflater.inflate(R.layout.item_recording_segment, null, false)

            val seqText = row.findViewById<TextView>(R.id.seq_text)
            seqText.text = "分段 ${seg.sequence}"

            val durText = row.findViewById<TextView>(R.id.dur_text)
            val min = seg.durationSec / 60
            val sec = seg.durationSec % 60
            // Seconds are zero-padded and minutes are not, so 125 s shows as "2:05".
            durText.text = "${min}:${"%02d".format(sec)}"

            val resText = row.findViewById<TextView>(R.id.res_text)
            resText.text = "${seg.width}x${seg.height}"

            val statusText = row.findViewById<TextView>(R.id.status_text)
            statusText.text = seg.status

            // The click carries the enclosing session's id, which playSegment uses to request the
            // download URL.
            row.setOnClickListener { onSegmentClick(sessionId, seg) }

            return row
        }
    }
}
