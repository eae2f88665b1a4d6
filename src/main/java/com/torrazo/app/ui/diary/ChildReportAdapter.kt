/*
 * Binds a list of child profiles into cards inflated from item_diary_child, pairing each child
 * with its report looked up by child id. A caller passes both the list and the id-to-report map to
 * submitList, which swaps them in and redraws all rows. onBindViewHolder takes the child at the
 * position and that child's map entry, and the ViewHolder fills the card and wires its click to
 * the callback given at construction. A missing map entry and a null value are both shown as the
 * no-report state.
 */
package com.torrazo.app.ui.diary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torrazo.app.R
import com.torrazo.app.data.diary.entity.ChildProfile
import com.torrazo.app.data.diary.entity.DiaryReport

/**
 * 幼儿列表卡片 Adapter（RecyclerView 版）
 */
internal class ChildReportAdapter(
    private val onClick: (ChildProfile) -> Unit
) : RecyclerView.Adapter<ChildReportAdapter.ViewHolder>() {

    /**
     * Replaced only as a whole by submitList; getItemCount and onBindViewHolder read it directly.
     */
    private var children: List<ChildProfile> = emptyList()
    /**
     * Keyed by ChildProfile.id; a child absent from the map binds the same as one mapped to null.
     */
    private var reports: Map<Long, DiaryReport?> = emptyMap()

    fun submitList(
        children: List<ChildProfile>,
        reports: Map<Long, DiaryReport?>
    ) {
        this.children = children
        this.reports = reports
        // Every row is rebound, since no per-item difference between the old and new lists is
        // computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = children.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_diary_child, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val child = children[position]
        // A missing key yields null here, which bind treats as no report.
        holder.bind(child, reports[child.id], onClick)
    }

    class ViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val tvAvatar: TextView = itemView.findViewById(R.id.tv_avatar)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvClassroom: TextView = itemView.findViewById(R.id.tv_classroom)
        private val tvStatus: TextView = itemView.findViewById(R.id.tv_status)
        private val tvPreview: TextView = itemView.findViewById(R.id.tv_preview)
        private val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        /**
         * Whole-card container that receives the click listener in bind.
         */
        private val card: LinearLayout = itemView.findViewById(R.id.child_card)

        /**
         * Six background colors; the index comes from the child id, so a child keeps its color
         * across rebinds.
         */
        private val avatarColors = intArrayOf(
            0xFF4FC3F7.toInt(), 0xFF81C784.toInt(), 0xFFFFB74D.toInt(),
            0xFFCE93D8.toInt(), 0xFFEF5350.toInt(), 0xFFA1887F.toInt()
        )

        fun bind(
            child: ChildProfile,
            report: DiaryReport?,
            onClick: (ChildProfile) -> Unit
        ) {
            val ctx = itemView.context
            tvName.text = child.name
            tvClassroom.text = child.classroom
            // 空名字时头像显示“?”
            tvAvatar.text = child.name.firstOrNull()?.toString() ?: "?"
            // Example: id 7 gives 7 % 6 = 1, the second color, so ids six apart share a color.
            tvAvatar.setBackgroundColor(avatarColors[(child.id % avatarColors.size).toInt()])

            // Both branches set status, preview and date, so a recycled holder keeps nothing from
            // the row it showed before.
            if (report != null) {
                // 状态标签：0 草稿，1 已生成，2 已发送
                when (report.status) {
                    0 -> {
                        tvStatus.text = "📝 草稿"
                        tvStatus.setTextColor(0xFFFFB300.toInt())
                    }
                    1 -> {
                        tvStatus.text = "✅ 已生成"
                        tvStatus.setTextColor(0xFF3DDC84.toInt())
                    }
                    2 -> {
                        tvStatus.text = "📤 已发送"
                        tvStatus.setTextColor(0xFF4FC3F7.toInt())
                    }
                    else -> {
                        tvStatus.text = "—"
                        tvStatus.setTextColor(0xFF5C666C.toInt())
                    }
                }
                // 摘要预览优先取 overviewText，其次取 coverText
                tvPreview.text = report.overviewText ?: report.coverText ?: "点击查看详情"
                tvDate.text = "日期：${report.reportDate}"
            } else {
                tvStatus.text = "⏳ 暂无"
                tvStatus.setTextColor(0xFF5C666C.toInt())
                tvPreview.text = "今天还没有生成报告，点击「✨ 生成」按钮创建"
                tvDate.text = ""
            }

            // 用 lambda 捕获当前 child
            card.setOnClickListener { onClick(child) }
        }
    }
}
