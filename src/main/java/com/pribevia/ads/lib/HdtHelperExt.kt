/*
 * Extension builders that set up a banner or native ad helper in one call, for an activity that is
 * also a lifecycle owner. Each builds its config from the placement key, plus the layout for
 * native ads, and replaces the ad unit list only when a non-empty one is given. It passes the
 * activity as both context and lifecycle owner, and attaches the container view found by id. A
 * shimmer view is attached only when a nonzero id is given.
 */
package com.pribevia.ads.lib

import android.app.Activity
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.config.BannerAdConfig
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.helper.adnative.NativeAdHelper
import com.pribevia.ads.helper.banner.BannerAdHelper

// Helper builders: set up a Banner/Native ad in a few lines
fun <A> A.bannerAd(
    placementKey: String,
    @IdRes containerId: Int,
    @IdRes shimmerId: Int = 0,
    adUnitIds: List<String> = emptyList()
): BannerAdHelper where A : Activity, A : LifecycleOwner {
    val config = BannerAdConfig(placementKey = placementKey)
    // An empty list keeps whatever ad unit ids BannerAdConfig starts with.
    if (adUnitIds.isNotEmpty()) config.setListId(adUnitIds)

    val helper = BannerAdHelper(this, this, config)
        .setBannerContentView(findViewById(containerId))
    // 0 is the default and means no shimmer, so findViewById is called only for a nonzero id.
    if (shimmerId != 0) helper.setShimmerLayoutView(findViewById(shimmerId))

    return helper
}

fun <A> A.nativeAd(
    placementKey: String,
    @IdRes containerId: Int,
    @LayoutRes layoutId: Int,
    @IdRes shimmerId: Int = 0,
    adUnitIds: List<String> = emptyList()
): NativeAdHelper where A : Activity, A : LifecycleOwner {
    val config = NativeAdConfig(placementKey = placementKey, layoutId = layoutId)
    if (adUnitIds.isNotEmpty()) config.setListId(adUnitIds)

    val helper = NativeAdHelper(this, this, config)
        .setNativeContentView(findViewById(containerId))
    if (shimmerId != 0) helper.setShimmerLayoutView(findViewById(shimmerId))

    return helper
}
