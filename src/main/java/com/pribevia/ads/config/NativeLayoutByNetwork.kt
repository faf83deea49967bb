package com.pribevia.ads.config

import androidx.annotation.LayoutRes
import com.pribevia.ads.AdNetwork

/**
 * A mapping entry that binds a [com.pribevia.ads.AdNetwork] to a specific layout.
 */
data class NativeLayoutByNetwork(
    val network: AdNetwork,
    @LayoutRes val layoutId: Int
)
