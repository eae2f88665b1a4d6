/*
 * Imports picked images into app-private storage, records each as an import photo with status 0,
 * then simulates analysis by filling in a child, a section and a random confidence and moving it
 * to status 1. A row of tabs filters the list by status: 1 to confirm, 2 confirmed, 0 awaiting
 * analysis, 3 ignored. Refresh reloads the children and the photos for the selected status from
 * the repository and hands both to the adapter. Row actions confirm, ignore, re-analyze, or open a
 * two-step dialog that sets the child and section by hand. Each action writes through the
 * repository and then calls refresh, so the list is reread rather than edited in place.
 */
package com.torrazo.app.ui.diary

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrazo.app.R
import com.torrazo.app.data.diary.DiaryRepository
import com.torrazo.app.data.diary.entity.ChildProfile
import com.torrazo.app.data.diary.entity.TeacherImportPhoto
import java.io.File
import java.io.FileOutputStream
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * 老师导入照片管理
 *
 * 流程：选择图片 → AI（模拟）分析身份/板块/置信度 → 确认更新到目标日记。
 */
class TeacherImageFragment : Fragment() {

    /**
     * Created in onCreateView; refresh, import and the row actions all run after that point.
     */
    lateinit var repo: DiaryRepository
    private lateinit var recycler: RecyclerView
    private lateinit var tabContainer: LinearLayout
    private var adapter: PhotoAdapter? = null
    /**
     * Status code of the selected tab, starting on status 1 (to confirm).
     */
    private var currentFilter = 1
    /**
     * Snapshot from the last refresh; analysis and the assignment dialog index into it, so before
     * that refresh completes they see an empty list and leave childId null.
     */
    private var children: List<ChildProfile> = emptyList()
    private var photos: List<TeacherImportPhoto> = emptyList()

    /**
     * A null or empty result, such as a cancelled picker, starts no import.
     */
    private val pickImages = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris: List<Uri>? ->
        if (!uris.isNullOrEmpty()) lifecycleScope.launch { importPhotos(uris) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        repo = DiaryRepository(requireContext())
        val root = inflater.inflate(R.layout.fragment_teacher_image, container, false)
        root.findViewById<View>(R.id.btn_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        root.findViewById<View>(R.id.btn_import).setOnClickListener {
            pickImages.launch(arrayOf("image/*"))
        }
        tabContainer = root.findViewById(R.id.tab_container)
        buildTabs()
        recycler = root.findViewById(R.id.recycler_import_photos)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Built with the children list as it is at creation, which submit later replaces; the
        // first three callbacks call suspend functions and so launch coroutines, while the dialog
        // opens directly.
        adapter = PhotoAdapter(
            children,
            { p -> lifecycleScope.launch { confirmPhoto(p) } },
            { p -> lifecycleScope.launch { ignorePhoto(p) } },
            { p -> lifecycleScope.launch { reAnalyze(p) } },
            { p -> showAssignDialog(p) },
        )
        recycler.adapter = adapter
        return root
    }

    /**
     * Rereads the data every time the fragment resumes, including after returning from the picker.
     */
    override fun onResume() { super.onResume(); refresh() }

    /**
     * Rebuilds every tab so the colours follow currentFilter; a tap sets the filter, rebuilds the
     * tabs and refreshes. The list order is the display order, so status 1 shows first.
     */
    private fun buildTabs() {
        tabContainer.removeAllViews()
        listOf(1 to "待确认", 2 to "已确认", 0 to "待分析", 3 to "已忽略").forEach { (status, label) ->
            val tab = TextView(requireContext()).apply {
                text = label; textSize = 13f
                setPadding(dpPx(14), dpPx(7), dpPx(14), dpPx(7))
                setTextColor(if (currentFilter == status) 0xFF3DDC84.toInt() else 0xFF9AA5AB.toInt())
                background = bgRound(if (currentFilter == status) 0xFF1E2B26.toInt() else 0xFF161A1D.toInt())
                isClickable = true; isFocusable = true
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    marginEnd = dpPx(8); bottomMargin = dpPx(10)
                }
                setOnClickListener { currentFilter = status; buildTabs(); refresh() }
            }
            tabContainer.addView(tab)
        }
    }

    private fun refresh() {
        lifecycleScope.launch {
            children = repo.getAllChildrenList()
            val filter = currentFilter
            photos = repo.getImportPhotosByStatusList(filter)
            // A tab tapped meanwhile runs its own refresh; this older list is not shown over it.
            if (filter == currentFilter) adapter?.submit(children, photos)
        }
    }

    /** 将相册图片拷贝到应用私有目录，再创建记录并触发 AI（模拟） */
    private suspend fun importPhotos(uris: List<Uri>) {
        // Only successful copies are kept; each failed URI shows its own toast and is skipped.
        val created = ArrayList<TeacherImportPhoto>()
        for (uri in uris) {
            val path = copyToPrivateStorage(uri) ?: run {
                Toast.makeText(requireContext(), "部分图片读取失败", Toast.LENGTH_SHORT).show(); continue
            }
            created.add(TeacherImportPhoto(localPath = path, status = 0))
        }
        // Called even when every copy failed and the list is empty.
        repo.insertImportPhotos(created)
        // Analyzes every row still at status 0, including rows left pending by earlier imports.
        analyzeAsync()
        // Counts only the copied images, e.g. five picked with one failure reports 4.
        Toast.makeText(requireContext(), "已导入 ${created.size} 张图片，AI 分析中…", Toast.LENGTH_SHORT).show()
        refresh()
    }

    /**
     * AI（模拟）：为每张待分析图片填充身份/板块/置信度。
     */
    private suspend fun analyzeAsync() {
        val pending = repo.getImportPhotosByStatusList(0)
        if (pending.isEmpty()) return
        val sections = listOf("moment", "meal", "sleep", "activity")
        pending.forEachIndexed { i, rec ->
            val child = if (children.isEmpty()) null else children[i % children.size]
            val section = sections[i % sections.size]
            // nextFloat is in [0,1), so the confidence runs from 0.62 up to just under 0.97.
            val confidence = 0.62f + Random.nextFloat() * 0.35f   // 0.62~0.97
            repo.updateImportPhoto(rec.copy(
                childId = child?.id, section = section,
                confidence = confidence, status = 1  // → 待确认
            ))
        }
        refresh()
    }

    /** 将 content:// URI 内容拷贝到私有目录，返回绝对路径 */
    private fun copyToPrivateStorage(uri: Uri): String? = try {
        // getDir creates the private directory if it does not exist.
        val dir = requireContext().getDir("teacher_imports", Context.MODE_PRIVATE)
        // Keeps only the part after the last slash; a missing or blank name falls back to a
        // timestamped jpg name.
        val name = displayName(uri)?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
            ?: "img_${System.currentTimeMillis()}.jpg"
        // The nanosecond prefix keeps two picks with the same display name, or none, from
        // overwriting each other, even when both are copied within one millisecond.
        val file = File(dir, "${System.nanoTime()}_$name")
        // A name that resolves outside dir fails this check, and the catch below turns that into
        // null.
        require(file.canonicalFile.parentFile == dir.canonicalFile)
        // Both streams are closed by use, even when the copy throws.
        requireContext().contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { out -> input.copyTo(out) }
        }
        file.absolutePath
    } catch (e: Exception) { null }

    /**
     * Reads DISPLAY_NAME from the first row; null when the column is absent, the cursor is empty
     * or the query throws.
     */
    private fun displayName(uri: Uri): String? {
        return try {
            requireContext().contentResolver.query(uri, null, null, null, null)?.use { c ->
                val col = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (col >= 0 && c.moveToFirst()) c.getString(col) else null
            }
        } catch (e: Exception) { null }
    }

    /** 确认：将照片标记为已确认 */
    private suspend fun confirmPhoto(photo: TeacherImportPhoto) {
        // Analysis fills the guessed childId and section; a photo without both is sent to the
        // assignment dialog instead.
        if (photo.childId == null || photo.section == null) {
            // Shows the hint first and then opens the dialog, where the user picks the missing
            // values.
            Toast.makeText(requireContext(), "请先选择孩子和板块", Toast.LENGTH_SHORT).show()
            showAssignDialog(photo)
            return
        }
        // 将更新后的记录标记为已确认
        repo.updateImportPhoto(photo.copy(status = 2))
        Toast.makeText(requireContext(), "已确认并更新到对应日记 ✅", Toast.LENGTH_SHORT).show()
        refresh()
    }

    private suspend fun ignorePhoto(photo: TeacherImportPhoto) {
        // Changes only the status, so the analysis fields stay on the record.
        repo.updateImportPhotoStatus(photo.id, 3)
        refresh()
    }

    /** 重新分析：模拟 AI 更新身份/板块/置信度，重置为待确认 */
    private suspend fun reAnalyze(photo: TeacherImportPhoto) {
        val sections = listOf("moment", "meal", "sleep", "activity")
        // Unlike analyzeAsync, the section and child are each drawn at random and independently of
        // the photo's position.
        val newSection = sections[Random.nextInt(sections.size)]
        // Confidence runs from 0.60 up to just under 0.98.
        val newConf = 0.60f + Random.nextFloat() * 0.38f   // 0.60~0.98
        val newChild = if (children.isEmpty()) null else children[Random.nextInt(children.size)]
        repo.updateImportPhoto(photo.copy(
            childId = newChild?.id, section = newSection, confidence = newConf,
            status = 1  // 重置为待确认，重新走确认流程
        ))
        refresh()
    }

    private fun showAssignDialog(photo: TeacherImportPhoto) {
        val sections = mapOf("moment" to "精彩瞬间", "meal" to "饮食时光", "sleep" to "午睡时光", "activity" to "活动")
        val childNames = if (children.isEmpty()) listOf("未识别") else children.map { it.name }

        // Index 0 keeps the current guess and index k selects children[k-1]; with no children, the
        // entry "未识别" at index 1 finds nothing and falls back to photo.childId.
        val childArr = (listOf("自动识别") + childNames).toTypedArray()
        AlertDialog.Builder(requireContext())
            .setTitle("标记照片归属")
            .setItems(childArr) { _, which ->
                val selectedChild = if (which == 0) photo.childId else children.getOrNull(which - 1)?.id
                // 二次选择板块
                val keys = sections.keys.toList()
                // The keys and values come from the same ordered map, so sectionIndex maps
                // straight back to its key.
                val values = sections.values.toTypedArray()
                AlertDialog.Builder(requireContext())
                    .setTitle("选择所属板块")
                    .setItems(values) { _, sectionIndex ->
                        lifecycleScope.launch {
                            // If nothing resolved, the existing guess is kept, which may still be
                            // null.
                            val child = selectedChild ?: photo.childId
                            // A manual choice is treated as certain: confidence 1.0, status 2,
                            // with the child and section copied into the confirmed fields.
                            repo.updateImportPhoto(photo.copy(
                                childId = child, section = keys[sectionIndex],
                                confidence = 1.0f, status = 2,
                                confirmedChildId = child, confirmedSection = keys[sectionIndex]
                            ))
                            Toast.makeText(requireContext(), "已更新到对应日记 ✅", Toast.LENGTH_SHORT).show()
                            refresh()
                        }
                    }
                    .show()
            }
            .show()
    }

    private fun bgRound(color: Int) = GradientDrawable().apply { setColor(color); cornerRadius = dpPx(10).toFloat(); shape = GradientDrawable.RECTANGLE }
    /**
     * Truncates toward zero, e.g. 14 dp at density 2.75 gives 38.5, stored as 38 px.
     */
    private fun dpPx(v: Int) = (v * resources.displayMetrics.density).toInt()
}
