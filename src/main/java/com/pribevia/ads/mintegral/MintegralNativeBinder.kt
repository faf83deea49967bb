/*
 * Renders a Mintegral native ad into an inflated layout. It accepts only Mintegral wrappers and
 * fills the headline, body, call-to-action, icon and media views from the campaign. It then
 * registers the root with the handler that loaded the campaign, so that the SDK tracks that view.
 * MintegralNetworkAdapter registers it with NativeRendererRegistry during initialization.
 */
package com.pribevia.ads.mintegral

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.render.NativeAdBinder
import com.pribevia.ads.util.ImageLoader
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBNativeHandler

object MintegralNativeBinder : NativeAdBinder {

    override val network = AdNetwork.MINTEGRAL

    override fun bind(container: ViewGroup, wrapper: HdtNativeAdWrapper, layoutId: Int): View? {
        // Returning null, whether for another network's wrapper or for a campaign or handler of an
        // unexpected type, tells the caller that this binder rendered nothing.
        if (wrapper !is HdtNativeAdWrapper.Mintegral) return null
        val campaign = wrapper.campaign as? Campaign ?: return null
        val handler = wrapper.handler as? MBNativeHandler ?: return null

        // A layoutId of 0 selects the module's default Mintegral layout.
        val resolvedLayoutId = if (layoutId != 0) layoutId else R.layout.hdt_default_native_mintegral
        // With attachToRoot false, the view takes the container's layout params but is not added
        // to it; adding it is left to the caller.
        val view = LayoutInflater.from(container.context).inflate(resolvedLayoutId, container, false)
        // The layout's root must be a ViewGroup, or this cast throws ClassCastException.
        val root = view as ViewGroup

        // Each lookup may return null, so a custom layout can leave out any of these ids and that
        // field is simply skipped.
        root.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_headline)?.text = campaign.appName
        root.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_body)?.text = campaign.appDesc
        root.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_cta)?.text = campaign.adCall

        root.findViewById<ImageView>(com.pribevia.ads.core.R.id.hdt_native_icon)?.let { ImageLoader.load(campaign.iconUrl, it) }
        root.findViewById<ImageView>(com.pribevia.ads.core.R.id.hdt_native_media)?.let { ImageLoader.load(campaign.imageUrl, it) }

        // The root is registered only after every field has been filled, so the SDK gets the
        // finished view together with its campaign.
        handler.registerView(root, campaign)
        return root
    }
}
