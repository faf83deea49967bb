/*
 * Describes a native ad either as a load request with refresh and resume flags or as an already
 * wrapped ad.
 */
package com.pribevia.ads.model

sealed class NativeAdParam {
    data class Request(
        val forceRefresh: Boolean = false,
        val isResume: Boolean = false
    ) : NativeAdParam() {
        companion object {
            fun create(): Request = Request(forceRefresh = false, isResume = false)

            /**
             * Only forceRefresh differs between the two factories; isResume stays false in both.
             */
            fun fresh(): Request = Request(forceRefresh = true, isResume = false)
        }
    }

    data class Ready(
        val nativeAd: HdtNativeAdWrapper
    ) : NativeAdParam()
}
