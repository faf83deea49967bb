/*
 * Holds at most one binder per ad network; a later register call for the same network replaces the
 * earlier one.
 */
package com.pribevia.ads.render

import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.HdtNativeAdWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of [NativeAdBinder]s keyed by [AdNetwork]. Thread-safe.
 */
object NativeRendererRegistry {
    private val binders = ConcurrentHashMap<AdNetwork, NativeAdBinder>()

    fun register(binder: NativeAdBinder) {
        binders[binder.network] = binder
    }

    /**
     * Returns null when no binder matches wrapper.network.
     */
    fun binderFor(wrapper: HdtNativeAdWrapper): NativeAdBinder? = binders[wrapper.network]
}
