/*
 * Shows the training datasets as a list and lets the user create, train, delete or open one.
 * onViewCreated builds a TrainingRepository, then the adapter and click listeners, and then loads
 * the data. Each action runs its repository call in the view lifecycle coroutine scope and redraws
 * the shared datasets list through updateList. Creating a dataset goes through a dialog panel
 * inside the layout that is shown and hidden by visibility. Messages appear as Snackbars, and only
 * while a view exists.
 */
package com.torrazo.app.ui.dataset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.data.training.TrainingDatabase
import com.torrazo.app.data.training.TrainingRepository
import com.torrazo.app.data.training.entity.TrainingDatasetEntity
import com.torrazo.app.databinding.FragmentDatasetListBinding
import kotlinx.coroutines.launch

class DatasetListFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. The binding getter
     * throws through !! outside that window, so code that resumes after a suspend call checks
     * _binding first.
     */
    private var _binding: FragmentDatasetListBinding? = null
    private val binding get() = _binding!!

    private lateinit var repository: TrainingRepository

    /**
     * This same list object is handed to DatasetAdapter in setupRecyclerView, so updateList
     * refills it in place and then notifies the adapter.
     */
    private val datasets = mutableListOf<TrainingDatasetEntity>()
    private lateinit var adapter: DatasetAdapter

    companion object {
        fun newInstance() = DatasetListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDatasetListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here: repository is set before setupListeners and loadDatasets use it, and
        // adapter is built before loadDatasets reaches updateList. Both are lateinit and would
        // throw if read first.
        val db = TrainingDatabase.getInstance(requireContext())
        repository = TrainingRepository(db.trainingDao(), ApiClient)
        setupRecyclerView()
        setupListeners()
        loadDatasets()
    }

    private fun setupRecyclerView() {
        adapter = DatasetAdapter(
            datasets,
            onTrain = { trainDataset(it) },
            onLongClick = { confirmDelete(it) }
        ) { dataset ->
            // 点击进入数据集详情
            if (isAdded) {
                // The detail screen replaces this fragment in fragment_container and is pushed on
                // the back stack, so Back returns to the list. The state-loss variant lets the
                // commit go through even after the state was saved.
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, DatasetDetailFragment.newInstance(dataset.id))
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
        }

        binding.datasetList.layoutManager = LinearLayoutManager(requireContext())
        binding.datasetList.adapter = adapter
    }

    private fun setupListeners() {
        // 创建按钮
        binding.createBtn.setOnClickListener {
            if (isAdded) {
                // Both fields are cleared each time the panel opens, so an earlier entry does not
                // carry over.
                binding.nameInput.text?.clear()
                binding.descInput.text?.clear()
                binding.createDialog.visibility = View.VISIBLE
            }
        }

        // 点击背景关闭弹窗
        binding.createDialog.setOnClickListener { view ->
            if (view.id == binding.dialogContent.id) return@setOnClickListener
            // A click is ignored when the clicked view has the id of dialogContent; any other
            // click on the panel hides it.
            binding.createDialog.visibility = View.GONE
        }

        // 取消按钮
        binding.cancelBtn.setOnClickListener {
            binding.createDialog.visibility = View.GONE
        }

        // 确定按钮
        binding.confirmBtn.setOnClickListener {
            // The name is trimmed first, so input of only spaces, e.g. "   ", becomes "" and is
            // rejected with a prompt while the panel stays open. An empty description is allowed.
            val name = binding.nameInput.text?.toString()?.trim() ?: ""
            if (name.isEmpty()) {
                showToast("请输入数据集名称")
                return@setOnClickListener
            }
            val desc = binding.descInput.text?.toString()?.trim() ?: ""
            // The panel closes before the network call, and the loading indicator in createDataset
            // covers the wait.
            binding.createDialog.visibility = View.GONE
            createDataset(name, desc)
        }
    }

    private fun createDataset(name: String, desc: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loading.visibility = View.VISIBLE
            val result = repository.createDataset(name, desc)
            // The list's view may be gone by now (a data set opened meanwhile).
            if (_binding == null) return@launch
            binding.loading.visibility = View.GONE

            // A null result means the repository could not create the dataset. On success the list
            // is reloaded from the local store, not fetched from the server.
            if (result == null) {
                showToast("创建失败，请检查网络")
            } else {
                showToast("数据集「${result.name}」创建成功")
                // 刷新列表
                updateList(repository.getLocalDatasets())
            }
        }
    }

    /**
     * 训练：为该数据集新建训练任务并启动（进度在训练中心查看）
     */
    private fun trainDataset(dataset: TrainingDatasetEntity) {
        viewLifecycleOwner.lifecycleScope.launch {
            val task = repository.createTrainingTask(dataset.id, "${dataset.name} 训练")
            showToast(
                when {
                    // task.id is read only after the null branch, and startTrainingTask runs only
                    // once a task exists. If it returns false, the user is told the task was
                    // created but did not start.
                    task == null -> "创建训练任务失败，请检查网络"
                    repository.startTrainingTask(task.id) -> "训练任务已启动，可在训练中心查看"
                    else -> "训练任务已创建，启动失败"
                }
            )
        }
    }

    /**
     * 长按删除数据集（确认后删除服务端与本地缓存）
     */
    private fun confirmDelete(dataset: TrainingDatasetEntity) {
        if (!isAdded) return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("删除数据集")
            .setMessage("确定删除「${dataset.name}」？图片与标注将一并删除。")
            .setPositiveButton("删除") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch {
                    val ok = repository.deleteDataset(dataset.id)
                    showToast(if (ok) "已删除「${dataset.name}」" else "删除失败，请检查网络")
                    // The list is refreshed only on success, and only if the view still exists.
                    if (ok && _binding != null) updateList(repository.getLocalDatasets())
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * 加载数据集：先显示本地缓存，再从服务端刷新
     */
    private fun loadDatasets() {
        viewLifecycleOwner.lifecycleScope.launch {
            binding.loading.visibility = View.VISIBLE

            // 先显示本地缓存
            val local = repository.getLocalDatasets()
            // The local cache is shown first so the list is not blank during the fetch. The server
            // result then replaces it entirely in updateList.
            updateList(local)

            // 再从服务端拉取
            val remote = repository.fetchDatasets()
            binding.loading.visibility = View.GONE
            updateList(remote)
        }
    }

    private fun updateList(list: List<TrainingDatasetEntity>) {
        datasets.clear()
        datasets.addAll(list)
        // Every row is redrawn because the whole list was replaced.
        adapter.notifyDataSetChanged()

        // An empty list, e.g. after deleting the last dataset, shows emptyView and hides the
        // RecyclerView. Any item reverses that.
        if (datasets.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.datasetList.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.datasetList.visibility = View.VISIBLE
        }
    }

    private fun showToast(msg: String) {
        // Skips the message when the fragment is detached or its view is gone.
        if (isAdded && _binding != null) {
            Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view is not held while the fragment itself lives on, for
        // example on the back stack.
        _binding = null
    }
}
