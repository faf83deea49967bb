package com.pribevia.ads.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pribevia.ads.util.AdLogger

/**
 * Attaches a banner [adView] into [container].
 *
 * The container is cleared first. If it already had a height, a zero-width placeholder of that
 * height is added so the space stays reserved, then [adView] is detached from any previous parent
 * and added with bottom/center-horizontal gravity (when the container is a [FrameLayout]).
 */
internal object BannerAttach {

    fun attach(container: ViewGroup, adView: View) {
        // Re-attaching the same view would clear the container and drop the ad, so an already-held
        // view is left alone.
        if (container.indexOfChild(adView) != -1) {
            AdLogger.d("BannerAttach: container already holds this ad view — skip")
            return
        }

        // Read before clearing. Zero means the container has not been laid out yet, and then no
        // space is reserved.
        val reservedHeightPx = container.height

        container.removeAllViews()

        if (reservedHeightPx > 0) {
            container.addView(
                View(container.context),
                ViewGroup.LayoutParams(0, reservedHeightPx)
            )
        }

        (adView.parent as? ViewGroup)?.removeView(adView)
        // The ad view is detached from its old parent first, because addView throws if the child
        // still has a parent.
        container.addView(adView, bannerLayoutParams(container))
    }

    private fun bannerLayoutParams(container: ViewGroup): ViewGroup.LayoutParams =
        if (container is FrameLayout) {
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // The ad is pinned to the bottom of the space held by the placeholder.
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        } else {
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
}
