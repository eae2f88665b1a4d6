/*
 * Lists teacher phrases from DiaryRepository in a RecyclerView, filtered by a row of category
 * tabs, and lets the user add, edit or delete them through dialogs. onCreateView creates the
 * repository, the tabs and the PhraseAdapter. onResume, every tab tap, every save and every delete
 * call refresh, which loads phrases for currentCategory, sorts them and hands them to the adapter.
 * The tab row is rebuilt on each tap so the highlight follows currentCategory. Adding and editing
 * share one dialog: a null phrase means insert, a non-null one means update.
 */
package com.torrazo.app.ui.diary

import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torrazo.app.R
import com.torrazo.app.data.diary.DiaryRepository
import com.torrazo.app.data.diary.entity.TeacherPhrase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** 教师话术管理页：按分类展示，支持添加/编辑/删除 */
class TeacherPhraseFragment : Fragment() {

    /**
     * Created in onCreateView, so it cannot be used before the view has been built.
     */
    lateinit var repo: DiaryRepository
    private lateinit var tabContainer: LinearLayout
    private lateinit var recycler: RecyclerView
    private var adapter: PhraseAdapter? = null
    /**
     * The last sorted list given to the adapter; each refresh replaces it.
     */
    private var allPhrases: List<TeacherPhrase> = emptyList()

    // 当前选中的分类 key
    private var currentCategory = "all"
    /**
     * Pairs of stored category key and tab label, in tab order and spinner order. "all" only
     * filters the list and is never saved on a phrase.
     */
    private val categories = listOf(
        "all"     to "全部",
        "opening" to "开场语",
        "meal"    to "饮食",
        "sleep"   to "午睡",
        "growth"  to "成长",
        "closing" to "结束语"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        repo = DiaryRepository(requireContext())
        val v = inflater.inflate(R.layout.fragment_teacher_phrase, container, false)

        v.findViewById<View>(R.id.btn_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        v.findViewById<View>(R.id.btn_add).setOnClickListener {
            showEditDialog(null)
        }

        tabContainer = v.findViewById(R.id.category_tabs)
        buildTabs()

        recycler = v.findViewById(R.id.recycler_phrases)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        // Row actions from the adapter come back to this fragment's edit dialog and delete
        // confirmation.
        adapter = PhraseAdapter(
            onEdit = { phrase -> showEditDialog(phrase) },
            onDelete = { phrase -> deletePhrase(phrase) }
        )
        recycler.adapter = adapter
        return v
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume brings in changes made while the page was hidden.
        refresh()
    }

    // ── 分类标签栏 ────────────────────────────────────────────
    private fun buildTabs() {
        // Clearing first lets buildTabs run again on each tap without adding a second row of tabs.
        tabContainer.removeAllViews()
        categories.forEach { (key, label) ->
            val tv = TextView(requireContext()).apply {
                text = label
                textSize = 13f
                setPadding(dpPx(14), dpPx(7), dpPx(14), dpPx(7))
                // The selected tab gets the highlight text and background colours, and every other
                // tab gets the muted pair.
                setTextColor(if (key == currentCategory) 0xFF3DDC84.toInt() else 0xFF9AA5AB.toInt())
                background = bgRound(if (key == currentCategory) 0xFF1E2B26.toInt() else 0xFF161A1D.toInt())
                isClickable = true; isFocusable = true
            }.also {
                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                lp.marginEnd = dpPx(8); lp.bottomMargin = dpPx(10)
                it.layoutParams = lp
            }
            tv.setOnClickListener {
                // The key is set before the rebuild so the highlight moves to the tapped tab, and
                // refresh then loads that category.
                currentCategory = key
                buildTabs()
                refresh()
            }
            tabContainer.addView(tv)
        }
    }

    // ── 刷新列表 ──────────────────────────────────────────────
    fun refresh() {
        lifecycleScope.launch {
            // "all" takes the full list from the repository's flow, and any other key asks the
            // repository for that category only.
            val phrases = if (currentCategory == "all") {
                // 全部拉取
                // The Room flow never completes, so only its current list is taken.
                repo.getAllPhrases().first()
            } else {
                repo.getPhrasesByCategory(currentCategory)
            }
            // 排序：按使用次数降序，次数相同时启用优先
            allPhrases = phrases.sortedByDescending { it.enabled }
                .sortedByDescending { it.useCount }
            adapter?.submit(allPhrases)
        }
    }

    // ── 添加/编辑弹窗 ─────────────────────────────────────────
    private fun showEditDialog(existing: TeacherPhrase?) {
        val isEdit = existing != null
        val builder = AlertDialog.Builder(requireContext())
        val root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpPx(24), dpPx(16), dpPx(24), dpPx(16))
        }

        // 分类选择
        val catSpinner = Spinner(requireContext())
        // Both lists drop "all" in the same way, so index i in catLabels matches catKeys[i].
        val catLabels = categories.filter { it.first != "all" }.map { it.second }
        val catKeys = categories.filter { it.first != "all" }.map { it.first }
        catSpinner.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_dropdown_item, catLabels)
        if (existing != null) {
            // If the phrase's category is not among the keys, the spinner stays at position 0, and
            // saving writes the first key.
            val idx = catKeys.indexOf(existing.category)
            if (idx >= 0) catSpinner.setSelection(idx)
        }
        root.addView(smallLabel("分类")); root.addView(catSpinner, wrapMargin(4))

        // 话术内容
        val contentEdit = EditText(requireContext()).apply {
            setText(existing?.content ?: "")
            hint = "输入话术内容，可用 {name} 作为孩子名字占位…"
            setTextColor(0xFFF2F4F5.toInt())
            setHintTextColor(0xFF5C666C.toInt())
            minHeight = dpPx(90)
            setPadding(dpPx(12), dpPx(10), dpPx(12), dpPx(10))
            background = bgRound(0xFF1E2428.toInt())
            setLineSpacing(0f, 1.3f)
        }
        root.addView(contentEdit, wrapMargin(12))

        // 启用开关
        val enabledCheck = CheckBox(requireContext()).apply {
            text = "启用（AI 生成时可用）"
            setTextColor(0xFFC5CDD2.toInt())
            // A new phrase starts as enabled.
            isChecked = existing?.enabled ?: true
        }
        root.addView(enabledCheck, wrapMargin(12))

        builder.setView(root)
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ ->
                val catIdx = catSpinner.selectedItemPosition
                val content = contentEdit.text?.toString()?.trim() ?: ""
                // Content that is empty or only whitespace is refused before anything is written.
                if (content.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入话术内容", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    // Copying the existing phrase keeps every field not set here, such as
                    // useCount. For a new phrase, the empty placeholder category and content are
                    // overwritten by the copy.
                    val phrase = (existing ?: TeacherPhrase(
                        category = "", content = ""
                    )).copy(
                        category = catKeys[catIdx],
                        content = content,
                        enabled = enabledCheck.isChecked,
                        lastModified = System.currentTimeMillis()
                    )
                    // The choice between update and insert comes from whether the dialog was
                    // opened with a phrase, not from the phrase's contents.
                    if (isEdit) repo.updatePhrase(phrase) else repo.insertPhrase(phrase)
                    // This runs in the same coroutine after the write, so the reloaded list
                    // includes the saved phrase.
                    refresh()
                    Toast.makeText(requireContext(), "已保存", Toast.LENGTH_SHORT).show()
                }
            }.show()
    }

    // ── 删除 ─────────────────────────────────────────────────
    private fun deletePhrase(phrase: TeacherPhrase) {
        AlertDialog.Builder(requireContext())
            .setTitle("确认删除")
            .setMessage("确定要删除这条话术吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("删除") { _, _ ->
                lifecycleScope.launch {
                    // Runs only after the user confirms. The list is then reloaded from the
                    // repository rather than edited in place.
                    repo.deletePhrase(phrase)
                    refresh()
                    Toast.makeText(requireContext(), "已删除", Toast.LENGTH_SHORT).show()
                }
            }.show()
    }

    // ── 工具 ──────────────────────────────────────────────────
    private fun smallLabel(text: String) = TextView(requireContext()).apply {
        this.text = text; textSize = 13f; setTextColor(0xFF9AA5AB.toInt())
    }
    /**
     * Full-width, wrap-height params whose top margin is given in dp.
     */
    private fun wrapMargin(top: Int = 0) = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
    ).also { it.topMargin = dpPx(top) }
    private fun bgRound(color: Int) = GradientDrawable().apply {
        setColor(color); cornerRadius = dpPx(10).toFloat()
    }
    /**
     * Scales dp by screen density and truncates. At density 2.75, dpPx(14) = 38.5, which becomes
     * 38 px.
     */
    private fun dpPx(v: Int) = (v * resources.displayMetrics.density).toInt()
}
