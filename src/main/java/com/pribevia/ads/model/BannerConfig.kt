/*
 * Banner options: collapsible stays null unless a gravity is given, and size defaults to ADAPTIVE.
 */
package com.pribevia.ads.model

data class BannerConfig(
    val collapsible: CollapsibleGravity? = null,
    val size: BannerSize = BannerSize.ADAPTIVE
)
