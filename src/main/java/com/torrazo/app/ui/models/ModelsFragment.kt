package com.torrazo.app.ui.models

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.CloudModel
import com.torrazo.app.api.ModelStatus
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.DialogNegativesBinding
import com.torrazo.app.databinding.DialogThresholdBinding
import com.torrazo.app.databinding.FragmentModelsBinding
import com.torrazo.app.ota.DiagLogger
import com.torrazo.app.ota.OtaManager
import com.torrazo.app.scene.SceneConfigs
import com.torrazo.app.ui.training.TrainingCenterFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 模型管理：云端模型列表（按场景筛选）、下载、使用、阈值、升级、回滚、策略、训练状态、负例集。
 */
class ModelsFragment : Fragment() {

    private var _binding: FragmentModelsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; coroutines check _binding after each
     * suspension.
     */
    private val binding get() = _binding!!

    private lateinit var adapter: ModelsAdapter
    private var cloudModels: List<CloudModel> = emptyList()
    private var statuses: Map<String, ModelStatus> = emptyMap()
    /** all / pet / kindergarten */
    private var sceneFilter = "all"
    /** 正在下载的模型 ID → 进度 */
    private val downloading = mutableMapOf<String, Int>()

    /** 打开中的负例对话框（图片选择结果回填用） */
    private var negativesDialog: DialogNegativesBinding? = null

    private val negativePicker = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> uri?.let { uploadNegativeImage(it) } }

    companion object {
        fun newInstance() = ModelsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentModelsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ModelsAdapter(
            emptyList(),
            onAction = { downloadModel(it) },
            onUse = { useModel(it) },
            onThreshold = { showThresholdDialog(it) },
            onUpgrade = { confirmUpgrade(it) },
            onRollback = { showRollbackDialog(it) },
            onStrategy = { openPage(StrategyFragment.newInstance(it.petId, it.petName, it.modelId)) },
            onTrainStatus = { cloud, log -> showTrainLog(cloud, log) },
        )
        binding.modelsList.layoutManager = LinearLayoutManager(requireContext())
        binding.modelsList.adapter = adapter

        binding.refreshBtn.setOnClickListener { loadModels() }
        binding.negativesBtn.setOnClickListener { showNegativesDialog() }
        binding.trainCenterBtn.setOnClickListener { openPage(TrainingCenterFragment.newInstance()) }

        binding.sceneFilter.setOnCheckedStateChangeListener { _, checkedIds ->
            sceneFilter = when {
                checkedIds.contains(R.id.filter_pet) -> "pet"
                checkedIds.contains(R.id.filter_kindergarten) -> "kindergarten"
                else -> "all"
            }
            render()
        }

        loadModels()
    }

    // ── 列表 ──

    private fun loadModels() {
        val token = ModelStore.token
        if (token == null) {
            cloudModels = emptyList()
            statuses = emptyMap()
            render()
            binding.emptyText.text = "请先在「我的」页登录"
            return
        }
        binding.loading.visibility = View.VISIBLE
        binding.emptyView.visibility = View.GONE
        binding.refreshBtn.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val models = withContext(Dispatchers.IO) { ApiClient.fetchOtaModels(token) }
                // Training status is extra information, so a failure here still shows the list.
                val st = withContext(Dispatchers.IO) {
                    runCatching { ApiClient.fetchModelStatus(token) }.getOrDefault(emptyList())
                }
                if (_binding == null) return@launch
                cloudModels = models
                statuses = st.associateBy { it.petId }
                binding.emptyText.text = getString(R.string.models_empty)
            } catch (e: Exception) {
                if (_binding == null) return@launch
                binding.emptyText.text = "加载失败：${e.message}"
            }
            binding.loading.visibility = View.GONE
            binding.refreshBtn.isEnabled = true
            render()
        }
    }

    /** 按场景筛选，合并本地下载、当前模型与训练状态 */
    private fun render() {
        if (_binding == null) return
        val currentId = ModelStore.getCurrentModel()?.modelId
        val items = cloudModels
            .filter { sceneFilter == "all" || it.scene == sceneFilter }
            .map { cloud ->
                val local = ModelStore.getLocalModel(cloud.modelId)
                val downloaded = local != null && local.filePath(ModelStore.modelsDirectory).exists()
                val status = statuses[cloud.petId]
                val progress = downloading[cloud.modelId]
                ModelItemState(
                    cloud = cloud,
                    isDownloaded = downloaded,
                    isCurrent = downloaded && cloud.modelId == currentId,
                    confThreshold = local?.confThreshold,
                    downloading = progress != null,
                    progress = progress ?: 0,
                    trainStatus = status?.status,
                    trainingLog = status?.trainingLog,
                )
            }
        adapter.submit(items)
        binding.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        binding.modelsList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    // ── 下载 / 使用 ──

    private fun downloadModel(cloud: CloudModel) {
        if (downloading.containsKey(cloud.modelId)) return
        downloading[cloud.modelId] = 0
        adapter.updateProgress(cloud.modelId, 0)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                OtaManager.downloadModel(cloud) { p ->
                    if (downloading.containsKey(cloud.modelId)) {
                        downloading[cloud.modelId] = p
                        adapter.updateProgress(cloud.modelId, p)
                    }
                }
                downloading.remove(cloud.modelId)
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), "${cloud.petName} v${cloud.version} 下载完成", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                downloading.remove(cloud.modelId)
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), "下载失败：${e.message}", Toast.LENGTH_LONG).show()
            }
            render()
        }
    }

    /** 设为当前模型，监控页下次启动即使用它 */
    private fun useModel(cloud: CloudModel) {
        ModelStore.setCurrentModel(cloud.modelId)
        Toast.makeText(requireContext(), "已切换到 ${cloud.petName} v${cloud.version}", Toast.LENGTH_SHORT).show()
        render()
    }

    // ── 阈值 ──

    private fun showThresholdDialog(cloud: CloudModel) {
        val local = ModelStore.getLocalModel(cloud.modelId)
        val default = SceneConfigs.get(cloud.scene)?.confThreshold ?: 0.65f
        val dlg = DialogThresholdBinding.inflate(layoutInflater)
        val slider = dlg.thresholdSlider
        slider.valueFrom = 0.05f
        slider.valueTo = 0.95f
        slider.stepSize = 0.01f
        val start = (local?.confThreshold ?: cloud.confThreshold)?.toFloat() ?: default
        // The slider rejects values off its steps, so the start value is rounded to a step.
        slider.value = (Math.round(start.coerceIn(0.05f, 0.95f) * 100) / 100f)
        dlg.thresholdValue.text = "${Math.round(slider.value * 100)}%"
        slider.addOnChangeListener { _, value, _ ->
            dlg.thresholdValue.text = "${Math.round(value * 100)}%"
        }

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("${cloud.petName} · 置信度阈值")
            .setView(dlg.root)
            .setNegativeButton(R.string.pets_cancel, null)
            .setPositiveButton("保存") { _, _ ->
                saveThreshold(cloud, (Math.round(slider.value * 100) / 100.0))
            }
            .create()
        // 恢复默认：清除模型阈值，使用场景默认值
        dlg.resetBtn.setOnClickListener {
            saveThreshold(cloud, null)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun saveThreshold(cloud: CloudModel, value: Double?) {
        ModelStore.updateConfThreshold(cloud.modelId, value)
        render()
        val token = ModelStore.token ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { ApiClient.updateModelThreshold(token, cloud.modelId, value) }
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), "阈值已保存", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), "阈值同步失败：${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── 升级 / 回滚 / 训练状态 ──

    private fun confirmUpgrade(cloud: CloudModel) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.models_upgrade)
            .setMessage("用「${cloud.petName}」的最新照片重新训练一个新版本？")
            .setNegativeButton(R.string.pets_cancel, null)
            .setPositiveButton(R.string.models_upgrade) { _, _ ->
                val token = ModelStore.token ?: return@setPositiveButton
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        val m = withContext(Dispatchers.IO) { ApiClient.upgradeModel(token, cloud.petId) }
                        if (_binding == null) return@launch
                        Toast.makeText(requireContext(), "已提交训练：v${m.version}", Toast.LENGTH_SHORT).show()
                        loadModels()
                    } catch (e: Exception) {
                        if (_binding == null) return@launch
                        Toast.makeText(requireContext(), "升级失败：${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            .show()
    }

    private fun showRollbackDialog(cloud: CloudModel) {
        val token = ModelStore.token ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val history = try {
                withContext(Dispatchers.IO) { ApiClient.fetchPetModelHistory(token, cloud.petId) }
            } catch (e: Exception) {
                if (_binding != null) {
                    Toast.makeText(requireContext(), "加载历史版本失败：${e.message}", Toast.LENGTH_LONG).show()
                }
                return@launch
            }
            if (_binding == null) return@launch
            val versions = history.sortedByDescending { it.version }
            if (versions.isEmpty()) {
                Toast.makeText(requireContext(), "暂无历史版本", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val labels = versions.map { m ->
                buildString {
                    append("v${m.version}")
                    m.accuracy?.let { append(" · 精度 ${(it * 100).toInt()}%") }
                    if (m.isActive) append(" · 当前发布")
                    m.updatedAt?.let { append(" · $it") }
                }
            }.toTypedArray()
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("${cloud.petName} · ${getString(R.string.models_rollback)}")
                .setItems(labels) { _, which -> activateVersion(versions[which]) }
                .setNegativeButton(R.string.pets_cancel, null)
                .show()
        }
    }

    private fun activateVersion(model: CloudModel) {
        val token = ModelStore.token ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val m = withContext(Dispatchers.IO) { ApiClient.activateModel(token, model.modelId) }
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), "已切换到 v${m.version}", Toast.LENGTH_SHORT).show()
                loadModels()
            } catch (e: Exception) {
                if (_binding == null) return@launch
                Toast.makeText(requireContext(), "回滚失败：${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showTrainLog(cloud: CloudModel, log: String?) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("${cloud.petName} · 训练状态")
            .setMessage(log?.ifBlank { null } ?: "暂无训练日志")
            .setPositiveButton("知道了", null)
            .show()
    }

    // ── 负例集 ──

    private fun showNegativesDialog() {
        val token = ModelStore.token
        if (token == null) {
            Toast.makeText(requireContext(), "请先在「我的」页登录", Toast.LENGTH_SHORT).show()
            return
        }
        val dlg = DialogNegativesBinding.inflate(layoutInflater)
        negativesDialog = dlg
        setNegativeCategories(dlg, emptyList())
        dlg.addUrlBtn.setOnClickListener {
            val url = dlg.negUrlInput.text?.toString()?.trim().orEmpty()
            if (url.isEmpty()) {
                dlg.negStatus.text = "请输入图片地址"
                return@setOnClickListener
            }
            val category = dlg.negCategorySpinner.selectedItem?.toString() ?: "other"
            dlg.negStatus.text = "提交中…"
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) { ApiClient.addNegativeFromUrl(token, url, category) }
                    dlg.negStatus.text = "已添加"
                    dlg.negUrlInput.setText("")
                    loadNegativeStats(dlg, token)
                } catch (e: Exception) {
                    dlg.negStatus.text = "添加失败：${e.message}"
                }
            }
        }
        dlg.uploadImgBtn.setOnClickListener {
            negativePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.models_negatives)
            .setView(dlg.root)
            .setPositiveButton("关闭", null)
            .setOnDismissListener { if (negativesDialog === dlg) negativesDialog = null }
            .show()
        loadNegativeStats(dlg, token)
    }

    private fun loadNegativeStats(dlg: DialogNegativesBinding, token: String) {
        dlg.negStats.text = getString(R.string.models_loading)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val stats = withContext(Dispatchers.IO) { ApiClient.fetchNegativeStats(token) }
                dlg.negStats.text = "共 ${stats.total} 张 · ${String.format("%.1f", stats.totalSizeBytes / 1024.0 / 1024.0)}MB"
                dlg.negCategories.text = if (stats.byCategory.isEmpty()) "暂无分类"
                    else stats.byCategory.entries.joinToString("  ·  ") { "${it.key}：${it.value}" }
                setNegativeCategories(dlg, stats.byCategory.keys.sorted())
            } catch (e: Exception) {
                dlg.negStats.text = "统计加载失败：${e.message}"
            }
        }
    }

    /** 分类下拉：服务端已有的分类；还没有时只有 other */
    private fun setNegativeCategories(dlg: DialogNegativesBinding, categories: List<String>) {
        val list = categories.ifEmpty { listOf("other") }
        val previous = dlg.negCategorySpinner.selectedItem?.toString()
        dlg.negCategorySpinner.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, list)
        previous?.let { list.indexOf(it) }?.takeIf { it >= 0 }?.let { dlg.negCategorySpinner.setSelection(it) }
    }

    private fun uploadNegativeImage(uri: Uri) {
        val dlg = negativesDialog ?: return
        val token = ModelStore.token ?: return
        val category = dlg.negCategorySpinner.selectedItem?.toString() ?: "other"
        dlg.negStatus.text = "上传中…"
        val ctx = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val file = withContext(Dispatchers.IO) {
                    val out = File(ctx.cacheDir, "negative_${System.currentTimeMillis()}.jpg")
                    ctx.contentResolver.openInputStream(uri)?.use { input ->
                        out.outputStream().use { input.copyTo(it) }
                    } ?: throw IllegalStateException("图片读取失败")
                    out
                }
                try {
                    withContext(Dispatchers.IO) { ApiClient.uploadNegative(token, file, category) }
                } finally {
                    file.delete()
                }
                dlg.negStatus.text = "已上传"
                loadNegativeStats(dlg, token)
            } catch (e: Exception) {
                DiagLogger.logWarning("Models", "负例上传失败: ${e.message}")
                dlg.negStatus.text = "上传失败：${e.message}"
            }
        }
    }

    // ── 子页面 ──

    private fun openPage(fragment: Fragment) {
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter, R.anim.fragment_exit)
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        negativesDialog = null
        _binding = null
    }
}
