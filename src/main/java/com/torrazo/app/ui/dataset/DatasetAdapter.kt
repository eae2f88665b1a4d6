/*
 * Binds a fixed list of training dataset entities into RecyclerView rows, each showing the name,
 * the image and annotation counts, and a combined "source · status" label. Row tap, row long press
 * and the train button each pass the bound entity to a callback supplied by the caller. The train
 * button is shown only for datasets whose status is "ready" or "in_use".
 */
package com.torrazo.app.ui.dataset

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torrazo.app.data.training.entity.TrainingDatasetEntity
import com.torrazo.app.databinding.ItemTrainingDatasetBinding

class DatasetAdapter(
    private val items: List<TrainingDatasetEntity>,
    private val onTrain: (TrainingDatasetEntity) -> Unit = {},
    private val onLongClick: (TrainingDatasetEntity) -> Unit = {},
    private val onClick: (TrainingDatasetEntity) -> Unit
) : RecyclerView.Adapter<DatasetAdapter.VH>() {

    // Holds the row's view references once, so binding does not look them up again for each
    // recycled row.
    class VH(val binding: ItemTrainingDatasetBinding) : RecyclerView.ViewHolder(binding.root) {
        val emoji: TextView = binding.emoji
        val name: TextView = binding.name
        val stats: TextView = binding.stats
        val source: TextView = binding.source
        val trainBtn: MaterialButton = binding.trainBtn
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemTrainingDatasetBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.stats.text = "${item.imageCount} 张图片 · ${item.annotatedCount} 已标注"
        holder.source.text = sourceText(item)
        // Visibility is set in both branches because holders are recycled, and a row would
        // otherwise keep the button state of the dataset it showed before.
        holder.trainBtn.visibility = if (item.status == "ready" || item.status == "in_use") View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(item) }
        holder.trainBtn.setOnClickListener { onTrain(item) }
        // Returning true consumes the long press, so the ordinary click callback does not also
        // fire for the same gesture.
        holder.itemView.setOnLongClickListener { onLongClick(item); true }
    }

    override fun getItemCount(): Int = items.size

    // Unknown source or status codes are shown as their raw strings; for example, source "monitor"
    // with status "ready" gives "监控导入 · 可用", while status "archived" gives "监控导入 · archived".
    private fun sourceText(item: TrainingDatasetEntity): String {
        val sourceLabel = when (item.source) {
            "monitor" -> "监控导入"
            "diary" -> "日记导入"
            "annotation" -> "标注导入"
            "manual" -> "手动创建"
            else -> item.source
        }
        val statusLabel = when (item.status) {
            "building" -> "构建中"
            "ready" -> "可用"
            "in_use" -> "训练中"
            else -> item.status
        }
        return "$sourceLabel · $statusLabel"
    }
}
