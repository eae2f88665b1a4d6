package com.torrazo.app.api

/** 负样本统计 */
data class NegativeStats(
    val total: Int,
    val totalSizeBytes: Long,
    val byCategory: Map<String, Int>,
)
