package com.pribevia.ads.render

import android.view.View
import android.view.ViewGroup
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.HdtNativeAdWrapper

/**
 * Binds an [HdtNativeAdWrapper] of a specific network into a render-ready [View].
 *
 * Register with [NativeRendererRegistry.register].
 */
interface NativeAdBinder {
    /**
     * Registry key: registering another binder for the same network replaces this one, so the last
     * registration wins.
     */
    val network: AdNetwork

    /**
     * Inflate/build the native ad view for [wrapper] into [container].
     * Returns the root [View] to be added by the caller, or `null` if
     * the wrapper is not bindable.
     */
    fun bind(container: ViewGroup, wrapper: HdtNativeAdWrapper, layoutId: Int): View?
}
