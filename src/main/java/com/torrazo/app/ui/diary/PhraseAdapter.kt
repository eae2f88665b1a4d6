/*
 * Shows teacher phrases as rows with a category label, use count, enabled state and content, plus
 * edit and delete buttons that pass the row's phrase to the callbacks given at construction. The
 * list starts empty and is replaced as a whole each time submit is called, after which every row
 * is rebound.
 */
package com.torrazo.app.ui.diary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrazo.app.R
import com.torrazo.app.data.diary.entity.TeacherPhrase

/** 常用语列表适配器 */
class PhraseAdapter(
    private val onEdit: (TeacherPhrase) -> Unit,
    private val onDelete: (TeacherPhrase) -> Unit
) : RecyclerView.Adapter<PhraseAdapter.ViewHolder>() {

    private var phrases: List<TeacherPhrase> = emptyList()

    /**
     * A category missing from this map is shown as its raw string, so new categories still
     * display.
     */
    private val categoryLabels = mapOf(
        "opening" to "开场语", "meal" to "饮食", "sleep" to "午睡",
        "growth" to "成长", "closing" to "结束语", "other" to "其他"
    )

    /**
     * notifyDataSetChanged redraws every row; there is no per-item diffing.
     */
    fun submit(phrases: List<TeacherPhrase>) { this.phrases = phrases; notifyDataSetChanged() }
    override fun getItemCount() = phrases.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_teacher_phrase, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(phrases[position])

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvCategory: TextView = itemView.findViewById(R.id.tv_category)
        private val tvUseCount: TextView = itemView.findViewById(R.id.tv_use_count)
        private val tvEnabled: TextView = itemView.findViewById(R.id.tv_enabled)
        private val tvContent: TextView = itemView.findViewById(R.id.tv_content)
        private val btnEdit: TextView = itemView.findViewById(R.id.btn_edit)
        private val btnDelete: TextView = itemView.findViewById(R.id.btn_delete)

        fun bind(phrase: TeacherPhrase) {
            tvCategory.text = categoryLabels[phrase.category] ?: phrase.category
            tvUseCount.text = "已使用 ${phrase.useCount} 次"
            // A disabled phrase is still listed, only labelled as paused.
            tvEnabled.text = if (phrase.enabled) "✅ 启用" else "⏸️ 暂停"
            tvContent.text = phrase.content
            // Listeners are reset on every bind so a recycled holder's buttons act on the phrase
            // now shown, not on one bound earlier.
            btnEdit.setOnClickListener { onEdit(phrase) }
            btnDelete.setOnClickListener { onDelete(phrase) }
        }
    }
}
