package com.pribevia.ads.config

import androidx.annotation.LayoutRes
import com.pribevia.ads.model.BannerSize

/**
 * One step of the splash waterfall: an ad unit of a given [type] with its own timeout and an
 * [enabled] flag.
 *
 * Host-rendered steps carry the layout/size hints the renderer needs:
 * - [SplashAdType.NATIVE]: [nativeLayoutId] is the layout the host inflates for the native ad.
 * - [SplashAdType.BANNER]: [bannerSize] picks the banner size class.
 */
data class SplashAdStep(
    val type: SplashAdType,
    val adUnitId: String,
    val timeoutMs: Long = 20_000L,
    val enabled: Boolean = true,
    @LayoutRes val nativeLayoutId: Int = 0,
    val bannerSize: BannerSize = BannerSize.ADAPTIVE,
)
