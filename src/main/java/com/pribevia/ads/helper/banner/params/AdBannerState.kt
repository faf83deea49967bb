/*
 * Banner load states: idle, loading, loaded, or failed with an error message.
 */
package com.pribevia.ads.helper.banner.params

sealed class AdBannerState {
    object Idle : AdBannerState()
    object Loading : AdBannerState()
    object Loaded : AdBannerState()
    data class Failed(val error: String) : AdBannerState()
}
