/*
 * Renders a Pangle native ad into a view. bind inflates a layout, fills the headline, body and
 * call-to-action text from the ad data, moves the SDK's media view into the media slot and
 * registers the view for interaction. SDK show and click events are routed to the wrapper's
 * onImpression and onClicked callbacks, which are set by PangleNativeAd.
 */
package com.pribevia.ads.pangle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGMediaView
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.render.NativeAdBinder

object PangleNativeBinder : NativeAdBinder {

    override val network = AdNetwork.PANGLE

    override fun bind(
        container: ViewGroup,
        wrapper: HdtNativeAdWrapper,
        layoutId: Int
    ): View? {
        // Returns null, so no view is produced, for wrappers of other networks or whose nativeAd
        // is not a PAGNativeAd.
        val nativeAd = (wrapper as? HdtNativeAdWrapper.Pangle)?.nativeAd as? PAGNativeAd
            ?: return null
        val data = nativeAd.nativeAdData

        val inflater = LayoutInflater.from(container.context)
        // A layoutId of 0 selects this module's default Pangle layout.
        val layoutRes = if (layoutId != 0) layoutId else R.layout.hdt_default_native_pangle
        // The layout is inflated against the container, but with attachToRoot false, so the caller
        // decides where the returned view is added.
        val nativeView = inflater.inflate(layoutRes, container, false) as ViewGroup

        // Every id is optional in a custom layout, because the safe call skips any TextView the
        // layout lacks.
        nativeView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_headline)?.text = data.title
        nativeView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_body)?.text = data.description
        val cta = nativeView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_cta)?.apply {
            text = data.buttonText
        }

        // MediaView
        val mediaContainer = nativeView.findViewById<ViewGroup>(com.pribevia.ads.core.R.id.hdt_native_media)
        mediaContainer?.let { mc ->
            val adMediaView: PAGMediaView? = data.mediaView
            if (adMediaView != null) {
                (adMediaView.parent as? ViewGroup)?.removeView(adMediaView)
                mc.removeAllViews()
                mc.addView(adMediaView)
            }
        }

        // Only the CTA, when the layout has one, goes in this list; without it an empty list is
        // passed.
        val clickViews = listOfNotNull(cta)
        nativeAd.registerViewForInteraction(nativeView, listOf(nativeView), clickViews, null, object : PAGNativeAdInteractionListener {
            override fun onAdShowed() { wrapper.onImpression?.invoke() }
            override fun onAdClicked() { wrapper.onClicked?.invoke() }
            override fun onAdDismissed() {}
        })

        return nativeView
    }
}
