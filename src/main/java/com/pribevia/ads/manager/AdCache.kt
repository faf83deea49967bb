package com.pribevia.ads.manager

/** 55-minute expiry for cached ads. */
const val AD_CACHE_TTL_MS = 55L * 60 * 1000

/** Whether a cached ad is past the 55-minute force-refresh window. */
fun isCacheExpired(loadedAt: Long, now: Long = System.currentTimeMillis()): Boolean =
    now - loadedAt >= AD_CACHE_TTL_MS
