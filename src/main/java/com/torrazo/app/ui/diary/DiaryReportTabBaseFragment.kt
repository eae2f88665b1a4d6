package com.torrazo.app.ui.diary

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.File

/**
 * 报告详情标签页基类：页面在代码中构建（一个竖向 [container]），数据来自宿主
 * [DiaryReportDetailPagerFragment]。宿主加载完数据后调用每个标签页的 [render]。
 */
abstract class DiaryReportTabBaseFragment : Fragment() {

    /** The host pager's data; null until it has loaded or when the tab has no such host. */
    val reportData: DiaryReportData?
        get() = (parentFragment as? DiaryReportDetailPagerFragment)?.reportData

    /** The page's content column; sections are appended to it. */
    protected lateinit var container: LinearLayout

    /** Screen density (px per dp). */
    protected val dp: Float get() = resources.displayMetrics.density

    /** Draws the page from [reportData] into [container]. */
    abstract fun render()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpPx(14), dpPx(12), dpPx(14), dpPx(24))
        }
        return ScrollView(requireContext()).apply {
            isFillViewport = true
            setBackgroundColor(0xFF161A1D.toInt())
            addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data loaded before this page was created is drawn at once.
        render()
    }

    // ── 卡片与文本 ──

    /** A rounded card appended to [container], [topDp] below the previous one. */
    protected fun cardContainer(topDp: Int): LinearLayout {
        val card = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpPx(14), dpPx(14), dpPx(14), dpPx(14))
            background = GradientDrawable().apply {
                setColor(0xFF1E2428.toInt()); cornerRadius = dpPx(12).toFloat()
            }
        }
        container.addView(card, wrapMargin(topDp))
        return card
    }

    /** A card with a bold title line. */
    protected fun moduleCard(title: String): LinearLayout {
        val card = cardContainer(12)
        card.addView(TextView(requireContext()).apply {
            text = title
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(0xFFF2F4F5.toInt())
        })
        card.addView(View(requireContext()), LinearLayout.LayoutParams(1, dpPx(8)))
        return card
    }

    protected fun bodyText(text: String, color: Int = 0xFFC5CDD2.toInt()): TextView =
        TextView(requireContext()).apply {
            this.text = text
            textSize = 13f
            setTextColor(color)
            setLineSpacing(0f, 1.3f)
        }

    /**
     * Layout params with margins in dp. Without a start margin the view spans the card; with one
     * it sits in a row beside others, so it wraps its content.
     */
    protected fun wrapMargin(top: Int = 0, start: Int = 0): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            if (start == 0) LinearLayout.LayoutParams.MATCH_PARENT else LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).also {
            it.topMargin = dpPx(top)
            it.marginStart = dpPx(start)
        }

    /** A value over its label; cells in one row share its width. */
    protected fun statCell(value: String, label: String): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dpPx(8), dpPx(10), dpPx(8), dpPx(10))
            background = GradientDrawable().apply {
                setColor(0xFF161A1D.toInt()); cornerRadius = dpPx(10).toFloat()
            }
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            addView(TextView(requireContext()).apply {
                text = value
                textSize = 16f
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(0xFF3DDC84.toInt())
                gravity = Gravity.CENTER
            })
            addView(TextView(requireContext()).apply {
                text = label
                textSize = 11f
                setTextColor(0xFF9AA5AB.toInt())
                gravity = Gravity.CENTER
            })
        }

    /** Returns [view] itself with a start margin of [dp] dp. */
    protected fun withStartMargin(view: View, dp: Int): View {
        val lp = view.layoutParams as? LinearLayout.LayoutParams
            ?: LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.marginStart = dpPx(dp)
        view.layoutParams = lp
        return view
    }

    /** One timeline entry: a green dot and its text. */
    protected fun timelineRow(text: String): View =
        LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(TextView(requireContext()).apply {
                this.text = "●"
                textSize = 10f
                setTextColor(0xFF3DDC84.toInt())
            })
            addView(bodyText(text), wrapMargin(0, 8))
        }

    // ── 图片 ──

    /**
     * A local photo of wDp × hDp with an optional caption. A null, blank or missing file shows
     * [photoPlaceholder] with the fallback emoji instead.
     */
    protected fun photoView(path: String?, fallback: String, wDp: Int, hDp: Int, tag: String? = null): View {
        if (path.isNullOrBlank() || !File(path).exists()) return photoPlaceholder(fallback, wDp, hDp, tag)
        val frame = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dpPx(2), dpPx(2), dpPx(2), dpPx(2))
        }
        val imageView = ImageView(requireContext()).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        frame.addView(imageView, LinearLayout.LayoutParams(dpPx(wDp), dpPx(hDp)))
        Glide.with(this)
            .load(File(path))
            .transform(RoundedCorners(dpPx(8)))
            .into(imageView)
        tag?.let { frame.addView(captionText(it), wrapMargin(2)) }
        return frame
    }

    /** An emoji on a rounded tile of wDp × hDp, with an optional caption. */
    protected fun photoPlaceholder(fallback: String, wDp: Int, hDp: Int, tag: String?): View {
        val frame = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dpPx(2), dpPx(2), dpPx(2), dpPx(2))
        }
        frame.addView(TextView(requireContext()).apply {
            text = fallback
            textSize = 28f
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(0xFF161A1D.toInt()); cornerRadius = dpPx(8).toFloat()
            }
        }, LinearLayout.LayoutParams(dpPx(wDp), dpPx(hDp)))
        tag?.let { frame.addView(captionText(it), wrapMargin(2)) }
        return frame
    }

    private fun captionText(text: String) = TextView(requireContext()).apply {
        this.text = text
        textSize = 10f
        setTextColor(0xFF5C666C.toInt())
        gravity = Gravity.CENTER
    }

    protected fun dpPx(v: Int) = (v * resources.displayMetrics.density).toInt()
}
