/*
 * Runs each ad format through HdtAds with only the Mintegral adapter configured: interstitial,
 * rewarded, banner and native, using the com.mbridge classes on the test classpath. Each test
 * loads by placement key and unit list, drains the main looper with the local idle(), then shows
 * or renders and checks the callbacks recorded in events. The Before method re-inits HdtAds with
 * the two strings shown before every test. JUnit makes a new instance per test, so events starts
 * empty each time.
 */
package com.pribevia.ads.mintegral

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.mbridge.msdk.out.MBBannerView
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

/** An app that enables Mintegral alone; "bad" ids are malformed, all-digit ids fill. */
@RunWith(RobolectricTestRunner::class)
class MintegralAdsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    @Before
    fun initMintegral() {
        HdtAds.init(app, HdtAdsConfig.Builder().addNetworkAdapter(MintegralNetworkAdapter("1001", "key")).build())
    }

    /**
     * Runs every task already queued on the main looper without moving the clock forward, so
     * delayed posts stay pending.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialFallsBackFromFailingUnitAndShowsToClose() {
        val manager = HdtAds.interstitial("mtg_inter", listOf("bad", "101"))
        var progress: WaterfallProgress? = null
        manager.load(app, object : HdtInterstitialListener {
            override fun onWaterfallNext(p: WaterfallProgress) { progress = p }
            override fun onInterstitialLoaded() { events += "loaded" }
        })
        idle()
        // After the fallback, "bad" is listed as failed and "101" is the unit being loaded, so the
        // last onWaterfallNext names the unit that filled.
        assertEquals("101", progress?.currentAdUnitId)
        assertEquals(listOf("bad"), progress?.failedUnits)

        manager.show(activity(), object : HdtInterstitialListener {
            override fun onInterstitialShowed() { events += "showed" }
            override fun onInterstitialDismissed() { events += "dismissed" }
            override fun onInterstitialFailedToShow(error: String) { events += "failed" }
        })
        idle()
        // events collects from both listeners, so the list covers load and show in one order, and
        // "failed" must not appear in it.
        assertEquals(listOf("loaded", "showed", "dismissed"), events)
    }

    @Test
    fun rewardedCompletedViewEarnsTheReward() {
        val manager = HdtAds.rewarded("mtg_rewarded", listOf("202"))
        manager.load(app, object : HdtRewardedListener {
            override fun onRewardedLoaded() { events += "loaded" }
        })
        idle()
        manager.show(activity(), object : HdtRewardedListener {
            override fun onUserEarnedReward(type: String, amount: Int) { events += "reward $type $amount" }
            override fun onRewardedDismissed() { events += "dismissed" }
        })
        idle()
        // The middle entry is "reward " plus type and amount; with type "reward" and amount 1 that
        // gives "reward reward 1".
        assertEquals(listOf("loaded", "reward reward 1", "dismissed"), events)
    }

    @Test
    fun bannerViewIsPutInTheContainer() {
        val container = FrameLayout(activity())
        val manager = HdtAds.banner("mtg_banner", listOf("303"))
        manager.load(container.context, container, BannerConfig(), object : HdtBannerListener {
            override fun onBannerLoaded() { events += "loaded" }
        })
        idle()
        assertEquals(listOf("loaded"), events)
        // The manager puts Mintegral's own MBBannerView straight into the container as its first
        // child and reports that same object as its current view.
        assertTrue(container.getChildAt(0) is MBBannerView)
        assertSame(manager.getCurrentAdView(), container.getChildAt(0))
    }

    @Test
    fun nativeAdRendersThroughMintegralBinder() {
        var ad: HdtNativeAdWrapper? = null
        HdtAds.native("mtg_native", listOf("404")).load(app, object : HdtNativeListener {
            override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) { ad = nativeAd }
        })
        idle()
        val container = FrameLayout(activity())
        val root = HdtNativeAdRenderer.render(container, ad!!, 0)!!
        val headline = root.findViewById<TextView>(com.pribevia.ads.core.R.id.hdt_native_headline)
        // The expected headline is "Mintegral ad " followed by the unit id, so the text shows
        // which unit filled.
        assertEquals("Mintegral ad 404", headline.text.toString())
        assertEquals(root, container.getChildAt(0))
    }
}
