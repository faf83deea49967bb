/*
 * Runs interstitial, rewarded, banner and native placements through HdtAds with only the Pangle
 * adapter configured, built with "8100001". The Before method inits HdtAds and then drains the
 * main looper, so work posted during init has finished before a test loads. Each test records
 * callbacks as strings in events and checks the whole sequence. For native it also checks that the
 * rendered views are on screen and that a click on the call-to-action reaches the listener.
 */
package com.pribevia.ads.pangle

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.listener.HdtInterstitialListener
import com.pribevia.ads.listener.HdtNativeListener
import com.pribevia.ads.listener.HdtRewardedListener
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.model.HdtNativeAdWrapper
import com.pribevia.ads.model.WaterfallProgress
import com.pribevia.ads.render.HdtNativeAdRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.pribevia.ads.core.R as CoreR

@RunWith(RobolectricTestRunner::class)
class PangleNetworkAdapterTest {

    /**
     * This is a getter, so the application is looked up on each use rather than once when the
     * instance is made.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun initPangleOnly() {
        HdtAds.init(app, HdtAdsConfig.Builder().addNetworkAdapter(PangleNetworkAdapter("8100001")).build())
        idle()
    }

    @Test
    fun interstitialFallsPastAMalformedSlotAndItsShowEndsDismissed() {
        val listener = object : HdtInterstitialListener {
            // Each waterfall step is written as unit id and status, so the sequence shows LOADING
            // then FAILED for the malformed slot before the next unit starts.
            override fun onWaterfallNext(progress: WaterfallProgress) { events += "${progress.currentAdUnitId} ${progress.status}" }
            override fun onInterstitialLoaded() { events += "loaded" }
            override fun onInterstitialShowed() { events += "showed" }
            override fun onInterstitialDismissed() { events += "dismissed" }
        }
        val manager = HdtAds.interstitial("pag_inter", listOf("pag-bad", "980000001"))
        manager.load(app, listener)
        idle()
        // The same listener serves both load and show, so events runs across both in one list.
        manager.show(activity(), listener)
        idle()
        assertEquals(
            listOf("pag-bad LOADING", "pag-bad FAILED", "980000001 LOADING", "loaded", "showed", "dismissed"),
            events
        )
    }

    @Test
    fun rewardedShowHandsTheRewardToTheListener() {
        val manager = HdtAds.rewarded("pag_rewarded", listOf("980000002"))
        manager.load(app)
        idle()
        manager.show(activity(), object : HdtRewardedListener {
            override fun onUserEarnedReward(type: String, amount: Int) { events += "$type $amount" }
            override fun onRewardedDismissed() { events += "dismissed" }
        })
        idle()
        // The rewarded type and amount come out as "coin 1", recorded before "dismissed".
        assertEquals(listOf("coin 1", "dismissed"), events)
    }

    @Test
    fun bannerLoadPutsTheBannerViewInTheContainer() {
        val container = FrameLayout(app)
        val manager = HdtAds.banner("pag_banner", listOf("980000003"))
        manager.load(app, container, BannerConfig(), object : HdtBannerListener {
            override fun onBannerLoaded() { events += "loaded" }
        })
        idle()
        assertEquals(listOf("loaded"), events)
        assertSame(container, manager.getCurrentAdView()!!.parent)
    }

    @Test
    fun nativeRendersThroughPangleBinderAndReportsImpressionAndClick() {
        var wrapper: HdtNativeAdWrapper? = null
        HdtAds.native("pag_native", listOf("980000004")).load(app, object : HdtNativeListener {
            override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) { wrapper = nativeAd }
            override fun onNativeImpression() { events += "impression" }
            override fun onNativeClicked() { events += "clicked" }
        })
        idle()
        val container = FrameLayout(app)
        // The container goes onto an activity's screen before rendering; isShown below is true
        // only for a view attached to a window with all its parents visible.
        activity().setContentView(container)

        HdtNativeAdRenderer.render(container, wrapper!!, 0)
        idle()
        val title = container.findViewById<TextView>(CoreR.id.hdt_native_headline)!!
        assertEquals("Ad 980000004", title.text.toString())
        assertTrue(title.isShown)

        container.findViewById<TextView>(CoreR.id.hdt_native_cta)!!.performClick()
        idle()
        // The impression is recorded after render and idle, before the click, and the performClick
        // on the cta view reaches onNativeClicked.
        assertEquals(listOf("impression", "clicked"), events)
    }
}
