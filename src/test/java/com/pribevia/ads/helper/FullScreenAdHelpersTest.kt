/*
 * Drives the interstitial, rewarded and app-open screen helpers through one common path, preload
 * then isReady then showAd, using the ScreenAd wrapper. With ads on, each helper must hold a
 * loaded ad after preload and keep the caller waiting while the ad is up. It must then run
 * onNextAction once after the ad closes and be ready again. With ads off, it loads nothing and
 * calls onNextAction at once.
 */
package com.pribevia.ads.helper

import androidx.activity.ComponentActivity
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import com.pribevia.ads.config.AppOpenAdConfig
import com.pribevia.ads.config.InterstitialAdConfig
import com.pribevia.ads.config.RewardedAdConfig
import com.pribevia.ads.helper.appopen.AppOpenAdHelper
import com.pribevia.ads.helper.interstitial.InterstitialAdHelper
import com.pribevia.ads.helper.reward.RewardAdHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** One screen's helper for a full-screen format: preload, isReady, showAd(onNextAction). */
private class ScreenAd(val preload: () -> Unit, val isReady: () -> Boolean, val show: (() -> Unit) -> Unit)

/**
 * Builds one helper per format, with the activity passed as both context and lifecycle owner. The
 * key prefixes every placement name, so the on and off runs never share a placement.
 */
private fun screenAds(a: ComponentActivity, key: String, on: Boolean): List<ScreenAd> {
    val units = listOf(GOOD_UNIT)
    val inter = InterstitialAdHelper(a, a, InterstitialAdConfig("${key}_inter", on).setListId(units))
    val reward = RewardAdHelper(a, a, RewardedAdConfig("${key}_reward", on).setListId(units))
    val open = AppOpenAdHelper(a, a, AppOpenAdConfig("${key}_open", on).setListId(units))
    return listOf(
        ScreenAd(inter::preload, inter::isReady) { next -> inter.showAd(onNextAction = next) },
        ScreenAd(reward::preload, reward::isReady) { next -> reward.showAd(onNextAction = next) },
        ScreenAd(open::preload, open::isReady) { next -> open.showAd(onNextAction = next) },
    )
}

@RunWith(RobolectricTestRunner::class)
class FullScreenAdHelpersTest {

    @Test
    fun helpersShowThePreloadedAdAndGoOnOnceItClosesOrAtOnceWhenAdsAreOff() {
        initWithAdmob()
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        for (ad in screenAds(screen.get(), "scr_help", on = true)) {
            ad.preload()
            idle()
            assertTrue(ad.isReady())
            var next = 0
            // next counts the calls to onNextAction, and it must stay 0 until the looper runs the
            // close.
            ad.show { next++ }
            assertEquals(0, next) // the ad is up
            idle()
            // Draining the looper lets the ad close, which runs onNextAction exactly once.
            assertEquals(1, next)
            assertTrue(ad.isReady()) // reloaded after the close
        }
        for (ad in screenAds(screen.get(), "scr_help_off", on = false)) {
            ad.preload()
            idle()
            // With on = false, preload must not load anything, so isReady stays false even after
            // the looper drains.
            assertFalse(ad.isReady())
            var next = 0
            ad.show { next++ }
            // Checked without idle: when ads are off, the caller goes on synchronously.
            assertEquals(1, next)
        }
        // Moves the activity the helpers were given as lifecycle owner through pause, stop and
        // destroy.
        screen.pause().stop().destroy()
    }
}
