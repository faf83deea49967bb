/*
 * Requests native ads for a placement and drives a container and shimmer pair, both found by id in
 * rootView, from the manager's state flow. Collection runs in the owner's lifecycleScope: Loading
 * shows the shimmer, Failed hides both views, and Loaded shows the container and hands the ad to
 * onRender. When the owner is destroyed, the placement's cached ads are invalidated.
 */
package com.pribevia.ads.lib

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.NativeAdConfig
import com.pribevia.ads.model.AdNativeState
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.model.NativeAdParam

import kotlinx.coroutines.launch

fun HdtAds.loadNativeCommon(
    context: Context,
    rootView: View,
    config: NativeAdConfig,
    lifecycleOwner: LifecycleOwner,
    onRender: (HdtNativeAdWrapper, FrameLayout) -> Unit
) {
    // Returns before any view lookup, request or observer registration when ads are disabled.
    if (!config.canShowAds) return
    val container = rootView.findViewById<FrameLayout>(R.id.native_container)
    val shimmer = rootView.findViewById<FrameLayout>(R.id.fl_shimmer)

    val manager = HdtAds.native(config.placementKey, config.adUnitIds)
    manager.requestAds(context.applicationContext, NativeAdParam.Request())
    lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            // Drop the cached ads of this placement when the owner goes away.
            HdtAds.native(config.placementKey).invalidateCache()
        }
    })

    // lifecycleScope is cancelled when the owner is destroyed, which ends this collection.
    lifecycleOwner.lifecycleScope.launch {
        manager.stateFlow.collect { state ->
            when (state) {
               is AdNativeState.Failed -> {
                   shimmer.visibility = View.GONE
                   container.visibility = View.GONE
               }
               AdNativeState.Loading -> {
                   shimmer.visibility = View.VISIBLE
                   container.visibility = View.GONE
               }
               // Idle leaves both views as they are.
               AdNativeState.Idle -> {

               }
                is AdNativeState.Loaded -> {
                    shimmer.visibility = View.GONE
                    container.visibility = View.VISIBLE


                   // Clearing first makes each Loaded state replace the previous ad view instead
                   // of stacking on it.
                   container.removeAllViews()
                   onRender(state.nativeAd, container)
               }
            }
        }
    }
}
