/*
 * Forwards every click to the fragment's handleDialogClick. It passes along the dialog, its time,
 * animation, wave and percentage views, and the context captured at construction.
 */
package com.torrazo.app.ui.monitor

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

internal class MonitorFragmentClickListener(
    private val fragment: MonitorFragment,
    private val dialog: AlertDialog,
    private val txtTime: TextView,
    private val layoutAnim: View,
    private val waveView: View,
    private val waveBg: View,
    private val txtPct: TextView,
    private val context: Context,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.handleDialogClick(dialog, txtTime, layoutAnim, waveView, waveBg, txtPct, context, v)
    }
}
