/*
 * The workspace home screen, where each tile opens one feature. Most tiles go through open, which
 * swaps the screen in the main container and pushes a back-stack entry. The playback tile starts
 * its own activity instead, and the teacher tile first asks which of two tools to show. Each click
 * builds a new fragment instance.
 */
package com.torrazo.app.ui.workspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.R
import com.torrazo.app.databinding.FragmentWorkspaceBinding
import com.torrazo.app.ui.dataset.DatasetListFragment
import com.torrazo.app.ui.diary.DiaryMainFragment
import com.torrazo.app.ui.diary.TeacherImageFragment
import com.torrazo.app.ui.diary.TeacherPhraseFragment
import com.torrazo.app.ui.history.DetectionHistoryFragment
import com.torrazo.app.ui.monitor.RecordingPlaybackActivity
import com.torrazo.app.ui.pets.PetsFragment
import com.torrazo.app.ui.training.TrainingCenterFragment

/**
 * 工作台：各功能入口。
 * - 宠物档案、录像回放、数据集标注、训练中心、成长日记、教师工具、幼儿列表、告警与检测记录
 */
class WorkspaceFragment : Fragment() {

    private var _binding: FragmentWorkspaceBinding? = null
    private val binding get() = _binding!!

    companion object {
        fun newInstance() = WorkspaceFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentWorkspaceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 宠物档案（未登录时宠物页会提示并退回）
        binding.entryPet.setOnClickListener { open(PetsFragment.newInstance()) }
        // Starts an activity instead of using open, so this tile adds no back-stack entry.
        binding.entryPlayback.setOnClickListener { RecordingPlaybackActivity.start(requireContext()) }
        binding.entryAnnotation.setOnClickListener { open(DatasetListFragment.newInstance()) }
        binding.entryTraining.setOnClickListener { open(TrainingCenterFragment.newInstance()) }
        binding.entryDiary.setOnClickListener { open(DiaryMainFragment()) }
        binding.entryTeacher.setOnClickListener { chooseTeacherTool() }
        // 幼儿列表在成长日记首页
        binding.entryStudent.setOnClickListener { open(DiaryMainFragment()) }
        binding.entryAlert.setOnClickListener { open(DetectionHistoryFragment.newInstance()) }
    }

    /** 教师工具：话术库 / 照片导入 */
    private fun chooseTeacherTool() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.workspace_teacher)
            .setItems(arrayOf("教师话术", "照片导入")) { _, which ->
                open(if (which == 0) TeacherPhraseFragment() else TeacherImageFragment())
            }
            .show()
    }

    /** 在主容器中打开，返回键回到工作台 */
    private fun open(fragment: Fragment) {
        // The same animations serve forward and pop. replace destroys this view, so the workspace
        // is rebuilt when the user comes back.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter, R.anim.fragment_exit)
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views are rebuilt when the user returns through the back stack, so the old binding is
        // dropped here.
        _binding = null
    }
}
