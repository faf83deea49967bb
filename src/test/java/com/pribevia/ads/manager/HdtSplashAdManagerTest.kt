/*
 * Checks HdtSplashAdManager's step waterfall. Steps are tried in order and the first that loads
 * wins, giving a Ready result for its type and a winning key built from the placement key, step
 * index and type, such as "scr_splash_1_INTERSTITIAL". The load helper wraps the steps and timings
 * in lambdas for SplashConfig and clears result first, so each call reads only its own callback.
 * Four cases run in turn: an interstitial shown until it closes, a banner left for the host,
 * premium giving None, and a total timeout that ends before the first step's delay.
 */
package com.pribevia.ads.manager

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.pribevia.ads.HdtAds
import com.pribevia.ads.HdtAdsConfig
import com.pribevia.ads.admob.BAD_UNIT
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.config.SplashAdStep
import com.pribevia.ads.config.SplashAdType.APP_OPEN
import com.pribevia.ads.config.SplashAdType.BANNER
import com.pribevia.ads.config.SplashAdType.INTERSTITIAL
import com.pribevia.ads.config.SplashAdType.NATIVE
import com.pribevia.ads.config.SplashConfig
import com.pribevia.ads.manager.HdtSplashAdManager.SplashResult
import com.pribevia.ads.model.AdRevenueData
import com.pribevia.ads.model.BannerConfig
import com.pribevia.ads.revenue.RevenueReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HdtSplashAdManagerTest {

    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private var result: SplashResult? = null

    private fun load(key: String, vararg steps: SplashAdStep, totalMs: Long = 45_000, delayMs: Long = 0) {
        result = null
        HdtSplashAdManager.load(activity, SplashConfig({ steps.toList() }, key, totalTimeoutMs = { totalMs }, firstStepDelayMs = { delayMs })) { result = it }
        idle()
    }

    @After
    fun tearDown() { HdtAds.isPremium = { false } }

    @Test
    fun stepsRunInOrderTheFirstLoadedWinsAndIsShownOrLeftToTheHostUnlessPremiumOrTimedOut() {
        val paid = mutableListOf<String>()
        initWithAdmob(HdtAdsConfig.Builder().revenueReporter(object : RevenueReporter {
            override fun onRevenue(data: AdRevenueData) { paid += data.adUnitId }
        }))
        load("scr_splash", SplashAdStep(APP_OPEN, BAD_UNIT), SplashAdStep(INTERSTITIAL, GOOD_UNIT), SplashAdStep(APP_OPEN, GOOD_UNIT))
        // Step 0 fails, so the interstitial at index 1 wins even though the later app-open step
        // would also fill; the key below uses that index.
        assertEquals(SplashResult.Ready(INTERSTITIAL), result)
        assertEquals("scr_splash_1_INTERSTITIAL", HdtSplashAdManager.winningKey)
        var next = 0
        HdtSplashAdManager.show(activity) { next++ }
        assertEquals(0, next) // not before the ad closes
        idle()
        assertEquals(1, next)
        assertEquals(listOf(GOOD_UNIT), paid) // it was on screen

        load("scr_splash_host", SplashAdStep(NATIVE, BAD_UNIT), SplashAdStep(BANNER, GOOD_UNIT))
        assertEquals(SplashResult.Ready(BANNER), result)
        HdtSplashAdManager.show(activity) { next++ }
        assertEquals(2, next) // host-rendered: straight on
        val hostBanner = BannerEvents()
        HdtAds.banner(HdtSplashAdManager.winningKey!!).load(activity, FrameLayout(activity), BannerConfig(), hostBanner)
        assertEquals(listOf("loaded"), hostBanner.events) // the winning banner is still there for the host

        HdtAds.isPremium = { true }
        load("scr_splash_premium", SplashAdStep(INTERSTITIAL, GOOD_UNIT))
        assertEquals(SplashResult.None, result)
        HdtAds.isPremium = { false }

        load("scr_splash_slow", SplashAdStep(INTERSTITIAL, GOOD_UNIT), totalMs = 1_000, delayMs = 5_000)
        // With a 1 s total limit and a 5 s first-step delay, the first idle leaves no result.
        // After 10 s of looper time the limit has run out and gives None.
        assertNull(result)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(SplashResult.None, result)
        assertFalse(HdtAds.interstitial("scr_splash_slow_0_INTERSTITIAL").isLoaded) // its step never ran
    }
}
