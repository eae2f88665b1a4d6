/*
 * Renders teacher-imported photos as rows, each with a section emoji, a status label, an info line
 * (matched child, section, confidence), the import time and a set of action buttons chosen by
 * status. The host passes four callbacks at construction and later calls submit with the current
 * children and photos. Rows resolve child names against the latest children list, and each button
 * hands that row's photo back to one of the callbacks.
 */
package com.torrazo.app.ui.diary

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrazo.app.R
import com.torrazo.app.data.diary.entity.ChildProfile
import com.torrazo.app.data.diary.entity.TeacherImportPhoto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 教师导入照片列表适配器 */
class PhotoAdapter(
    private var children: List<ChildProfile>,
    val onConfirm: (TeacherImportPhoto) -> Unit,
    val onIgnore: (TeacherImportPhoto) -> Unit,
    val onReAnalyze: (TeacherImportPhoto) -> Unit,
    val onAssign: (TeacherImportPhoto) -> Unit
) : RecyclerView.Adapter<PhotoAdapter.ViewHolder>() {

    /**
     * Starts empty, so the list shows no rows until submit is called.
     */
    private var photos: List<TeacherImportPhoto> = emptyList()

    fun submit(children: List<ChildProfile>, photos: List<TeacherImportPhoto>) {
        // Both lists are replaced together because rows look up child names in children;
        // notifyDataSetChanged then rebinds every visible row.
        this.children = children; this.photos = photos; notifyDataSetChanged()
    }

    override fun getItemCount() = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_teacher_photo, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(photos[position])

    /**
     * A section key not found here shows a fallback label in the info line.
     */
    private val sectionNames = mapOf("moment" to "精彩瞬间", "meal" to "饮食时光", "sleep" to "午睡时光", "activity" to "活动")

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvThumb: TextView = itemView.findViewById(R.id.tv_thumb)
        private val tvStatus: TextView = itemView.findViewById(R.id.tv_status)
        private val tvInfo: TextView = itemView.findViewById(R.id.tv_info)
        private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val actionGroup: LinearLayout = itemView.findViewById(R.id.action_group)
        private val emojis = arrayOf("🌅", "🍚", "😴", "🧩")

        fun bind(photo: TeacherImportPhoto) {
            val ctx = itemView.context

            // 缩略图 emoji 占位
            tvThumb.text = when (photo.section) {
                "moment" -> "🌅"; "meal" -> "🍚"; "sleep" -> "😴"; "activity" -> "🧩"; else -> "📷"
            }

            // 状态
            tvStatus.text = when (photo.status) {
                // Status codes 0 to 3 drive both this label and the buttons below; any other value
                // shows a dash and gets no buttons.
                0 -> "🔍 待 AI 分析"; 1 -> "🤔 待教师确认"; 2 -> "✅ 已确认"; 3 -> "🙈 已忽略"; else -> "—"
            }

            // 信息行
            val childName = photo.childId?.let { cid -> children.find { it.id == cid }?.name ?: "未识别" } ?: "未识别"
            val sectName = sectionNames[photo.section] ?: "未分类"
            // Confidence is scaled and truncated, e.g. 0.876 becomes 87; a null value means no
            // score yet.
            val conf = photo.confidence?.let { "${(it * 100).toInt()}% 置信" } ?: "未分析"
            tvInfo.text = "👧 $childName · 📂 $sectName · 🎯 $conf"

            // 时间
            val sdf = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
            // createdAt is treated as epoch milliseconds and shown as month-day hour:minute in the
            // device's default time zone.
            tvTime.text = "导入于 ${sdf.format(Date(photo.createdAt))}"

            // 操作按钮
            actionGroup.removeAllViews()
            // Statuses 0, 2 and 3 all route to onReAnalyze; only status 1 offers confirm, ignore
            // and reassign.
            when (photo.status) {
                0 -> {
                    actionGroup.addView(actionBtn(ctx, "分析", 0xFF3DDC84.toInt()) { onReAnalyze(photo) })
                }
                1 -> {
                    actionGroup.addView(actionBtn(ctx, "确认", 0xFF3DDC84.toInt()) { onConfirm(photo) })
                    // The 4 dp top margin spaces the second and third buttons from the one before.
                    actionGroup.addView(actionBtn(ctx, "忽略", 0xFF5C666C.toInt(), topPad = 4) { onIgnore(photo) })
                    actionGroup.addView(actionBtn(ctx, "重选", 0xFF9AA5AB.toInt(), topPad = 4) { onAssign(photo) })
                }
                2 -> {
                    actionGroup.addView(actionBtn(ctx, "撤销", 0xFF9AA5AB.toInt()) { onReAnalyze(photo) })
                }
                3 -> {
                    actionGroup.addView(actionBtn(ctx, "恢复", 0xFF9AA5AB.toInt()) { onReAnalyze(photo) })
                }
            }
        }

        // Builds one rounded, dark-backed text button. All sizes go through dpPx so they scale
        // with screen density.
        private fun actionBtn(ctx: Context, label: String, textColor: Int, topPad: Int = 0, onClick: () -> Unit): TextView {
            return TextView(ctx).apply {
                text = label; textSize = 11f; setTextColor(textColor)
                setPadding(dpPx(8), dpPx(4), dpPx(8), dpPx(4))
                background = GradientDrawable().apply { setColor(0xFF1E2428.toInt()); cornerRadius = dpPx(8).toFloat() }
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = dpPx(topPad) }
                setOnClickListener { onClick() }
            }
        }
        // Truncates the scaled value, e.g. 8 dp at density 2.75 gives 22 px.
        private fun dpPx(v: Int) = (v * itemView.resources.displayMetrics.density).toInt()
    }
}
