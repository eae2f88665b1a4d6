/*
 * Shows the diary home list of children with today's report, plus buttons that open the settings,
 * image and phrase screens and one that starts report generation at once. onCreateView builds the
 * views and the adapter, and onResume calls loadData, which seeds sample data, reads all children,
 * looks up each child's report for today and hands both to the adapter. Tapping a card opens the
 * report pager if the child has an entry in reports, otherwise a toast appears. Screen changes go
 * through safeNavigate.
 */
package com.torrazo.app.ui.diary

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager

import com.torrazo.app.R
import com.torrazo.app.data.diary.DiaryReportScheduler
import com.torrazo.app.data.diary.DiaryRepository
import com.torrazo.app.data.diary.DiarySampleData
import com.torrazo.app.data.diary.entity.ChildProfile
import com.torrazo.app.data.diary.entity.DiaryReport

import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 成长日记 - 首页列表
 */
class DiaryMainFragment : Fragment() {

    private lateinit var repo: DiaryRepository
    /**
     * Holds the container passed to onCreateView and is cleared in onDestroyView; loadData checks
     * it for null to tell whether the view still exists.
     */
    private var _parent: ViewGroup? = null
    private val parent: ViewGroup get() = _parent!!

    private var children: List<ChildProfile> = emptyList()
    /**
     * Latest result of loadData, read by the card click handler, so a tap reflects the last
     * completed load.
     */
    private var reports: Map<Long, DiaryReport?> = emptyMap()

    private lateinit var adapter: ChildReportAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _parent = container
        repo = DiaryRepository(requireContext())
        // 注册每日定时生成（KEEP：已注册时不重置周期）
        DiaryReportScheduler.scheduleDailyGeneration(requireContext())
        val v = inflater.inflate(R.layout.fragment_diary_main, container, false)

        v.findViewById<View>(R.id.btn_settings).setOnClickListener {
            safeNavigate(DiarySettingsFragment())
        }

        v.findViewById<View>(R.id.btn_generate).setOnClickListener {
            // 检查 Fragment 是否已 attach，避免 requireContext() 崩溃
            if (!isAdded) return@setOnClickListener
            // 提示用户正在生成中
            Toast.makeText(requireContext(), "正在生成今日报告…", Toast.LENGTH_SHORT).show()
            // 立即触发今日报告生成，完成后刷新列表
            val workId = DiaryReportScheduler.triggerNow(requireContext())
            // The observer is bound to viewLifecycleOwner and stops with the view; any finished
            // state, including failed or cancelled, triggers a reload.
            WorkManager.getInstance(requireContext()).getWorkInfoByIdLiveData(workId)
                .observe(viewLifecycleOwner) { info -> if (info?.state?.isFinished == true) loadData() }
        }

        v.findViewById<View>(R.id.entry_image_manage).setOnClickListener {
            safeNavigate(TeacherImageFragment())
        }
        v.findViewById<View>(R.id.entry_phrase).setOnClickListener {
            safeNavigate(TeacherPhraseFragment())
        }

        // RecyclerView 配置
        val rv = v.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_children)
        rv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        adapter = ChildReportAdapter { child ->
            val report = reports[child.id]
            if (report != null) showReportDetail(child, report)
            else if (isAdded) Toast.makeText(requireContext(), "${child.name} 暂无今日报告", Toast.LENGTH_SHORT).show()
        }
        rv.adapter = adapter

        return v
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list each time this screen returns to the
        // foreground.
        loadData()
    }

    private fun loadData() {
        if (!isAdded) return  // Fragment 未 attach 时不执行数据加载
        lifecycleScope.launch {
            try {
                DiarySampleData.ensureSeeded(requireContext(), repo)
                children = repo.getAllChildrenList()
                // These checks after each suspending call end the coroutine quietly once it is
                // cancelled or the fragment is detached, before requireContext or the adapter is
                // used again.
                if (!isActive || !isAdded) return@launch

                val today = repo.todayDate()
                if (!isActive || !isAdded) return@launch
                val reportMap = mutableMapOf<Long, DiaryReport?>()
                for (child in children) {
                    if (!isActive || !isAdded) return@launch
                    reportMap[child.id] = repo.getReportByChildAndDate(child.id, today)
                }
                // Published only after every child has been looked up, so a load that returns
                // early leaves the previous reports in place.
                reports = reportMap

                // 视图已销毁（_parent 为 null）时不再刷新列表
                if (isAdded && _parent != null) adapter.submitList(children, reports)
            } catch (e: Exception) {
                // 协程内异常记录日志，不阻断 UI
                Log.w("DiaryMainFragment", "loadData failed", e)
            }
        }
    }

    private fun showReportDetail(child: ChildProfile, report: DiaryReport) {
        // 防止 Fragment 未 attach 时执行导航事务
        if (!isAdded) return
        // 传递已有报告ID
        val frag = DiaryReportDetailPagerFragment.newInstance(child.id, report.id)
        safeNavigate(frag)
    }

    private fun safeNavigate(frag: Fragment) {
        // 防止 Fragment 未 attach 时执行导航事务
        if (!isAdded) return
        try {
            // replace with addToBackStack lets Back return to this list; commit throws once state
            // has been saved, and the catch absorbs that.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                .replace(R.id.fragment_container, frag)
                .addToBackStack(null)
                .commit()
        } catch (e: Exception) {
            // 事务失败时静默丢弃，避免崩溃
        }
    }

    override fun onDestroyView() {
        // Cleared so that loadData coroutines still running skip submitList after the view is
        // gone.
        _parent = null
        super.onDestroyView()
    }
}
