package com.pribevia.ads.render

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.util.AdLogger

/**
 * Renders an [HdtNativeAdWrapper] into a [ViewGroup] by dispatching to the
 * registered [NativeAdBinder] for [HdtNativeAdWrapper.network].
 *
 * Attaches the produced view into [container], replacing any prior children.
 * Returns the root [View] on success, `null` if no binder is registered or the
 * binder could not bind (in which case [container] is left untouched).
 */
object HdtNativeAdRenderer {
    fun render(
        container: ViewGroup,
        wrapper: HdtNativeAdWrapper,
        @LayoutRes layoutId: Int = 0
    ): View? {
        // A missing binder logs a warning and returns null before the container is touched.
        val binder = NativeRendererRegistry.binderFor(wrapper)
        if (binder == null) {
            AdLogger.w("HdtNativeAdRenderer: no binder registered for ${wrapper.network}")
            return null
        }
        // Bind before clearing, so a null bind returns early and the current children stay.
        val root = binder.bind(container, wrapper, layoutId) ?: return null
        // Only reached with a non-null root, so the old ad goes just before the new one is added.
        container.removeAllViews()
        container.addView(root)
        return root
    }
}
