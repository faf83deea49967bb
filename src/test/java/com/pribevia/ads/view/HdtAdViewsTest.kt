/*
 * Builds HdtBannerView and HdtNativeView from an attribute set, as layout inflation would, and
 * sets each as an activity's content. It then checks that the view's helper reaches the loaded
 * state and that the ad appears inside the view. The placement key attribute only names a
 * placement; its unit list comes from the earlier HdtAds.banner or HdtAds.native call with units.
 * A ComponentActivity is built lazily, once per test instance.
 */
package com.pribevia.ads.view

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.pribevia.ads.HdtAds
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.core.R
import com.pribevia.ads.helper.banner.params.AdBannerState
import com.pribevia.ads.model.AdNativeState
import com.pribevia.ads.model.HdtNativeAdWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The drop-in views as a layout makes them: XML attributes, then added to a screen. */
@RunWith(RobolectricTestRunner::class)
class HdtAdViewsTest {

    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    @Test
    fun xmlBannerViewLoadsAndShowsABannerThroughItsHelper() {
        initWithAdmob()
        val cm = activity.getSystemService(ConnectivityManager::class.java) // the banner helper asks only when online
        // Attaches to the active network a capabilities object that holds NET_CAPABILITY_INTERNET.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        HdtAds.banner("scr_xml_banner", listOf(GOOD_UNIT)) // the app declares the placement's units
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.hdtPlacementKey, "scr_xml_banner")
            .addAttribute(R.attr.hdtAdSize, "fixed")
            .build()
        val view = HdtBannerView(activity, attrs)
        // The test makes no load call; the view and its helper start the load themselves.
        activity.setContentView(view)
        idle()
        assertEquals(AdBannerState.Loaded, view.helper!!.bannerState.value)
        val adView = HdtAds.banner("scr_xml_banner").getCurrentAdView()!!
        // The ad view sits one level inside the banner view, so its parent's parent is the
        // HdtBannerView.
        assertSame(view, adView.parent.parent)
    }

    @Test
    fun xmlNativeViewLoadsAndRendersTheAdThroughItsHelper() {
        initWithAdmob()
        HdtAds.native("scr_xml_native", listOf(GOOD_UNIT))
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hdtPlacementKey, "scr_xml_native").build()
        val view = HdtNativeView(activity, attrs)
        activity.setContentView(view)
        idle()
        // The cast fails the test if the state is anything other than Loaded.
        val state = view.helper!!.adNativeState.value as AdNativeState.Loaded
        val ad = (state.nativeAd as HdtNativeAdWrapper.Admob).nativeAd
        assertEquals(ad.headline, view.findViewById<TextView>(R.id.hdt_native_headline).text.toString())
    }
}
