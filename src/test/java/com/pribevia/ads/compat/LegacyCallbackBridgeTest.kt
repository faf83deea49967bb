/*
 * Checks that LegacyCallbackBridge lets an old-style AdCallback follow interstitial and rewarded
 * ads. It covers a loaded interstitial through to the next-action callback, a waterfall in which
 * every unit fails, and a rewarded load. LegacyEvents keeps the ad handles it receives, so the
 * test can check that they are ready.
 */
package com.pribevia.ads.compat

import android.app.Activity
import com.pribevia.ads.HdtAds
import com.pribevia.ads.admob.BAD_UNIT
import com.pribevia.ads.admob.GOOD_UNIT
import com.pribevia.ads.admob.idle
import com.pribevia.ads.admob.initWithAdmob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A legacy app's callback: records what it hears. */
class LegacyEvents : AdCallback() {
    val events = mutableListOf<String>()
    /**
     * Set from the load callback, which gives the test the ad handle to check with isReady.
     */
    var interstitial: ApInterstitialAd? = null
    var reward: ApRewardAd? = null
    override fun onInterstitialLoad(interstitialAd: ApInterstitialAd) { interstitial = interstitialAd; events += "interstitialLoad" }
    override fun onRewardAdLoaded(rewardAd: ApRewardAd) { reward = rewardAd; events += "rewardLoad" }
    /**
     * The error code is recorded, so the two failure callbacks can be told apart.
     */
    override fun onAdFailedToLoad(adError: ApAdError) { events += "failedToLoad:${adError.code}" }
    override fun onAdImpression() { events += "impression" }
    override fun onAdClosed() { events += "closed" }
    override fun onNextAction() { events += "next" }
}

@RunWith(RobolectricTestRunner::class)
class LegacyCallbackBridgeTest {

    @Test
    fun legacyCallbackFollowsAnInterstitialToNextActionAndHearsAFailedWaterfall() {
        initWithAdmob()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val legacy = LegacyEvents()
        val manager = HdtAds.interstitial("compat_inter", listOf(GOOD_UNIT))
        manager.load(activity, LegacyCallbackBridge.toInterstitialListener(legacy))
        idle()
        assertTrue(legacy.interstitial!!.isReady())
        // A new bridge wraps the same legacy object, so the show callbacks add to the load events
        // in one list.
        manager.show(activity, LegacyCallbackBridge.toInterstitialListener(legacy))
        idle()
        // LegacyEvents overrides no show callback, so nothing is recorded between the load and the
        // impression.
        assertEquals(listOf("interstitialLoad", "impression", "closed", "next"), legacy.events)

        val failed = LegacyEvents()
        HdtAds.interstitial("compat_bad", listOf(BAD_UNIT)).load(activity, LegacyCallbackBridge.toInterstitialListener(failed))
        idle()
        assertEquals(listOf("failedToLoad:-3", "failedToLoad:-1"), failed.events) // exhausted, then the load failure

        val rewarded = LegacyEvents()
        // The rewarded bridge delivers the loaded ad through onRewardAdLoaded.
        HdtAds.rewarded("compat_rw", listOf(GOOD_UNIT)).load(activity, LegacyCallbackBridge.toRewardedListener(rewarded))
        idle()
        assertTrue(rewarded.reward!!.isReady())
    }
}
