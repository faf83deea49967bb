/*
 * Checks the native path from pool to screen. A two-unit native placement with a pool of 2 is
 * preloaded, one ad is taken out, and HdtNativeAdRenderer puts it into a container. The test
 * expects the AdMob binder to produce a NativeAdView whose headline, body and call-to-action views
 * hold the ad's own texts. Impression and paid events are expected only after the view is on
 * screen and the looper runs.
 */
package com.pribevia.ads.render

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView
import com.pribevia.ads.HdtAds
import com.pribevia.ads.admob.BAD_UNIT
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.core.R
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.HdtNativeAdWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HdtNativeAdRendererTest {

    @Test
    fun nativePoolFillsAndTheAdmobBinderRendersTheAdIntoTheDefaultLayout() {
        initWithAdmob()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = HdtAds.native("scr_native", listOf(BAD_UNIT, GOOD_UNIT)).setMaxCached(2)
        val events = mutableListOf<String>()
        manager.preload(activity, object : HdtNativeListener {
            override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) { events += "loaded" }
            override fun onNativeImpression() { events += "impression" }
            override fun onPaidEvent(data: AdRevenueData) { events += "paid" }
        })
        idle()
        // There is only one "loaded" although the pool holds two ads, so the listener hears only
        // the first load.
        assertEquals(listOf("loaded"), events)
        assertEquals(2, manager.cachedCount) // the first load refilled the pool up to its size

        val wrapper = manager.consumeCachedAd(activity)!!
        val ad = (wrapper as HdtNativeAdWrapper.Admob).nativeAd
        // BAD_UNIT fails first, and the expected headline carries the unit id, which shows the ad
        // came from GOOD_UNIT.
        assertTrue(GOOD_UNIT in ad.headline) // served by the second unit
        val container = FrameLayout(activity).also(activity::setContentView)
        // Layout id 0 is passed here, and the test expects the default layout with the core
        // hdt_native ids.
        val root = HdtNativeAdRenderer.render(container, wrapper, 0)!!
        assertTrue(root is NativeAdView)
        assertSame(container, root.parent)
        val texts = listOf(R.id.hdt_native_headline, R.id.hdt_native_body, R.id.hdt_native_cta)
            .map { root.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf(ad.headline, ad.body, ad.callToAction), texts)
        idle()
        assertEquals(listOf("loaded", "impression", "paid"), events) // on screen
    }
}
