/*
 * Robolectric test that boots ExampleApp, opens an empty activity, shows an interstitial through
 * the loading-screen path and checks that the completion callback ran. The main looper is idled
 * after each step so that posted work runs. Log entries added after a recorded baseline are
 * filtered by placement key and printed.
 */
package com.pribevia.ads.example

import android.os.Looper
import androidx.activity.ComponentActivity
import com.pribevia.ads.HdtAds
import com.pribevia.ads.config.InterstitialAdConfig
import com.pribevia.ads.lib.AdLoadingActivity
import com.pribevia.ads.lib.showInterstitialWithLoading
import com.pribevia.ads.util.AdLogger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs the example app under Robolectric: open a screen, show an interstitial, print what came back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class ExampleRunner {

    @Test
    fun showInterstitialWithLoading() {
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Runs work posted during start-up before the networks are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("networks: ${HdtAds.registeredNetworks()}")

        // Baseline, so only entries from this show are printed.
        val logged = AdLogger.recentEntries().size
        var completed = false
        HdtAds.showInterstitialWithLoading(screen, InterstitialAdConfig(ExampleApp.INTERSTITIAL)) { completed = true }
        // Without a preloaded ad, the loading screen opens and loads the ad itself.
        shadowOf(screen).nextStartedActivity?.let { Robolectric.buildActivity(AdLoadingActivity::class.java, it).setup() }
        // Lets the loading activity finish loading and showing.
        shadowOf(Looper.getMainLooper()).idle()

        // Matches the key in single quotes, e.g. 'example_interstitial'.
        AdLogger.recentEntries().drop(logged)
            .filter { "'${ExampleApp.INTERSTITIAL}'" in it.msg }
            .forEach { println("event: ${it.msg}") }
        println("onComplete: $completed")
        // Fails if onComplete never ran.
        assertTrue(completed)
    }
}
