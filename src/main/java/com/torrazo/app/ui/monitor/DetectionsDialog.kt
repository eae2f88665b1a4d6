/*
 * Shows the stored detection records in a dialog, one row per record with a thumbnail, pet name,
 * time and confidence. Tapping a row opens its snapshot enlarged, the row's delete button removes
 * that record and its image file, and the clear button removes all records; both removals ask for
 * confirmation first. onCreateDialog finds the views, builds the Adapter with two callbacks that
 * lead back into this fragment, and then loads the list. Every change is followed by refresh,
 * which reads the whole list from ModelStore again and replaces the adapter's contents.
 */
package com.torrazo.app.ui.monitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torrazo.app.R
import com.torrazo.app.data.DetectionRecord
import com.torrazo.app.data.ModelStore

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

/**
 * 检测事件列表对话框：展示历史检测截图，支持查看大图、删除、清空。
 */
class DetectionsDialog : DialogFragment() {

    /**
     * These are assigned in onCreateDialog, and refresh reads all three, so refresh must not run
     * before that point.
     */
    private lateinit var adapter: Adapter
    private lateinit var emptyView: TextView
    private lateinit var countText: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_detections, null)
        emptyView = view.findViewById(R.id.empty_view)
        countText = view.findViewById(R.id.detection_count)
        val recycler = view.findViewById<RecyclerView>(R.id.detection_list)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // The adapter only reports clicks; the confirmation dialogs and the store updates happen
        // in the fragment methods passed here.
        adapter = Adapter(
            onView = { showFullImage(it) },
            onDelete = { deleteRecord(it) }
        )
        recycler.adapter = adapter
        // This runs after the adapter and both text views are set, because refresh would throw
        // UninitializedPropertyAccessException if any of them were still unset.
        refresh()

        view.findViewById<View>(R.id.clear_btn).setOnClickListener {
            // When the list is empty the button does nothing, and no confirmation is shown.
            if (adapter.itemCount == 0) return@setOnClickListener
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("清空检测事件")
                .setMessage("确定删除全部检测事件及截图？")
                .setPositiveButton("清空") { _, _ ->
                    ModelStore.clearDetections()
                    refresh()
                }
                .setNegativeButton("取消", null)
                .show()
        }
        view.findViewById<View>(R.id.close_btn).setOnClickListener { dismiss() }

        return MaterialAlertDialogBuilder(requireContext())
            .setView(view)
            .create()
    }

    private fun refresh() {
        // Each refresh reads the records again, passing 50 to getDetections, so the UI shows
        // whatever the store returns rather than a locally edited list.
        val list = ModelStore.getDetections(50)
        adapter.submit(list)
        // The empty view is shown only when no records come back; otherwise it is hidden with
        // GONE.
        emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        countText.text = "共 ${list.size} 条 · 截图保留最近 50 张"
    }

    private fun showFullImage(record: DetectionRecord) {
        // A record with no snapshot path opens nothing when tapped.
        val path = record.snapshotPath ?: return
        val img = ImageView(requireContext()).apply {
            setPadding(24, 24, 24, 24)
            adjustViewBounds = true
            Glide.with(requireContext()).load(File(path)).into(this)
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("${record.petName} · ${(record.confidence * 100).roundToInt()}%")
            .setView(img)
            .setPositiveButton("关闭", null)
            .show()
    }

    private fun deleteRecord(record: DetectionRecord) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("删除事件")
            .setMessage("确定删除这条检测事件及其截图？")
            .setPositiveButton("删除") { _, _ ->
                ModelStore.deleteDetection(record.id)
                // The record is removed from the store first. The file delete is wrapped in
                // runCatching, so an exception doesn't escape the click handler, and a false
                // result from delete is ignored.
                record.snapshotPath?.let { runCatching { File(it).delete() } }
                refresh()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private class Adapter(
        private val onView: (DetectionRecord) -> Unit,
        private val onDelete: (DetectionRecord) -> Unit
    ) : RecyclerView.Adapter<Adapter.VH>() {

        private var items: List<DetectionRecord> = emptyList()

        /**
         * The whole list is replaced and notifyDataSetChanged redraws every row, because no
         * per-item diff is computed.
         */
        fun submit(list: List<DetectionRecord>) {
            items = list
            notifyDataSetChanged()
        }

        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val thumb: ImageView = view.findViewById(R.id.thumb)
            val petName: TextView = view.findViewById(R.id.pet_name)
            val meta: TextView = view.findViewById(R.id.meta)
            val deleteBtn: View = view.findViewById(R.id.delete_btn)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detection, parent, false)
            return VH(v)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val r = items[position]
            val ctx = holder.itemView.context
            holder.petName.text = r.petName
            // The timestamp is used as epoch milliseconds through Date(Long) and shown as
            // month-day and a 24-hour time with seconds.
            val time = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(Date(r.timestamp))
            holder.meta.text = "$time · 置信度 ${(r.confidence * 100).roundToInt()}%"
            val path = r.snapshotPath
            // A null path sets the placeholder explicitly, which also replaces any image left in a
            // recycled holder.
            if (path != null) {
                Glide.with(ctx).load(File(path)).centerCrop().into(holder.thumb)
            } else {
                holder.thumb.setImageResource(R.drawable.bg_pet_placeholder)
            }
            // The listeners are set again on each bind, so they capture this position's record
            // rather than one from an earlier binding of the recycled view.
            holder.itemView.setOnClickListener { onView(r) }
            holder.deleteBtn.setOnClickListener { onDelete(r) }
        }
    }
}
