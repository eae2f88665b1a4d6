/*
 * Binds each ModelItemState to one row of a RecyclerView showing a pet's cloud model: a meta line,
 * an avatar, a status badge, a training-status area and action buttons. Rows are in one of two
 * layouts: while a download runs only the progress bar and percent text show, otherwise the
 * buttons show and every click is handed to one of the constructor callbacks with the row's
 * CloudModel. The list is replaced wholesale through submit, or one row at a time by
 * updateProgress, and bound rows are redrawn through the adapter's notify calls.
 */
package com.torrazo.app.ui.models

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torrazo.app.R
import com.torrazo.app.api.CloudModel
import com.torrazo.app.databinding.ItemModelBinding

class ModelsAdapter(
    private var items: List<ModelItemState>,
    private val onAction: (CloudModel) -> Unit,
    private val onUse: (CloudModel) -> Unit,
    private val onThreshold: (CloudModel) -> Unit,
    private val onUpgrade: (CloudModel) -> Unit,
    private val onRollback: (CloudModel) -> Unit,
    private val onStrategy: (CloudModel) -> Unit,
    private val onTrainStatus: (CloudModel, String?) -> Unit,
) : RecyclerView.Adapter<ModelsAdapter.VH>() {

    class VH(val binding: ItemModelBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemModelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val state = items[position]
        val cloud = state.cloud
        val ctx = holder.binding.root.context

        holder.binding.petName.text = cloud.petName

        // 版本 + 精度
        val metaParts = mutableListOf<String>()
        // Parts are collected and joined with " · ", so absent values leave no empty separators.
        metaParts.add("v${cloud.version}")
        if (cloud.isActive) metaParts.add("当前发布")
        // Accuracy is a fraction cut down to a whole percent, for example 0.873 becomes "精度 87%".
        cloud.accuracy?.let { metaParts.add("精度 ${(it * 100).toInt()}%") }
        // Sizes of 1 MiB or less are left out; 5242880 bytes becomes 5120 after the first division
        // and then 5.0 after the float division, shown as "5.0MB".
        cloud.onnxSize?.takeIf { it > 1024 * 1024 }?.let {
            metaParts.add("${it / 1024 / 1024f}MB")
        }
        // Unlike accuracy this is rounded: 0.255 gives 25.5, which rounds to "阈值 26%".
        state.confThreshold?.let { metaParts.add("阈值 ${Math.round(it * 100)}%") }
        holder.binding.modelMeta.text = metaParts.joinToString(" · ")

        // 宠物头像
        if (cloud.petAvatar != null) {
            Glide.with(ctx).load(cloud.petAvatar)
                .placeholder(R.drawable.bg_pet_placeholder)
                .circleCrop()
                .into(holder.binding.petAvatar)
        } else {
            // A recycled row may hold another pet's avatar or a load still on its way.
            Glide.with(ctx).clear(holder.binding.petAvatar)
            holder.binding.petAvatar.setImageDrawable(null)
        }

        // 状态
        if (state.downloading) {
            // The badge and management buttons are hidden during a download, so only progress can
            // be seen and no second action can be started from this row.
            holder.binding.progressBar.visibility = View.VISIBLE
            holder.binding.downloadProgress.visibility = View.VISIBLE
            holder.binding.actionBtn.visibility = View.GONE
            holder.binding.statusBadge.visibility = View.GONE
            holder.binding.manageBtns.visibility = View.GONE
            holder.binding.progressBar.setProgress(state.progress, true)
            holder.binding.downloadProgress.text = ctx.getString(R.string.models_downloading, state.progress)
        } else {
            holder.binding.progressBar.visibility = View.GONE
            holder.binding.downloadProgress.visibility = View.GONE
            holder.binding.actionBtn.visibility = View.VISIBLE
            holder.binding.manageBtns.visibility = View.VISIBLE

            // 升级/回滚/策略按钮
            holder.binding.upgradeBtn.setOnClickListener { onUpgrade(cloud) }
            // Listeners are set again on every bind, so a recycled row always calls back with the
            // model it now shows.
            holder.binding.rollbackBtn.setOnClickListener { onRollback(cloud) }
            holder.binding.strategyBtn.setOnClickListener { onStrategy(cloud) }
            holder.binding.thresholdBtn.visibility = if (state.isDownloaded) View.VISIBLE else View.GONE
            holder.binding.thresholdBtn.setOnClickListener { onThreshold(cloud) }

            // Badge
            bindBadge(holder, state)

            // 训练进度条
            bindTrainStatus(holder, state, cloud)

            // 操作按钮
            if (state.isCurrent) {
                holder.binding.actionBtn.text = ctx.getString(R.string.models_using)
                // The same onAction callback serves both the "in use" and "download" labels, so
                // its handler receives only the model and not which label was tapped.
                holder.binding.actionBtn.setOnClickListener { onAction(cloud) }
            } else if (state.isDownloaded) {
                holder.binding.actionBtn.text = ctx.getString(R.string.models_use)
                holder.binding.actionBtn.setOnClickListener { onUse(cloud) }
            } else {
                holder.binding.actionBtn.text = ctx.getString(R.string.models_download)
                holder.binding.actionBtn.setOnClickListener { onAction(cloud) }
            }
        }
    }

    /**
     * isCurrent is checked first, so a model that is both current and downloaded gets the "in use"
     * badge; each badge's background is a translucent tint of its text color.
     */
    private fun bindBadge(holder: VH, item: ModelItemState) {
        val badge = holder.binding.statusBadge
        val ctx = badge.context
        when {
            item.isCurrent -> {
                badge.visibility = View.VISIBLE
                badge.text = ctx.getString(R.string.models_using)
                badge.backgroundTintList = ColorStateList.valueOf(
                    Color.parseColor("#33FFB300")
                )
                badge.setTextColor(Color.parseColor("#FFB300"))
            }
            item.isDownloaded -> {
                badge.visibility = View.VISIBLE
                badge.text = ctx.getString(R.string.models_ready)
                badge.backgroundTintList = ColorStateList.valueOf(
                    Color.parseColor("#263DDC84")
                )
                badge.setTextColor(Color.parseColor("#3DDC84"))
            }
            else -> {
                badge.visibility = View.GONE
            }
        }
    }

    private fun bindTrainStatus(holder: VH, item: ModelItemState, cloud: CloudModel) {
        val area = holder.binding.trainStatusArea
        // These three values count as still in progress; they get the amber color, the spinner and
        // a disabled upgrade button.
        val isTraining = item.trainStatus == "training" || item.trainStatus == "pending" || item.trainStatus == "awaiting_external"
        // Any other non-null value, including "failed" and values not listed here, opens the
        // status area; an unknown value is shown as raw text in red.
        val hasStatus = item.trainStatus != null && item.trainStatus != "ready" && item.trainStatus != "none"

        if (hasStatus) {
            area.visibility = View.VISIBLE
            holder.binding.trainStatus.text = when {
                isTraining -> "● 训练中 · 请稍候"
                item.trainStatus == "failed" -> "● 训练失败"
                else -> "● ${item.trainStatus}"
            }
            holder.binding.trainStatus.setTextColor(
                Color.parseColor(if (isTraining) "#FFB300" else "#FF5252")
            )
            holder.binding.trainProgress.visibility = if (isTraining) View.VISIBLE else View.GONE
            // The log text and the detail button show only when the log has non-blank text.
            holder.binding.trainLog.text = item.trainingLog ?: ""
            holder.binding.trainLog.visibility = if (item.trainingLog.isNullOrBlank()) View.GONE else View.VISIBLE
            holder.binding.trainDetailBtn.visibility = if (item.trainingLog.isNullOrBlank()) View.GONE else View.VISIBLE
            // 训练中禁用升级按钮
            holder.binding.upgradeBtn.isEnabled = !isTraining
            // 点击弹出详情
            val logText = item.trainingLog
            holder.binding.trainDetailBtn.setOnClickListener { onTrainStatus(cloud, logText) }
            holder.binding.trainStatus.setOnClickListener { onTrainStatus(cloud, logText) }
        } else {
            area.visibility = View.GONE
            // Enabling again here matters because a recycled row may have been disabled while it
            // showed a model in training.
            holder.binding.upgradeBtn.isEnabled = true
        }
    }

    fun submit(list: List<ModelItemState>) {
        items = list
        // Every row is rebound; there is no diffing, so even unchanged rows are redrawn.
        notifyDataSetChanged()
    }

    fun getState(position: Int): ModelItemState = items[position]

    /**
     * An unknown modelId is ignored. The state list is copied and not changed in place, and only
     * the matching row is redrawn.
     */
    fun updateProgress(modelId: String, progress: Int) {
        val idx = items.indexOfFirst { it.cloud.modelId == modelId }
        if (idx >= 0) {
            // downloading is always set to true here; it stays true until a new list arrives
            // through submit.
            val s = items[idx].copy(downloading = true, progress = progress)
            val newList = items.toMutableList(); newList[idx] = s; items = newList
            notifyItemChanged(idx)
        }
    }
}
