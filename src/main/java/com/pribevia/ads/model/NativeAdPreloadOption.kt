/*
 * Holds native ad preload settings: preloading after show, the buffer size and preloading on
 * resume.
 */
package com.pribevia.ads.model

data class NativeAdPreloadOption(
    val preloadAfterShow: Boolean = true,
    val preloadBuffer: Int = 1,
    val preloadOnResume: Boolean = false
)
{
    init {
        // Construction fails with IllegalArgumentException for any buffer below one, for example
        // zero.
        require(preloadBuffer >= 1) { "preloadBuffer must be >= 1, was $preloadBuffer" }
    }

    override fun toString(): String =
        """NativeAdPreloadOption(preloadAfterShow=$preloadAfterShow, preloadBuffer=$preloadBuffer, preloadOnResume=$preloadOnResume)"""
}
