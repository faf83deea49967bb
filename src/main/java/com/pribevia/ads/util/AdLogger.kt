/*
 * Records each log call into a bounded in-memory list and also writes it to logcat only while
 * isDebug is set. All four level methods pass through log, and e additionally sends its throwable
 * to logcat.
 */
package com.pribevia.ads.util

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Simple logger. Keeps the most recent entries in memory; writes to logcat only when [isDebug] is true.
 */
object AdLogger {
    private const val TAG = "HdtAds"
    private const val MAX_ENTRIES = 500
    /**
     * Also decides whether e writes the throwable's stack trace.
     */
    var isDebug: Boolean = false

    data class LogEntry(
        val level: LogLevel,
        val tag: String,
        val msg: String,
        val time: Long
    )

    enum class LogLevel { DEBUG, INFO, WARN, ERROR }

    private val _entries = CopyOnWriteArrayList<LogEntry>()

    fun d(msg: String, tag: String = TAG) = log(LogLevel.DEBUG, tag, msg)
    fun i(msg: String, tag: String = TAG) = log(LogLevel.INFO, tag, msg)
    fun w(msg: String, tag: String = TAG) = log(LogLevel.WARN, tag, msg)
    fun e(msg: String, throwable: Throwable? = null, tag: String = TAG) {
        log(LogLevel.ERROR, tag, msg)
        if (isDebug && throwable != null) Log.e(tag, msg, throwable)
    }

    /**
     * Returns a copy, so callers can iterate it while logging continues.
     */
    fun recentEntries(): List<LogEntry> = _entries.toList()

    fun clearEntries() = _entries.clear()

    private fun log(level: LogLevel, tag: String, msg: String) {
        val entry = LogEntry(level, tag, msg, System.currentTimeMillis())
        // At 500 entries, index 0, the oldest, is removed before appending, so the list stays at
        // 500.
        if (_entries.size >= MAX_ENTRIES) _entries.removeAt(0)
        _entries.add(entry)
        if (!isDebug) return
        when (level) {
            LogLevel.DEBUG -> Log.d(tag, msg)
            LogLevel.INFO -> Log.i(tag, msg)
            LogLevel.WARN -> Log.w(tag, msg)
            LogLevel.ERROR -> Log.e(tag, msg)
        }
    }
}
