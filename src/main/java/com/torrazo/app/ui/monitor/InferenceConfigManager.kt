package com.torrazo.app.ui.monitor

import android.content.Context

/**
 * 推理配置存取：宠物定位方式（热力图 / 滑动窗口）保存在本地偏好中。
 * 配置页保存，监控页读取。
 */
object InferenceConfigManager {

    private const val PREFS_NAME = "inference_config"
    private const val KEY_LOCATE_MODE = "locate_mode"

    /** 宠物定位方式 */
    enum class LocateMode(val label: String) {
        HEATMAP("热力图"),
        SLIDING_WINDOW("滑动窗口"),
    }

    /** 读取已保存的定位方式；未保存或无法识别时为热力图。 */
    fun getLocateMode(context: Context): LocateMode {
        val name = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LOCATE_MODE, null)
        return LocateMode.values().firstOrNull { it.name == name } ?: LocateMode.HEATMAP
    }

    fun setLocateMode(context: Context, mode: LocateMode) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_LOCATE_MODE, mode.name).apply()
    }
}
