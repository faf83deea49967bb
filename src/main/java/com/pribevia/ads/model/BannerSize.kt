/*
 * Chooses between adaptive and fixed banner sizing; BannerConfig defaults to ADAPTIVE.
 */
package com.pribevia.ads.model

enum class BannerSize {
    ADAPTIVE,
    FIXED
}
