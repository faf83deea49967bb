package com.pribevia.ads.manager

import com.pribevia.ads.model.BannerConfig

/** Banners expire every 30 minutes (vs 55 min for other types). */
const val PRELOAD_TTL_MS = 30L * 60 * 1000

/** Banner load timeout. */
const val BANNER_LOAD_TIMEOUT_MS = 15_000L

/** Pure predicate: is the preloaded banner's config compatible with a
 *  request for [requestConfig] and still within the 30-minute TTL? */
fun isPreloadUsable(
    loadedAt: Long,
    preloadConfig: BannerConfig,
    requestConfig: BannerConfig,
    isLoaded: Boolean,
    now: Long = System.currentTimeMillis()
): Boolean = isLoaded
    && preloadConfig == requestConfig
    && now - loadedAt <= PRELOAD_TTL_MS
