package com.pribevia.ads.model

import com.pribevia.ads.AdNetwork

import java.util.Collections
import java.util.WeakHashMap

/**
 * Registry mapping a loaded ad to the waterfall leg + network it came from.
 * Weak keys prevent leaks once ad objects are garbage-collected; the map is
 * wrapped with `Collections.synchronizedMap` for thread-safe access.
 */
object AdOrigins {
    private val origins: MutableMap<Any, AdOrigin> =
        Collections.synchronizedMap(WeakHashMap())

    /**
     * A second call for the same ad replaces its origin.
     */
    fun remember(ad: Any, adUnitId: String, network: AdNetwork) {
        origins[ad] = AdOrigin(adUnitId, network)
    }

    /**
     * Null for a null ad, or one never remembered or already collected.
     */
    fun of(ad: Any?): AdOrigin? = ad?.let { origins[it] }
}
