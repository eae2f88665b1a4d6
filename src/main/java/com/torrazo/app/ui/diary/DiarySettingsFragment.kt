/*
 * Shows a settings screen with a back button and a single checkbox whose state is loaded from and
 * saved to the private "diary_settings" preferences under the "hide_faces" key, showing a short
 * toast after each change.
 */
package com.torrazo.app.ui.diary

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.torrazo.app.R

/**
 * 日记本设置页
 * - 隐私保护开关（报告页读取，开启后不显示人脸照片）
 */
class DiarySettingsFragment : Fragment() {

    private val prefsName = "diary_settings"
    private val keyHideFaces = "hide_faces"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_diary_settings, container, false)
        view.findViewById<View>(R.id.btn_back).setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        val cbHideFaces = view.findViewById<CheckBox>(R.id.cb_hide_faces)
        val prefs: SharedPreferences = requireContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // A missing key reads as false, so the box starts unchecked until the user first turns it
        // on.
        cbHideFaces.isChecked = prefs.getBoolean(keyHideFaces, false)

        // The listener is attached only after the stored value has been applied, so restoring the
        // state does not rewrite the preference or pop a toast.
        cbHideFaces.setOnCheckedChangeListener { _, checked ->
            prefs.edit().putBoolean(keyHideFaces, checked).apply()
            Toast.makeText(
                requireContext(),
                if (checked) "已开启隐私保护"
                else "已关闭隐私保护",
                Toast.LENGTH_SHORT
            ).show()
        }

        return view
    }
}
