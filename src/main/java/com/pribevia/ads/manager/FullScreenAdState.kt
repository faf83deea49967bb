package com.pribevia.ads.manager

import java.util.concurrent.atomic.AtomicBoolean

/** Tracks whether any full-screen ad is currently displayed. */
object FullScreenAdState {
    /**
     * AtomicBoolean makes updates visible across threads without taking a lock.
     */
    val isAnyShowing = AtomicBoolean(false)
}
