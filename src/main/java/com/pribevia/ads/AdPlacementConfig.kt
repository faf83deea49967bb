package com.pribevia.ads

import com.pribevia.ads.model.AdType
import com.pribevia.ads.model.PreloadConfig

/** Declarative placement definition. */
data class AdPlacementConfig(
    val placementKey: String,
    val adType: AdType,
    val adUnitIds: List<String>,
    val preloadConfig: PreloadConfig = PreloadConfig(),
    val registerLifecycle: Boolean = false,
)
