/*
 * Renders an AdMob native ad into a NativeAdView for the shared NativeAdBinder interface. It
 * accepts only the Admob wrapper, and it returns null for any other wrapper or for one with no ad.
 * It inflates the caller's layout or a default one and fills each asset view found by the shared
 * core ids. It registers each asset view on adView, and then it registers the ad together with the
 * media view. The returned view is not attached to container, so the caller must add it.
 */
package com.pribevia.ads.admob

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.pribevia.ads.AdNetwork
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.render.NativeAdBinder

object AdmobNativeBinder : NativeAdBinder {

    override val network = AdNetwork.ADMOB

    override fun bind(container: ViewGroup, wrapper: HdtNativeAdWrapper, layoutId: Int): View? {
        val admobWrapper = wrapper as? HdtNativeAdWrapper.Admob ?: return null
        val nativeAd = admobWrapper.nativeAd ?: return null

        // A layoutId of 0 selects R.layout.hdt_default_native_admob, and any other id is used as
        // it is; its root must be a NativeAdView or the cast below throws.
        val layoutRes = if (layoutId != 0) layoutId else R.layout.hdt_default_native_admob

        val inflater = LayoutInflater.from(container.context)
        // attachToRoot is false, so container only supplies the layout params.
        val adView = inflater.inflate(layoutRes, container, false) as NativeAdView

        // Bind assets
        adView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_headline)?.let {
            it.text = nativeAd.headline
            adView.headlineView = it
        }

        adView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_body)?.let {
            it.text = nativeAd.body
            adView.bodyView = it
        }

        adView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_cta)?.let {
            it.text = nativeAd.callToAction
            adView.callToActionView = it
        }

        adView.findViewById<ImageView>(com.pribevia.ads.core.R.id.hdt_native_icon)?.let { imageView ->
            nativeAd.icon?.drawable?.let(imageView::setImageDrawable)
            adView.iconView = imageView
        }


        adView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_advertiser)?.let {
            it.text = nativeAd.advertiser
            adView.advertiserView = it
        }

        adView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_price)?.let {
            it.text = nativeAd.price
            // Price and store hide when they are null or empty; for example, a price of "" gives
            // View.GONE.
            it.visibility = if (nativeAd.price.isNullOrEmpty()) View.GONE else View.VISIBLE
            adView.priceView = it
        }

        adView.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_store)?.let {
            it.text = nativeAd.store
            it.visibility = if (nativeAd.store.isNullOrEmpty()) View.GONE else View.VISIBLE
            adView.storeView = it
        }

        adView.findViewById<RatingBar>(com.pribevia.ads.core.R.id.hdt_native_stars)?.let {
            // A null rating gives a hidden bar set to 0f; any other value is converted to Float
            // and shown.
            it.rating = nativeAd.starRating?.toFloat() ?: 0f
            it.visibility = if (nativeAd.starRating == null) View.GONE else View.VISIBLE
            adView.starRatingView = it
        }

        // Runs last, after all the asset views are assigned; the media view is found by
        // hdt_native_media only here.
        adView.registerNativeAd(
            nativeAd,
            adView.findViewById(com.pribevia.ads.core.R.id.hdt_native_media)
        )

        return adView
    }
}
