/*
 * Renders the report's parent feedback as one read-only card, prefixing type 0 with a thumbs-up
 * and any other type with a speech bubble.
 */
package com.torrazo.app.ui.diary

/** 家长互动：只读展示 */
class DiaryFeedbackTabFragment : DiaryReportTabBaseFragment() {

    override fun render() {
        val r = reportData ?: return
        container.removeAllViews()
        val list = r.feedbacks
        val card = moduleCard("🤝 家园互动")
        if (list.isEmpty()) {
            card.addView(bodyText("暂无家长互动，点击右上角「💬 互动」留下你的想说的话", 0xff5c666c.toInt()))
        } else {
            list.forEachIndexed { i, fb ->
                val prefix = if (fb.feedbackType == 0) "👍 " else "💬 "
                // wrapMargin gets 0 for the first entry and 8 for the rest.
                card.addView(bodyText(prefix + fb.content), wrapMargin(if (i == 0) 0 else 8))
            }
        }
    }
}
