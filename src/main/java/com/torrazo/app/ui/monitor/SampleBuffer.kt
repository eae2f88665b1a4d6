/*
 * Keeps the most recent samples in a fixed array and overwrites the oldest once full; each method
 * is synchronized on the buffer, so adds and reads from different threads do not interleave.
 */
package com.torrazo.app.ui.monitor

/**
 * 고정 크기 링 버퍼 (기본 60개 샘플).
 */
class SampleBuffer<T>(private val capacity: Int = 60) {
    private val data = arrayOfNulls<Any>(capacity)
    private var size = 0
    private var writeIndex = 0

    @Synchronized
    fun add(value: T) {
        data[writeIndex] = value
        // Wraps to slot 0 after the end; once full, size stops growing and each add overwrites the
        // oldest sample.
        writeIndex = (writeIndex + 1) % capacity
        if (size < capacity) size++
    }

    @Synchronized
    fun last(): T? {
        if (size == 0) return null
        val idx = (writeIndex - 1 + capacity) % capacity
        @Suppress("UNCHECKED_CAST")
        return data[idx] as T?
    }

    @Synchronized
    fun toList(): List<T> {
        val out = ArrayList<T>(size)
        if (size == 0) return out
        // The oldest entry sits size slots behind writeIndex: capacity 60 after 65 adds gives 5 -
        // 60 + 60 = slot 5.
        var idx = writeIndex - size
        if (idx < 0) idx += capacity
        for (i in 0 until size) {
            val v = data[(idx + i) % capacity]
            if (v != null) @Suppress("UNCHECKED_CAST") out.add(v as T)
        }
        return out
    }

    @Synchronized
    fun count() = size

    @Synchronized
    fun clear() {
        for (i in data.indices) data[i] = null
        size = 0
        writeIndex = 0
    }
}
