/*
 * Gives the edge, top or bottom, for BannerConfig's optional collapsible setting.
 */
package com.pribevia.ads.model

enum class CollapsibleGravity {
    BOTTOM,
    TOP
}
