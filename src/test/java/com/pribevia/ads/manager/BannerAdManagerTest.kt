/*
 * Checks the banner manager end to end with the AdMob setup from initWithAdmob. It covers four
 * steps: a load through a two-unit list whose first unit the test expects to fail, a preload, a
 * second load that must take that preload, and destroy. BannerEvents turns each listener callback
 * into a plain word, so one assertEquals can compare a whole callback sequence, both order and
 * count.
 */
package com.pribevia.ads.manager

import android.app.Activity
import android.widget.FrameLayout
import com.pribevia.ads.HdtAds
import com.pribevia.ads.admob.BAD_UNIT
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.listener.HdtBannerListener
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.BannerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Records the banner callbacks by name. */
class BannerEvents : HdtBannerListener {
    /**
     * Entries are appended in call order; a repeated or missing callback shows up as a different
     * list.
     */
    val events = mutableListOf<String>()
    override fun onBannerLoaded() { events += "loaded" }
    override fun onBannerFailedToLoad(error: String) { events += "failed" }
    override fun onBannerImpression() { events += "impression" }
    override fun onPaidEvent(data: AdRevenueData) { events += "paid" }
}

@RunWith(RobolectricTestRunner::class)
class BannerAdManagerTest {

    @Test
    fun bannerFallsBackIntoTheContainerReusesItsPreloadAndDestroyDropsIt() {
        initWithAdmob()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also(activity::setContentView)
        val manager = HdtAds.banner("scr_banner", listOf(BAD_UNIT, GOOD_UNIT))

        val first = BannerEvents()
        manager.load(activity, container, BannerConfig(), first)
        idle()
        assertEquals(listOf("loaded", "impression", "paid"), first.events) // on screen: impression and paid
        val firstView = manager.getCurrentAdView()!!
        // The manager attaches the ad view directly to the given container, not to a wrapper
        // inside it.
        assertSame(container, firstView.parent)

        manager.preload(activity, BannerConfig())
        idle()
        val second = BannerEvents()
        // The check below runs before idle(), so "loaded" must already have been delivered during
        // this call.
        manager.load(activity, container, BannerConfig(), second)
        assertEquals(listOf("loaded"), second.events) // at once: the preloaded ad, no new request
        assertSame(container, manager.getCurrentAdView()!!.parent)
        assertNull(firstView.parent) // replaced, not stacked
        idle()
        assertEquals(listOf("loaded", "impression", "paid"), second.events)

        manager.destroy()
        // After destroy the manager reports no current view at all.
        assertNull(manager.getCurrentAdView())
    }
}
