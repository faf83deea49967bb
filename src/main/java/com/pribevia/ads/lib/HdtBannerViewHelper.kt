/*
 * Loads a banner ad into a fixed container inside a caller's root view and keeps a shimmer
 * placeholder in step with the ad's callbacks. loadBannerCommon finds the banner_container and
 * fl_shimmer views and gets the placement's banner manager from HdtAds. It passes that manager a
 * listener that hides the shimmer on load or failure and relays every callback to the caller's
 * optional listener. When a lifecycle owner is given, the placement's banner is destroyed when
 * that owner is destroyed.
 */
package com.pribevia.ads.lib

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.BannerAdConfig
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.BannerConfig

fun HdtAds.loadBannerCommon(
    context: Context,
    rootView: View,
    config: BannerAdConfig,
    lifecycleOwner: LifecycleOwner? = null,
    listener: HdtBannerListener? = null
) {
    // When ads cannot be shown, nothing is looked up or loaded, and the shimmer and container are
    // left as the layout has them.
    if (!config.canShowAds) return

    // rootView must contain both ids: a missing container fails at the !! below, and a missing
    // shimmer fails later, when a callback sets its visibility.
    val container = rootView.findViewById<FrameLayout>(R.id.banner_container)
    val shimmer = rootView.findViewById<FrameLayout>(R.id.fl_shimmer)

    val manager = HdtAds.banner(config.placementKey, config.adUnitIds)
    // The application context is passed, not context itself.
    manager.load(
        context = context.applicationContext,
        container = container!!,
        config = BannerConfig(
            collapsible = config.collapsibleGravity,
            size = config.adSize
        ),
        listener = object : HdtBannerListener {
            override fun onBannerLoaded() {
                shimmer.isVisible = false
                container.isVisible = true
                listener?.onBannerLoaded()
            }

            // On failure only the shimmer is hidden, and the container's visibility is left
            // unchanged.
            override fun onBannerFailedToLoad(error: String) {
                shimmer.isVisible = false
                listener?.onBannerFailedToLoad(error)
            }

            override fun onBannerImpression() {
                listener?.onBannerImpression()
            }

            override fun onBannerClicked() {
                listener?.onBannerClicked()
            }

            override fun onBannerOpened() {
                listener?.onBannerOpened()
            }

            override fun onBannerClosed() {
                listener?.onBannerClosed()
            }

            override fun onPaidEvent(data: AdRevenueData) {
                listener?.onPaidEvent(data)
            }
        }
    )

    // Without a lifecycle owner, nothing in this method destroys the banner.
    lifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        // Only this callback does any work, since the others just call the default
        // implementations; here the banner is looked up by placement key alone, without the ad
        // unit ids.
        override fun onDestroy(owner: LifecycleOwner) {
            HdtAds.banner(config.placementKey).destroy()
        }
    })
}
