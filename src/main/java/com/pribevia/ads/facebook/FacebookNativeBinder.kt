/*
 * Renders a loaded Audience Network native ad into views. bind() accepts only the Facebook wrapper
 * and inflates the given layout, or a default one, as a NativeAdLayout. It then fills whichever
 * headline, body, advertiser and call-to-action views it finds by the shared ids, and registers
 * the layout with the ad for interaction. It returns null when the wrapper belongs to another
 * network or the layout has no MediaView.
 */
package com.pribevia.ads.facebook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.render.NativeAdBinder

internal object FacebookNativeBinder : NativeAdBinder {

    override val network: AdNetwork = AdNetwork.FACEBOOK

    override fun bind(container: ViewGroup, wrapper: HdtNativeAdWrapper, layoutId: Int): View? {
        val ad = (wrapper as? HdtNativeAdWrapper.Facebook)?.nativeAd as? NativeAd ?: return null

        // A layoutId of 0 means no layout was given, because 0 is never a valid Android resource
        // id.
        val layoutRes = if (layoutId != 0) {
            layoutId
        } else {
            R.layout.hdt_default_native_facebook
        }

        val adLayout = LayoutInflater.from(container.context)
            .inflate(layoutRes, container, false) as NativeAdLayout

        val headlineView = adLayout.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_headline)
        headlineView?.text = ad.adHeadline

        val bodyView = adLayout.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_body)
        bodyView?.text = ad.adBodyText

        val advertiserView = adLayout.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_advertiser)
        advertiserView?.text = ad.advertiserName

        val ctaView = adLayout.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_cta)?.apply {
            text = ad.adCallToAction
            // INVISIBLE keeps the button's space, so the layout does not shift when the ad has no
            // call to action.
            visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        }

        val mediaView = adLayout.findViewById<MediaView>(com.pribevia.ads.core.R.id.hdt_native_media)
            ?: return null

        val iconView = adLayout.findViewById<ImageView>(com.pribevia.ads.core.R.id.hdt_native_icon)

        // listOfNotNull drops the call-to-action view when the layout lacks it, so only the media
        // view is clickable then.
        val clickableViews = listOfNotNull(ctaView, mediaView)

        if (iconView != null) {
            ad.registerViewForInteraction(adLayout, mediaView, iconView, clickableViews)
        } else {
            ad.registerViewForInteraction(adLayout, mediaView, clickableViews)
        }

        return adLayout
    }
}
