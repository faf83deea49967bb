/*
 * Checks, under Robolectric, that registering only the Audience Network adapter through
 * HdtAds.init gives working interstitial, rewarded, banner and native placements, while app-open
 * and rewarded-interstitial placements run out at once. Each test creates a manager from a
 * placement key and a list of placement ids and loads it with an anonymous listener. That listener
 * appends strings to the shared events list. The test then drains the main looper with idle and
 * compares the whole recorded sequence. The @Before method runs init again before every test, so
 * each test starts from the same single-network setup.
 */
package com.pribevia.ads.facebook

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.ads.AdView
import com.facebook.ads.NativeAdLayout
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.core.R
import com.pribevia.ads.listener.HdtAppOpenListener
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

/** An app that enables Audience Network alone gets interstitial, rewarded, banner and native from it. */
@RunWith(RobolectricTestRunner::class)
class FacebookNetworkAdapterTest {

    /**
     * Loads are given the application context, while show calls, the banner load and the
     * containers use the created activity below.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Shared callback log. Assertions compare its whole order, so an extra, missing or reordered
     * callback fails the test.
     */
    private val events = mutableListOf<String>()

    @Before
    fun enableFacebook() {
        // Runs before each test. Because this config holds a single adapter, the last test expects
        // the formats it does not offer to exhaust their waterfalls.
        HdtAds.init(app, HdtAdsConfig.Builder().addNetworkAdapter(FacebookNetworkAdapter(APP_ID, CLIENT_TOKEN)).build())
    }

    /**
     * Runs every task queued on the paused main looper, so any callback posted there has fired
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun interstitialFallsPastABadPlacementThenShowsToDismissed() {
        // BAD_ID comes first, so the waterfall has to fail on it before it tries GOOD_ID.
        val manager = HdtAds.interstitial("fb_interstitial", listOf(BAD_ID, GOOD_ID))
        manager.load(app, object : HdtInterstitialListener {
            override fun onWaterfallNext(progress: WaterfallProgress) {
                events += "${progress.status} ${progress.currentAdUnitId}"
            }
            override fun onInterstitialLoaded() { events += "loaded" }
        })
        idle()
        // Each attempt is logged as status plus unit id: LOADING then FAILED for the bad id, then
        // LOADING for the good one, with no FAILED after it because that load succeeds.
        assertEquals(listOf("LOADING $BAD_ID", "FAILED $BAD_ID", "LOADING $GOOD_ID", "loaded"), events)

        // Cleared so that the show assertion sees only the show callbacks.
        events.clear()
        manager.show(activity, object : HdtInterstitialListener {
            override fun onInterstitialShowed() { events += "showed" }
            override fun onInterstitialImpression() { events += "impression" }
            override fun onInterstitialDismissed() { events += "dismissed" }
        })
        idle()
        // The show runs through showed, impression and dismissed within a single idle.
        assertEquals(listOf("showed", "impression", "dismissed"), events)
    }

    @Test
    fun rewardReachesTheListener() {
        val manager = HdtAds.rewarded("fb_rewarded", listOf(GOOD_ID))
        manager.load(app, object : HdtRewardedListener {
            override fun onRewardedLoaded() { events += "loaded" }
        })
        idle()
        manager.show(activity, object : HdtRewardedListener {
            override fun onUserEarnedReward(type: String, amount: Int) { events += "reward $type $amount" }
            override fun onRewardedDismissed() { events += "dismissed" }
        })
        idle()
        // The reward arrives with type "reward" and amount 1, which gives "reward reward 1" once
        // the event prefix is added. It must be logged before dismissed.
        assertEquals(listOf("loaded", "reward reward 1", "dismissed"), events)
    }

    @Test
    fun bannerAdViewIsPutInTheContainer() {
        val container = FrameLayout(activity)
        val manager = HdtAds.banner("fb_banner", listOf(GOOD_ID))
        manager.load(activity, container, BannerConfig(), object : HdtBannerListener {
            override fun onBannerLoaded() { events += "loaded" }
        })
        idle()
        assertEquals(listOf("loaded"), events)
        // getCurrentAdView must return the Audience Network AdView itself, already attached to the
        // container passed to load.
        val adView = manager.getCurrentAdView()
        assertTrue(adView is AdView)
        assertSame(container, adView!!.parent)
    }

    @Test
    fun nativeRendersIntoTheDefaultLayoutWithItsHeadline() {
        var wrapper: HdtNativeAdWrapper? = null
        HdtAds.native("fb_native", listOf(GOOD_ID)).load(app, object : HdtNativeListener {
            override fun onNativeLoaded(nativeAd: HdtNativeAdWrapper) { wrapper = nativeAd }
        })
        idle()
        val container = FrameLayout(activity)
        // The wrapper captured in onNativeLoaded is rendered into a fresh container. The returned
        // root is expected to be a NativeAdLayout and the container's first child.
        val root = HdtNativeAdRenderer.render(container, wrapper!!, 0)

        assertTrue(root is NativeAdLayout)
        assertSame(root, container.getChildAt(0))
        // The headline view of the default layout carries the ad's text, "Test ad " followed by
        // GOOD_ID.
        assertEquals("Test ad $GOOD_ID", root!!.findViewById<TextView>(R.id.hdt_native_headline).text.toString())
    }

    @Test
    fun appOpenAndRewardedInterstitialAreNotOfferedSoTheirWaterfallsAreExhausted() {
        HdtAds.appOpen("fb_app_open", listOf(GOOD_ID)).load(app, object : HdtAppOpenListener {
            override fun onWaterfallExhausted() { events += "app open exhausted" }
        })
        HdtAds.rewardedInterstitial("fb_rewarded_interstitial", listOf(GOOD_ID)).load(app, object : HdtRewardedListener {
            override fun onWaterfallExhausted() { events += "rewarded interstitial exhausted" }
        })
        idle()
        // Only the exhausted callbacks are overridden here. The expected order follows the order
        // of the two load calls.
        assertEquals(listOf("app open exhausted", "rewarded interstitial exhausted"), events)
    }

    /**
     * GOOD_ID is expected to load and BAD_ID to fail. APP_ID and CLIENT_TOKEN only feed the
     * adapter's constructor.
     */
    private companion object {
        const val APP_ID = "1234567890"
        const val CLIENT_TOKEN = "client-token"
        const val GOOD_ID = "1234567890_987654321"
        const val BAD_ID = "not-a-placement"
    }
}
