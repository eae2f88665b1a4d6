package com.torrazo.app.ui.models

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.torrazo.app.R
import com.torrazo.app.api.ApiClient
import com.torrazo.app.api.CloudModel
import com.torrazo.app.data.ModelStore
import com.torrazo.app.databinding.FragmentStrategyBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 模型策略页：每个版本一个标签，显示该版本的训练策略说明，可复制。
 */
class StrategyFragment : Fragment() {

    private var _binding: FragmentStrategyBinding? = null
    private val binding get() = _binding!!

    private var versions: List<CloudModel> = emptyList()
    private var shownText: String = ""

    companion object {
        /**
         * [modelId] 是进入时选中的版本。
         */
        fun newInstance(petId: String, petName: String, modelId: String) = StrategyFragment().apply {
            arguments = Bundle().apply {
                putString("pet_id", petId)
                putString("pet_name", petName)
                putString("model_id", modelId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentStrategyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.backBtn.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.copyBtn.setOnClickListener { copyStrategy() }
        loadVersions()
    }

    private fun loadVersions() {
        val petId = arguments?.getString("pet_id") ?: ""
        val token = ModelStore.token
        if (token == null) {
            showText("请先在「我的」页登录")
            return
        }
        showText(getString(R.string.models_loading))
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val history = withContext(Dispatchers.IO) { ApiClient.fetchPetModelHistory(token, petId) }
                if (_binding == null) return@launch
                versions = history.sortedByDescending { it.version }
                buildChips()
            } catch (e: Exception) {
                if (_binding == null) return@launch
                showText("加载失败：${e.message}")
            }
        }
    }

    private fun buildChips() {
        binding.chipsContainer.removeAllViews()
        if (versions.isEmpty()) {
            binding.versionBadge.text = arguments?.getString("pet_name") ?: ""
            showText("暂无版本")
            return
        }
        val wanted = arguments?.getString("model_id")
        val chips = versions.map { m ->
            Chip(requireContext()).apply {
                text = "v${m.version}"
                isCheckable = true
                setOnClickListener { select(m) }
            }.also { binding.chipsContainer.addView(it) }
        }
        val selectedIndex = versions.indexOfFirst { it.modelId == wanted }.takeIf { it >= 0 } ?: 0
        chips[selectedIndex].isChecked = true
        select(versions[selectedIndex])
    }

    private fun select(model: CloudModel) {
        // One chip checked at a time: the chips sit in a plain LinearLayout, not a ChipGroup.
        for (i in 0 until binding.chipsContainer.childCount) {
            (binding.chipsContainer.getChildAt(i) as? Chip)?.isChecked = versions.getOrNull(i) == model
        }
        binding.versionBadge.text = buildString {
            append("${model.petName} · v${model.version}")
            if (model.isActive) append(" · 当前发布")
            model.accuracy?.let { append(" · 精度 ${(it * 100).toInt()}%") }
        }
        showText(model.strategy ?: "该版本暂无策略说明")
        shownText = model.strategy ?: ""
    }

    private fun showText(text: String) {
        shownText = ""
        binding.contentContainer.removeAllViews()
        binding.contentContainer.addView(TextView(requireContext()).apply {
            this.text = text
            setTextIsSelectable(true)
        })
    }

    private fun copyStrategy() {
        if (shownText.isBlank()) {
            Toast.makeText(requireContext(), "暂无可复制的内容", Toast.LENGTH_SHORT).show()
            return
        }
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("strategy", shownText))
        Toast.makeText(requireContext(), "已复制", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
