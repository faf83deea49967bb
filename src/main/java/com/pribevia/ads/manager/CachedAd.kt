package com.pribevia.ads.manager

/**
 * Generic wrapper providing TTL-based caching with expiry tracking.
 */
class CachedAd<T>(
    val ad: T,
    val loadedAt: Long = System.currentTimeMillis(),
) {
    /**
     * Recomputed against the clock on every read, so it can turn true while held. For example,
     * loadedAt 3,300,000 ms ago gives true.
     */
    val isExpired: Boolean
        get() = isCacheExpired(loadedAt)
}
