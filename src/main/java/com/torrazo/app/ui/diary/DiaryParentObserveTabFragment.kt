/*
 * Renders the parent's home observation for a report. With none recorded it shows hints and a link
 * to fill it in; otherwise it shows mood, appetite and night sleep as out-of-five cells, an
 * optional comment and a link to edit it.
 */
package com.torrazo.app.ui.diary

import android.widget.LinearLayout

class DiaryParentObserveTabFragment : DiaryReportTabBaseFragment() {

    override fun render() {
        val r = reportData ?: return
        container.removeAllViews()
        val o = r.observe
        val card = moduleCard("🏠 家长观察")
        if (o == null) {
            card.addView(bodyText("家长今天还未填写回家状态，可在 App 中勾选：", 0xff5c666c.toInt()))
            card.addView(
                bodyText("解忧小贴士：若孩子今天情绪低落，晚上可与老师沟通，一起找找原因 😊", 0xff9aa5ab.toInt()),
                wrapMargin(6)
            )
            card.addView(observeAction("✏️ 填写回家状态"), wrapMargin(10))
            return
        }
        val stats = LinearLayout(requireContext()).apply { orientation = LinearLayout.HORIZONTAL }
        stats.addView(statCell("${o.mood}/5", "回家情绪"))
        stats.addView(
            withStartMargin(
                statCell("${o.appetite ?: "—"}/5", "晚餐食欲"),
                8
            )
        )
        stats.addView(
            withStartMargin(
                statCell("${o.nightSleep ?: "—"}/5", "夜间睡眠"),
                8
            )
        )
        card.addView(stats, wrapMargin(6))
        o.comment?.let {
            card.addView(bodyText("家长备注：$it"), wrapMargin(8))
        }
        card.addView(observeAction("✏️ 修改回家状态"), wrapMargin(10))
    }

    /** Opens the host's home-state form. */
    private fun observeAction(label: String) = bodyText(label, 0xff3ddc84.toInt()).apply {
        isClickable = true
        // The safe cast makes the click do nothing when the parent fragment is not a
        // DiaryReportDetailPagerFragment.
        setOnClickListener { (parentFragment as? DiaryReportDetailPagerFragment)?.showObserveDialog() }
    }
}
