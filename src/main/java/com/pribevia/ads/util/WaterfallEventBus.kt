/*
 * Keeps the latest 200 waterfall progress entries with their timestamps. Every access locks on the
 * object, and recentEntries returns a copy, oldest first.
 */
package com.pribevia.ads.util

import com.pribevia.ads.model.WaterfallProgress

internal object WaterfallEventBus {

    data class Entry(
        val timestamp: Long,
        val progress: WaterfallProgress,
    )

    private const val MAX_ENTRIES = 200

    private val entries = ArrayDeque<Entry>(MAX_ENTRIES)

    @Synchronized
    fun emit(progress: WaterfallProgress) {
        // At the limit the oldest entry is dropped first, so the 201st emit removes the first
        // entry.
        if (entries.size >= MAX_ENTRIES) entries.removeFirst()
        entries.addLast(Entry(System.currentTimeMillis(), progress))
    }

    @Synchronized
    fun recentEntries(): List<Entry> = entries.toList()

    @Synchronized
    fun clear() = entries.clear()
}
