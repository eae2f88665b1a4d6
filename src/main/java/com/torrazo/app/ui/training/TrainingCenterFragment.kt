/*
 * Lists training tasks and lets the user start a new task from a dataset, read a task's log, or
 * publish its model. loadTasks first shows the tasks cached locally, then replaces them with the
 * server's list. showTasks refills the shared tasks list that TaskAdapter reads, and each row's
 * buttons call showLog or publish for that row's task. Every coroutine runs its network or
 * database work on the IO dispatcher, then checks that the fragment or view still exists before
 * touching the UI.
 */
package com.torrazo.app.ui.training

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.ModelStore
import com.torrazo.app.data.training.TrainingDatabase
import com.torrazo.app.data.training.TrainingRepository
import com.torrazo.app.data.training.entity.TrainingDatasetEntity
import com.torrazo.app.data.training.entity.TrainingTaskEntity
import com.torrazo.app.databinding.FragmentTrainingCenterBinding
import com.torrazo.app.databinding.ItemTrainingTaskBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 训练中心：训练任务列表（状态、进度、准确率/损失），刷新，为数据集新建并启动训练，查看日志，发布模型。
 */
class TrainingCenterFragment : Fragment() {

    private var _binding: FragmentTrainingCenterBinding? = null
    private val binding get() = _binding!!

    /**
     * Built in onViewCreated, which runs before any path that uses it.
     */
    private lateinit var repository: TrainingRepository
    /**
     * The adapter's only data source; showTasks replaces its contents whole.
     */
    private val tasks = mutableListOf<TrainingTaskEntity>()
    private val adapter = TaskAdapter()

    companion object {
        fun newInstance() = TrainingCenterFragment()

        /** 任务状态 → 中文 */
        fun statusText(status: String): String = when (status) {
            "pending" -> "等待中"
            "training" -> "训练中"
            "completed" -> "已完成"
            "failed" -> "失败"
            else -> status
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTrainingCenterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repository = TrainingRepository(TrainingDatabase.getInstance(requireContext()).trainingDao(), ApiClient)

        binding.taskList.layoutManager = LinearLayoutManager(requireContext())
        binding.taskList.adapter = adapter
        // The isAdded check skips popping when the fragment is no longer attached.
        binding.backBtn.setOnClickListener { if (isAdded) parentFragmentManager.popBackStack() }
        binding.refreshBtn.setOnClickListener { loadTasks() }
        binding.newTaskBtn.setOnClickListener { chooseDatasetForNewTask() }
        loadTasks()
    }

    /** 先显示本地缓存，再从服务端刷新 */
    private fun loadTasks() {
        // Reads binding directly, so this must start while the view exists; only the step after
        // the remote fetch checks _binding.
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loading.visibility = View.VISIBLE
            showTasks(withContext(Dispatchers.IO) { repository.getLocalTasks() })
            val remote = withContext(Dispatchers.IO) { repository.fetchTasks() }
            val b = _binding ?: return@launch
            b.loading.visibility = View.GONE
            // The remote result replaces the cached one entirely, so an empty remote list shows
            // the empty view.
            showTasks(remote)
        }
    }

    private fun showTasks(list: List<TrainingTaskEntity>) {
        val b = _binding ?: return
        tasks.clear()
        tasks.addAll(list)
        // Every row is rebound because the whole list may have changed.
        adapter.notifyDataSetChanged()
        b.emptyView.visibility = if (tasks.isEmpty()) View.VISIBLE else View.GONE
        b.taskList.visibility = if (tasks.isEmpty()) View.GONE else View.VISIBLE
    }

    /** 新建任务：选择一个数据集 */
    private fun chooseDatasetForNewTask() {
        viewLifecycleOwner.lifecycleScope.launch {
            val datasets = withContext(Dispatchers.IO) { repository.fetchDatasets() }
            // The fragment may have been detached while the datasets were fetched.
            if (!isAdded) return@launch
            if (datasets.isEmpty()) {
                Toast.makeText(requireContext(), "暂无数据集，请先在「数据集标注」中创建", Toast.LENGTH_SHORT).show()
                return@launch
            }
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("选择训练数据集")
                .setItems(datasets.map { "${it.name}（${it.imageCount} 张）" }.toTypedArray()) { _, which ->
                    createAndStart(datasets[which])
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    private fun createAndStart(dataset: TrainingDatasetEntity) {
        viewLifecycleOwner.lifecycleScope.launch {
            _binding?.loading?.visibility = View.VISIBLE
            // Both calls run in one IO block and give one of three messages: create failed,
            // started, or created but not started.
            val msg = withContext(Dispatchers.IO) {
                val task = repository.createTrainingTask(dataset.id, "${dataset.name} 训练")
                when {
                    task == null -> "创建训练任务失败，请检查网络"
                    repository.startTrainingTask(task.id) -> "训练任务已启动"
                    else -> "训练任务已创建，启动失败"
                }
            }
            if (!isAdded) return@launch
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
            // Reloads so that the new task shows up in the list.
            loadTasks()
        }
    }

    private fun showLog(task: TrainingTaskEntity) {
        // Drops a blank log or error, joins what is left with a blank line, and falls back to
        // "暂无日志". For example, log "epoch 1" and error "OOM" give "epoch 1", an empty line, then
        // "错误：OOM".
        val text = listOfNotNull(
            task.trainingLog?.takeIf { it.isNotBlank() },
            task.errorMessage?.takeIf { it.isNotBlank() }?.let { "错误：$it" }
        ).joinToString("\n\n").ifEmpty { "暂无日志" }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(task.name ?: "训练日志")
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** 发布：激活该任务产出的模型版本 */
    private fun publish(task: TrainingTaskEntity) {
        // A task without a model returns silently.
        val modelId = task.modelId ?: return
        val token = ModelStore.token
        if (token == null) {
            Toast.makeText(requireContext(), "请先在「我的」页面登录", Toast.LENGTH_SHORT).show()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                // Any exception counts as a failure; the return value of the call is not looked
                // at.
                runCatching { ApiClient.activateModel(token, modelId) }.isSuccess
            }
            if (!isAdded) return@launch
            Toast.makeText(requireContext(), if (ok) "模型已发布" else "发布失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Declared inner so it can read tasks and call showLog and publish.
     */
    private inner class TaskAdapter : RecyclerView.Adapter<TaskAdapter.VH>() {
        inner class VH(val b: ItemTrainingTaskBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemTrainingTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = tasks.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val t = tasks[position]
            val b = holder.b
            b.taskName.text = t.name ?: "训练任务"
            b.taskStatus.text = statusText(t.status)
            // Clamped, so 120 shows as 100 and -5 shows as 0.
            b.progressBar.progress = t.progress.coerceIn(0, 100)
            // Shows the latest stamp available: completed, then started, then created.
            b.timeText.text = t.completedAt ?: t.startedAt ?: t.createdAt
            val hasMetrics = t.accuracy != null || t.loss != null
            b.metricsRow.visibility = if (hasMetrics) View.VISIBLE else View.GONE
            // Accuracy is taken as a fraction: 0.923 shows as "准确率 92.3%".
            b.accuracyText.text = t.accuracy?.let { "准确率 %.1f%%".format(it * 100) } ?: "准确率 --"
            b.lossText.text = t.loss?.let { "损失 %.4f".format(it) } ?: "损失 --"
            // Listeners are set on every bind because holders are reused, so each click acts on
            // the task bound now.
            b.viewLogBtn.setOnClickListener { showLog(t) }
            // Only a finished task with a model can be published.
            b.publishBtn.visibility = if (t.status == "completed" && t.modelId != null) View.VISIBLE else View.GONE
            b.publishBtn.setOnClickListener { publish(t) }
        }
    }
}
