package com.pribevia.ads.util

import android.os.Handler
import android.os.Looper

/**
 * Tiny main-thread dispatch helper.
 */
internal object MainThreadUtil {

    private val handler = Handler(Looper.getMainLooper())

    /** Runs [action] immediately if already on the main thread, otherwise posts it. */
    fun runOnMain(action: () -> Unit) {
        // On the main thread, action runs before runOnMain returns. Elsewhere it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else handler.post(action)
    }

    /** Posts [action] to the main thread after [delayMs]. */
    fun postDelayed(delayMs: Long, action: () -> Unit): Runnable =
        Runnable(action).also { handler.postDelayed(it, delayMs) }

    /**
     * Pass the Runnable returned by postDelayed. A new wrapper around the same lambda would not
     * match.
     */
    fun cancel(runnable: Runnable) = handler.removeCallbacks(runnable)
}
