/*
 * Tracks a native ad's load: idle, loading, loaded with its wrapper, or failed with a message.
 */
package com.pribevia.ads.model

sealed class AdNativeState {
    object Idle : AdNativeState()
    object Loading : AdNativeState()
    data class Loaded(val nativeAd: HdtNativeAdWrapper) : AdNativeState()
    data class Failed(val error: String) : AdNativeState()
}
