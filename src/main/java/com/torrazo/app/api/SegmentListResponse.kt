/*
 * Pairs a list of recording segments with a separately stored total count.
 */
package com.torrazo.app.api

data class SegmentListResponse(val segments: List<RecordingSegmentResponse>, val total: Int)
