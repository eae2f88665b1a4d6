package com.torrazo.app.ui.diary

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.data.diary.DiaryRepository
import com.torrazo.app.data.diary.entity.DiaryFeedback
import com.torrazo.app.data.diary.entity.DiaryParentObserve
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 日报详情：三个标签页（日报 / 家长观察 / 家园互动），按报告 id 加载。
 * 「💬 互动」留下家园互动留言；「分享」生成分享链接；家长观察页可填写回家状态。
 */
class DiaryReportDetailPagerFragment : Fragment() {

    companion object {
        private const val ARG_CHILD_ID = "child_id"
        private const val ARG_REPORT_ID = "report_id"

        fun newInstance(childId: Long, reportId: Long): Fragment =
            DiaryReportDetailPagerFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_CHILD_ID, childId)
                    putLong(ARG_REPORT_ID, reportId)
                }
            }
    }

    private lateinit var repo: DiaryRepository
    private val childId get() = requireArguments().getLong(ARG_CHILD_ID)
    private val reportId get() = requireArguments().getLong(ARG_REPORT_ID)

    /** Read by the tabs; replaced on every load. */
    var reportData: DiaryReportData? = null
        private set

    private val tabTitles = listOf("📖 日报", "🏠 家长观察", "🤝 家园互动")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        repo = DiaryRepository(requireContext())
        val v = inflater.inflate(R.layout.fragment_diary_report_detail, container, false)
        v.findViewById<View>(R.id.btn_back).setOnClickListener { parentFragmentManager.popBackStack() }
        v.findViewById<View>(R.id.btn_comment).setOnClickListener { showFeedbackDialog() }
        v.findViewById<View>(R.id.btn_share).setOnClickListener { shareReport() }

        val pager = v.findViewById<ViewPager2>(R.id.view_pager)
        // All three pages are kept, so each is drawn again when the data changes.
        pager.offscreenPageLimit = tabTitles.size - 1
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabTitles.size
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> DiaryReportTabFragment()
                1 -> DiaryParentObserveTabFragment()
                else -> DiaryFeedbackTabFragment()
            }
        }
        TabLayoutMediator(v.findViewById<TabLayout>(R.id.tab_layout), pager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
        return v
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        lifecycleScope.launch {
            val data = try { load() } catch (e: Exception) { null }
            if (data == null) {
                if (isAdded) Toast.makeText(requireContext(), "报告加载失败", Toast.LENGTH_SHORT).show()
                return@launch
            }
            reportData = data
            if (view == null) return@launch
            childFragmentManager.fragments
                .filterIsInstance<DiaryReportTabBaseFragment>()
                .filter { it.view != null }
                .forEach { it.render() }
        }
    }

    /** Gathers the report and that day's records for the child; null when either is gone. */
    private suspend fun load(): DiaryReportData? {
        val child = repo.getChildById(childId) ?: return null
        val report = repo.getReportById(reportId) ?: return null
        val date = report.reportDate
        val range = repo.dayRange(date)
        val moments = range?.let { repo.getMomentsByChildAndDate(child.id, it.first, it.second) } ?: emptyList()
        val activities = range?.let { repo.getActivitiesByChildAndDate(child.id, it.first, it.second) } ?: emptyList()
        // 教师寄语：话术库中启用的开场语与结束语（使用最多者），{name} 换成孩子名字
        val phrases = listOfNotNull(
            repo.getPhrasesByCategory("opening").firstOrNull(),
            repo.getPhrasesByCategory("closing").firstOrNull()
        )
        val teacherMessage = phrases.joinToString("\n") { it.content.replace("{name}", child.name) }
            .ifEmpty { report.summaryText ?: "" }
        val hideFaces = requireContext().getSharedPreferences("diary_settings", Context.MODE_PRIVATE)
            .getBoolean("hide_faces", false)
        return DiaryReportData(
            child = child,
            report = report,
            hideFaces = hideFaces,
            moments = moments,
            activities = activities,
            sleep = repo.getSleepByChildAndDate(child.id, date),
            meals = repo.getMealsByChildAndDate(child.id, date),
            standardMeals = repo.getStandardMealPhotos(),
            // 已确认的教师导入照片（确认归属优先于 AI 识别）
            manualShots = repo.getImportPhotosByStatusList(2)
                .filter { (it.confirmedChildId ?: it.childId) == child.id },
            teacherMessage = teacherMessage,
            feedbacks = repo.getFeedbacksByReport(report.id),
            observe = repo.getObserveByChildAndDate(child.id, date)
        )
    }

    // ── 家园互动留言 ──

    private fun showFeedbackDialog() {
        val data = reportData ?: return
        val input = EditText(requireContext()).apply {
            hint = "写下你想对老师说的话…"
            minHeight = dpPx(90)
            setPadding(dpPx(12), dpPx(10), dpPx(12), dpPx(10))
            background = GradientDrawable().apply { setColor(0xFF1E2428.toInt()); cornerRadius = dpPx(10).toFloat() }
            setTextColor(0xFFF2F4F5.toInt())
            setHintTextColor(0xFF5C666C.toInt())
        }
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpPx(24), dpPx(16), dpPx(24), dpPx(16))
            addView(input)
        }
        AlertDialog.Builder(requireContext())
            .setTitle("💬 互动")
            .setView(root)
            .setNegativeButton("取消", null)
            .setPositiveButton("发送") { _, _ ->
                val content = input.text?.toString()?.trim() ?: ""
                if (content.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入留言内容", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    repo.insertFeedback(
                        DiaryFeedback(childId = data.child.id, reportId = data.report.id, content = content, feedbackType = 1)
                    )
                    Toast.makeText(requireContext(), "已发送", Toast.LENGTH_SHORT).show()
                    loadData()
                }
            }.show()
    }

    // ── 分享 ──

    /** Asks the server for a share link to this report and hands it to the system share sheet. */
    private fun shareReport() {
        val data = reportData ?: return
        val token = ModelStore.token
        if (token.isNullOrEmpty()) {
            Toast.makeText(requireContext(), "请先登录后再分享", Toast.LENGTH_SHORT).show()
            return
        }
        val title = data.report.coverText ?: "${data.child.name} 的成长日记"
        val payload = JSONObject().apply {
            put("child_name", data.child.name)
            put("classroom", data.child.classroom)
            put("report_date", data.report.reportDate)
            put("cover_text", title)
            put("overview_text", data.report.overviewText ?: "")
            put("summary_text", data.report.summaryText ?: "")
            put("mood_summary", data.report.moodSummary ?: "")
            put("teacher_message", data.teacherMessage)
        }
        lifecycleScope.launch {
            try {
                val reply = ApiClient.generateShareLink(token, payload, title, data.report.overviewText ?: "")
                val text = "$title\n${reply.optString("share_url")}"
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, title)
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                startActivity(Intent.createChooser(intent, "分享成长日记"))
            } catch (e: Exception) {
                if (isAdded) Toast.makeText(requireContext(), "分享失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── 家长观察 ──

    /** Opens the home-state form for the report's day; an existing observation is edited. */
    fun showObserveDialog() {
        val data = reportData ?: return
        val old = data.observe
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpPx(24), dpPx(16), dpPx(24), dpPx(16))
        }
        fun ratingRow(label: String, value: Int?): RatingBar {
            root.addView(TextView(requireContext()).apply { text = label; textSize = 13f })
            val bar = RatingBar(requireContext()).apply {
                numStars = 5; stepSize = 1f; rating = (value ?: 3).toFloat()
            }
            root.addView(bar, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            return bar
        }
        val mood = ratingRow("回家情绪", old?.mood)
        val appetite = ratingRow("晚餐食欲", old?.appetite)
        val nightSleep = ratingRow("夜间睡眠", old?.nightSleep)
        val comment = EditText(requireContext()).apply {
            hint = "家长备注（可选）"
            setText(old?.comment ?: "")
        }
        root.addView(comment)
        AlertDialog.Builder(requireContext())
            .setTitle("🏠 回家状态")
            .setView(root)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ ->
                val note = comment.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                lifecycleScope.launch {
                    val observe = (old ?: DiaryParentObserve(childId = data.child.id, reportDate = data.report.reportDate)).copy(
                        mood = mood.rating.toInt(),
                        appetite = appetite.rating.toInt(),
                        nightSleep = nightSleep.rating.toInt(),
                        comment = note,
                        submittedAt = System.currentTimeMillis()
                    )
                    // One observation per child and day (unique index), so an existing one is updated.
                    if (old != null) repo.updateObserve(observe) else repo.insertObserve(observe)
                    Toast.makeText(requireContext(), "已保存", Toast.LENGTH_SHORT).show()
                    loadData()
                }
            }.show()
    }

    private fun dpPx(v: Int) = (v * resources.displayMetrics.density).toInt()
}
